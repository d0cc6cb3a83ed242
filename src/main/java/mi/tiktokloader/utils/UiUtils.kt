/*
 * Small UI helpers: a confirm dialog, dp-to-pixel conversion, screen height, view visibility and
 * toasts. The size and toast helpers use the BaseApplication instance instead of an Activity.
 */
package mi.tiktokloader.utils

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import mi.tiktokloader.BaseApplication

object UiUtils {

    @JvmStatic
    fun showConfirmDialog(
        activity: Activity,
        title: String = "",
        content: String = "",
        positiveBtn: String = "确认",
        negativeBtn: String = "取消",
        cancelable: Boolean = true,
        callback: ((positiveClick: Boolean, negativeClick: Boolean) -> Unit)? = null
    ): AlertDialog? {
        // A finishing activity gets no dialog, and the caller gets null.
        if (activity.isFinishing) {
            return null
        } else {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)

            if (!TextUtils.isEmpty(content)) {
                builder.setMessage(content)
            }

            // An empty label leaves that button out. The callback gets (true, false) for positive
            // and (false, true) for negative, and it is not called when the dialog is cancelled.
            if (!TextUtils.isEmpty(positiveBtn)) {
                builder.setPositiveButton(positiveBtn) { _, _ -> callback?.invoke(true, false) }
            }

            if (!TextUtils.isEmpty(negativeBtn)) {
                builder.setNegativeButton(negativeBtn) { _, _ -> callback?.invoke(false, true) }
            }

            builder.setCancelable(cancelable)

            val dialog = builder.create()

            dialog.show()

            return dialog
        }
    }

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale: Float = BaseApplication.instance.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenHeight(): Int {
        return BaseApplication.instance.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun showToast(content: String?) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(content)) {
            Toast.makeText(BaseApplication.instance, content, Toast.LENGTH_SHORT).show()
        }
    }
}
