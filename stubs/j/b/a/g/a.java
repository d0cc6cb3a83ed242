// Stand-in for a permission helper for a fragment, of a library that is unknown (so its short
// names stay): b(fragment) makes one whose callback is the fragment (when it implements
// j.b.a.g.c.a); h(...) hands a permission result to the callback; g(requestCode), on an
// activity result for that request, checks the same permissions again and reports them alike.
package j.b.a.g;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final Fragment fragment;
    private int lastRequestCode = -1;
    private String[] lastPermissions = new String[0];

    private a(Fragment fragment) {
        this.fragment = fragment;
    }

    public static a b(Fragment fragment) {
        return new a(fragment);
    }

    public void g(int requestCode) {
        if (requestCode != lastRequestCode || fragment.getContext() == null) {
            return;
        }
        int[] grantResults = new int[lastPermissions.length];
        for (int i = 0; i < lastPermissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(fragment.requireContext(), lastPermissions[i]);
        }
        report(lastPermissions, grantResults);
    }

    public void h(int requestCode, String[] permissions, int[] grantResults) {
        lastRequestCode = requestCode;
        lastPermissions = permissions;
        report(permissions, grantResults);
    }

    private void report(String[] permissions, int[] grantResults) {
        if (!(fragment instanceof j.b.a.g.c.a)) {
            return;
        }
        j.b.a.g.c.a callback = (j.b.a.g.c.a) fragment;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.a(granted.toArray(new String[0]));
            return;
        }
        if (!granted.isEmpty()) {
            callback.c(granted.toArray(new String[0]));
        }
        for (String permission : denied) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                callback.b(permission);
            } else {
                callback.d(permission);
            }
        }
    }
}
