// Stand-in for AppLovin MAX's app-open ad, which no registry serves: no network; a load reports
// loaded on the main thread (the ad itself is the loaded MaxAd), a show reports displayed, then
// hidden. Open, as the app tests `is MaxAppOpenAd` on a MaxAd.
package com.applovin.mediation.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener

open class MaxAppOpenAd(adUnitId: String, context: Context) : MaxAd {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var adListener: MaxAdListener? = null

    var isReady = false
        private set

    fun setListener(listener: MaxAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        mainHandler.post {
            isReady = true
            adListener?.onAdLoaded(this)
        }
    }

    fun showAd() {
        if (!isReady) return
        isReady = false
        mainHandler.post { adListener?.onAdDisplayed(this) }
        mainHandler.post { adListener?.onAdHidden(this) }
    }
}
