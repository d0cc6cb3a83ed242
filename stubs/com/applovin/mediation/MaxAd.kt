// Stand-in for the AppLovin MAX mediation types (com.applovin.mediation), which no registry
// serves: the ad, its listeners, its error and format, as the app names them.
package com.applovin.mediation

interface MaxAd

interface MaxError {
    val message: String
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

class MaxAdFormat private constructor() {
    companion object {
        /**
         * Only MREC here; the SDK's MaxAdFormat also has BANNER, LEADER and more.
         */
        @JvmField
        val MREC = MaxAdFormat()
    }
}
