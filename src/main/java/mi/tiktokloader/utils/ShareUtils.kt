package mi.tiktokloader.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.safedk.android.utils.Logger
import gdut.bsx.share2.Share2
import java.io.File

object ShareUtils {

    fun unescapeUnicode(string: String?): String? {
        if (string == null) {
            return null
        }

        val sb = StringBuffer()
        var i = 0
        val len = string.length
        var c: Char
        while (i < len) {
            c = string[i]
            if (c == '\\') {
                // The test i + 5 < len makes sure all four digits at i+2 through i+5 exist.
                if (i + 5 < len && (string[i + 1] == 'u' || string[i + 1] == 'U')) {
                    try {
                        val cp = Integer.parseInt(
                            string.substring(i + 2, i + 6),
                            16
                        )
                        sb.append(cp.toChar())
                        // Together with the i++ below, this skips all six characters of the
                        // escape.
                        i += 5
                    } catch (e: NumberFormatException) {
                        // Only the backslash is copied here; the characters after it are copied on
                        // later passes.
                        sb.append(string[i])
                    }
                } else {
                    sb.append(string[i])
                }
            } else {
                sb.append(string[i])
            }
            i++
        }
        return sb.toString()
    }

    /**
     * Returns "" when there is no clipboard service or no clip, when the clip has no items, or
     * when its first item has no text.
     */
    fun getClipboardText(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard == null) {
            return ""
        } else {
            val primaryClip = if (clipboard.hasPrimaryClip() && clipboard.primaryClip?.itemCount ?: 0 > 0) clipboard.primaryClip else null
            return primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        }
    }

    fun openMarket(context: Context, packageName: String?) {
        try {
            // Falls back to this app's own package when none is given.
            val pkg = if (packageName.isNullOrEmpty()) context.packageName else packageName
            if (pkg != null) {
                val uri = Uri.parse("market://details?id=$pkg")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                // Needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityLogged(context, intent)
            }
        } catch (e: Exception) {
            // Launch failures, such as no store app being installed, are swallowed after printing
            // the stack trace.
            e.printStackTrace()
        }
    }

    /**
     * 分享文件
     */
    fun shareFile(context: Context, filePath: String, mimeType: String? = "video/*") {
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            val intent = Intent(Intent.ACTION_VIEW)
            var data: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                data = FileProvider.getUriForFile(
                    context,
                    "com.bility.red.fileprovider.fileprovider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                data = Uri.fromFile(file)
            }

            Share2.Builder(if (context is Activity) context else null).run {
                setContentType(mimeType)
                setShareFileUri(data)
                setTitle("Share")
                build().shareBySystem()
            }
        } else {
            // An empty path only shows a toast, and nothing is shared.
            UiUtils.showToast("file no exit")
        }
    }

    /**
     * Logs the call, then starts the activity if an intent is given.
     */
    @JvmStatic
    fun startActivityLogged(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // The call is logged even when the intent is null.
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
