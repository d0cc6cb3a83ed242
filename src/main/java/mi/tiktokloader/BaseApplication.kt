/*
 * Sets up the AppLovin MAX SDK at process start and shows an app open ad whenever the whole app
 * returns to the foreground. onCreate stores the singleton, starts the SDK, then registers itself
 * for activity callbacks and process lifecycle events. Activity starts record the activity an ad
 * would be shown on, and ON_START asks the inner manager to show the ad there. The manager keeps
 * one MaxAppOpenAd, treats it as usable for four hours after it loads, and requests a fresh one
 * after each dismissal. isShowing and currentActivity are shared between the manager and the
 * lifecycle callbacks.
 */
package mi.tiktokloader

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import java.util.Date
import mi.tiktokloader.ad.AdFrequencyPolicy
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.settings.SettingHelper

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    /**
     * Assigned in initAppLovin before the lifecycle callbacks are registered, so every callback
     * that reads it finds it set.
     */
    private lateinit var appOpenAdManager: AppOpenAdManager
    private var currentActivity: Activity? = null

    companion object {
        /**
         * Set in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initialize()
    }

    private fun initialize() {
        initAppLovin()
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun initAppLovin() {
        appOpenAdManager = AppOpenAdManager()
        // The mediation provider is set before initializeSdk so the SDK starts in MAX mode.
        AppLovinSdk.getInstance(this).mediationProvider = "max"
        AppLovinSdk.getInstance(this)
            .initializeSdk { configuration: AppLovinSdkConfiguration ->
                onSdkInitialized(
                    configuration
                )
            }
    }

    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {}
    /**
     * Entry point for other classes to preload the ad; all the checks happen in
     * AppOpenAdManager.loadAd.
     */
    fun loadAppOpenAd(context: Context) {
        appOpenAdManager.loadAd(context)
    }

    fun showAppOpenAd(activity: Activity, callback: ShowAdCallback?) {
        appOpenAdManager.showAppOpenAdWithCallback(activity, callback)
    }

    private inner class AppOpenAdManager {
        private var appOpenAd: MaxAppOpenAd? = null
        private var isAdLoading = false
        private var lastLoadTime: Long = 0
        private var isShowing = false

        private fun isAdAvailable(): Boolean {
            // For example, an ad loaded 3 hours ago gives 10,800,000 ms, which is under 4 ×
            // 3,600,000 = 14,400,000, so it still counts as available.
            return appOpenAd != null && isLoadedWithinHours(4)
        }

        private fun isLoadedWithinHours(hours: Long): Boolean {
            return Date().time - lastLoadTime < hours * 3600000L
        }

        fun getIsShowing(): Boolean {
            return isShowing
        }

        fun loadAd(context: Context) {
            val settingOn = SettingHelper.isSplash
            Log.d(
                "ad_tag", "loadAd:" +
                        "settingOn=" + settingOn +
                        ", isAdLoading=" + isAdLoading +
                        ", isAdAvailable=" + isAdAvailable() +
                        ", fraudCanLoadAd=" + AdFrequencyPolicy.canShowAd()
            )
            // Nothing is requested when the splash setting is off, a request is already in flight,
            // or a fresh ad is held.
            if (!SettingHelper.isSplash || isAdLoading || isAdAvailable()) {
                return
            }
            // Set before the request starts, so calls made while it is loading return at the guard
            // above.
            isAdLoading = true
            AdMobManager.buildAdRequest()
            Log.d("ad_tag", "splash start load.")
            // The daily count goes up on every request, whether or not the load later succeeds.
            AdFrequencyPolicy.incrementDailyCount()
            appOpenAd = MaxAppOpenAd("YOUR_APP_OPEN_AD_UNIT_ID", context)
            // Captured so the dismissal handler reloads with the application context rather than
            // an activity that may be gone.
            val application = this@BaseApplication
            appOpenAd?.setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    // maxAd describes the loaded ad; the ad itself stays the appOpenAd held above.
                    isAdLoading = false
                    lastLoadTime = Date().time

                    Log.d("ad_tag", "splash onAdLoaded.")
                    Analytics.logEvent("ad_splash_success")
                }

                override fun onAdLoadFailed(s: String, error: MaxError) {
                    isAdLoading = false
                    // Only failed loads add to the session count.
                    AdFrequencyPolicy.incrementSessionCount()
                    Log.d("ad_tag", "splash  onAdFailedToLoad: " + error.message)
                    Analytics.logEvent("ad_splash_failed")
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    appOpenAd = null
                    setIsShowing(false)
                    Log.d("ad_tag", "onAdDismissedFullScreenContent.")
                    // Starts the next load right after dismissal, so an ad can be ready for the
                    // next return to the foreground.
                    loadAd(application)
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    // Clears the ad without reloading; the next show call then finds no ad and
                    // starts a load.
                    appOpenAd = null
                    setIsShowing(false)
                    Log.d("ad_tag", "onAdFailedToShowFullScreenContent: " + error.message)
                }

                override fun onAdClicked(ad: MaxAd) {}
                override fun onAdDisplayed(ad: MaxAd) {}
            })
            appOpenAd?.loadAd()
        }

        fun setIsShowing(isShowing: Boolean) {
            this.isShowing = isShowing
        }

        /**
         * Passes a do-nothing callback so the shared path can call onComplete without a null
         * check.
         */
        fun showAppOpenAd(activity: Activity) {
            showAppOpenAdWithCallback(activity, NoOpShowAdCallback())
        }

        fun showAppOpenAdWithCallback(activity: Activity, callback: ShowAdCallback?) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowing) {
                Log.d("ad_tag", "ShowAd, but the app open ad is already showing.")
                return
            }
            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("ad_tag", "ShowAd, but the app open ad is not ready yet.")
                // The caller is released at once instead of waiting for the new load.
                callback?.onComplete()
                loadAd(activity)
                return
            }
            Log.d("ad_tag", "Will show ad.")

            // The SDK starts asynchronously, so an early call returns here without showing
            // anything and without calling the callback.
            if (appOpenAd == null || !AppLovinSdk.getInstance(this@BaseApplication).isInitialized) {
                return
            }
            if (appOpenAd != null && appOpenAd!!.isReady) {
                // Later calls return early until the ad is hidden or fails to show.
                isShowing = true
                appOpenAd!!.showAd()
            } else {
                // The ad is held but not ready, so the same instance is asked to load again.
                appOpenAd!!.loadAd()
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext because this happens before onCreate and before any other code
        // of the application runs.
        MultiDex.install(this)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // An activity started while the ad is on screen is not recorded, so currentActivity keeps
        // the app's own activity.
        if (!appOpenAdManager.getIsShowing()) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Compares by identity and drops the reference, so a destroyed activity is never used to
        // show an ad.
        if (currentActivity === activity) currentActivity = null
    }
    /**
     * Process-level ON_START fires once when the app as a whole becomes visible, including first
     * launch, not on each activity change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        currentActivity?.let {
            if (SettingHelper.isSplash) {
                appOpenAdManager.showAppOpenAd(it)
            }
        }
    }

    /**
     * onComplete is called when a show is requested but no usable ad is held.
     */
    interface ShowAdCallback {
        fun onComplete()
    }
}
