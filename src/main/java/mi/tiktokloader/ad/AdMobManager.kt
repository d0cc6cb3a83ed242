/*
 * Loads and shows ads: an AppLovin MREC view placed in a given container, and a single cached
 * AdMob interstitial. preloadInterest fills interstitialAd only while the download-interstitial
 * setting is on and the reward count is at most zero. showInterstitial uses that ad and clears it
 * once it is dismissed or fails, so a later preload can fetch the next one. Callers learn the
 * outcome through InterstitialCallback, including when no ad was ready.
 */
package mi.tiktokloader.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.SpUtils

object AdMobManager {

    /**
     * Set only by a successful load, and cleared when the ad is dismissed or fails to show.
     */
    private var interstitialAd: InterstitialAd? = null
    private var loading = false

    fun showBanner(
        context: Context,
        container: ViewGroup,
        adId: String,
        size: AdSize
    ) {
        // The MREC format is fixed; size only sets the pixel dimensions below.
        val adView = MaxAdView(adId, MaxAdFormat.MREC, context)
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdExpanded(ad: MaxAd) {
            }

            override fun onAdCollapsed(ad: MaxAd) {
            }

            override fun onAdLoaded(ad: MaxAd) {
                Log.d("AdMobManager", "onAdLoaded")
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(s: String, e: MaxError) {
                Log.d("AdMobManager", "onAdLoaded failed ${e.message}")
            }

            override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
                Log.d("AdMobManager", "onAdLoaded failed ${e.message}")
            }

        })

        // Set the ad view's width and height
        val width = AppLovinSdkUtils.dpToPx(context, size.width)
        // AdSize width and height are in dp and are converted to pixels for this device.
        val height = AppLovinSdkUtils.dpToPx(context, size.height)
        adView.layoutParams = FrameLayout.LayoutParams(width, height)

        // Load ad into the ad view
        adView.loadAd()

        // Add the ad view to the container.
        container.addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun buildAdRequest(): AdRequest {
        val testDeviceIds =
            listOf(
                "18CB5164C7DE73B68BB7D1E95572D19A",
                "1BB1BB4E38FD52933DF9A8C0CAA8AD5F",
                "B0A1BEF1261EDC41D94AE1A2C24330E3",
                "FC7BFEAFF9A34D59979609FCA4266118",
                "0E788F0739E400C314492FCEAB457780",
                "65C1D64D29DA8142E02B6D6FA42E3E54"
            )
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        // Registers the test device list globally each time a request is built, before the request
        // itself is created.
        MobileAds.setRequestConfiguration(configuration)
        return AdRequest.Builder().build()
    }

    fun preloadInterest(context: Context) {
        if (!SettingHelper.isDownloadInterstitial()) return
        // A positive reward count, an ad already cached or a load in flight each skips loading.
        if (SpUtils.getRewardCount() <= 0 && interstitialAd == null && !loading) {
            val request = buildAdRequest()
            Analytics.logEvent("ad_interest_start")
            Log.d("AdMobManager", "start load interest")
            // Set before the asynchronous load and reset in both callbacks, so only one request
            // runs at a time.
            loading = true
            InterstitialAd.load(
                context,
                "ca-app-pub-0000000000000000/0000000000",
                request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        Log.d("AdMobManager", "Ad was loaded.")
                        interstitialAd = ad
                        Analytics.logEvent("ad_interest_success")
                        loading = false
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                        val errorMessage =
                            "domain: ${adError.domain}, code: ${adError.code}, message: ${adError.message}"
                        Log.d("AdMobManager", errorMessage)
                        Analytics.logEvent("ad_interest_failed") {
                            putString("error_msg", errorMessage)
                        }
                        loading = false
                    }

                })
        }
    }

    /**
     * onAdClosed also arrives when no ad could be shown at all.
     */
    interface InterstitialCallback {
        fun onAdShown()
        fun onAdClosed()
    }

    /**
     * Returns without touching callback when the setting is off, so callers get no callback in
     * that case.
     */
    fun showInterstitial(context: Context, callback: InterstitialCallback? = null) {
        if (!SettingHelper.isDownloadInterstitial()) return
        // A load still in progress counts as no ad and takes the no-hit branch.
        if (interstitialAd != null && !loading) {
            Analytics.logEvent("ad_interest_hit")
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d("AdMobManager", "Ad was dismissed.")
                    interstitialAd = null
                    callback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Log.d("AdMobManager", "Ad failed to show.")
                    interstitialAd = null
                    callback?.onAdClosed()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("AdMobManager", "Ad showed fullscreen content.")
                    Analytics.logEvent("ad_interest_show")
                    callback?.onAdShown()
                }
            }
            // context must be an Activity here; any other context makes the cast throw.
            interstitialAd?.show(context as Activity)
        } else {
            // With no ready ad, the reward count is decremented, and the callback gets onAdClosed
            // and then onAdShown at once, during this call.
            SpUtils.decrementRewardCount()
            Analytics.logEvent("ad_interest_no_hit")
            callback?.onAdClosed()
            callback?.onAdShown()
        }
    }
}
