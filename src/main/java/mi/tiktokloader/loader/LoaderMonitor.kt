/*
 * Sends a check_error analytics event carrying the URL and the error message, which may be null.
 */
package mi.tiktokloader.loader

import mi.tiktokloader.analytics.Analytics

/**
 * 记录链接检测错误。
 */
object LoaderMonitor {
    fun logCheckError(url: String, errMsg: String?) {
        Analytics.logEvent("check_error") {
            putString("url", url)
            putString("err_msg", errMsg)
        }
    }
}
