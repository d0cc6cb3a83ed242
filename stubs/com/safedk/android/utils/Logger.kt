// Stand-in for SafeDK's logger (ad-SDK logging), which no registry serves: logs with
// android.util.Log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
