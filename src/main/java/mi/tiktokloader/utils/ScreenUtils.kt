/*
 * Reads the platform's status bar height from the system dimension resources.
 */
package mi.tiktokloader.utils

import android.content.Context

object ScreenUtils {

    /**
     * The system status bar height in pixels, or 0 when the platform defines none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier yields 0 for a missing resource, hence the check.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
