/*
 * Formats an event name and its optional Bundle parameters into one debug log line under the tag
 * Analytics.
 */
package mi.tiktokloader.analytics

import android.os.Bundle
import android.util.Log

/**
 * Event logging. The analytics service is not part of this build, so each event and its
 * parameters go to the log.
 */
object Analytics {

    fun logEvent(name: String, params: Bundle.() -> Unit = {}) {
        // The log line reads like "ad_splash_success Bundle[{}]", which tests cut at " Bundle" to
        // recover the name.
        val bundle = Bundle().apply(params)
        Log.d("Analytics", "$name $bundle")
    }

    fun trackEvent(name: String) {
        logEvent(name)
    }
}
