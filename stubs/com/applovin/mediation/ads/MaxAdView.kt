// Stand-in for AppLovin MAX's banner/MREC view, which no registry serves: an empty view, no
// network; a load reports loaded on the main thread.
package com.applovin.mediation.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener

/**
 * Unit id and format are ignored here; the SDK loads the ad they name.
 */
class MaxAdView(adUnitId: String, adFormat: MaxAdFormat, context: Context) : FrameLayout(context) {
    private var adListener: MaxAdViewAdListener? = null

    fun setListener(listener: MaxAdViewAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdLoaded(object : MaxAd {})
        }
    }
}
