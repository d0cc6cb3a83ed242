// Stand-in for AppLovin MAX's app-open ad, which no registry serves: no network; a load reports
// loaded on the main thread with the ad's info (a MaxAd, not the ad itself), a show reports
// displayed, then hidden.
package com.applovin.mediation.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener

/**
 * Unit id and context are ignored here, and every load succeeds with the same MaxAd.
 */
class MaxAppOpenAd(adUnitId: String, context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val info = object : MaxAd {}
    private var adListener: MaxAdListener? = null

    var isReady = false
        private set

    fun setListener(listener: MaxAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        mainHandler.post {
            isReady = true
            adListener?.onAdLoaded(info)
        }
    }

    fun showAd() {
        if (!isReady) return
        isReady = false
        mainHandler.post { adListener?.onAdDisplayed(info) }
        mainHandler.post { adListener?.onAdHidden(info) }
    }
}
