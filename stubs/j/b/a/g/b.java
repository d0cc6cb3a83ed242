// Stand-in for a permission helper for an activity, of a library that is unknown (so its short
// names stay): only the factory a(activity) is called.
package j.b.a.g;

import android.app.Activity;

public class b {
    private final Activity activity;

    private b(Activity activity) {
        this.activity = activity;
    }

    public static b a(Activity activity) {
        return new b(activity);
    }
}
