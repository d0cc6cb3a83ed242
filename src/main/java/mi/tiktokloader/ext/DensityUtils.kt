/*
 * Converts dp to pixels using the display density, which is read from BaseApplication.instance on
 * every call.
 */
package mi.tiktokloader.ext

import mi.tiktokloader.BaseApplication

object DensityUtils {

    /**
     * dp to pixels at the display density, not rounded. Example: 5dp at density 2.625 gives 13.125.
     */
    @JvmStatic
    fun dp2px(dpValue: Number): Float {
        val scale: Float = BaseApplication.instance.resources.displayMetrics.density
        return dpValue.toFloat() * scale
    }

    /**
     * dp to whole pixels, rounded to nearest. Example: 5dp at density 2.625 gives 13.
     */
    @JvmStatic
    fun dpToPx(dpValue: Int): Int {
        // Adding 0.5 before truncation rounds non-negative values; a negative float truncates
        // toward zero, so -5dp at 2.625 gives -12.
        return (dp2px(dpValue) + 0.5f).toInt()
    }
}
