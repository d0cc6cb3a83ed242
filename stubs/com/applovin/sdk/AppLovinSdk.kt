// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk), which no registry serves:
// no network; initialisation reports its configuration on the main thread.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor() {
    var mediationProvider: String? = null

    var isInitialized = false
        private set

    /**
     * Always reports success with an empty configuration, unlike the real SDK, whose
     * initialisation can involve network work.
     */
    fun initializeSdk(listener: SdkInitializationListener) {
        Handler(Looper.getMainLooper()).post {
            isInitialized = true
            listener.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk =
            instance ?: AppLovinSdk().also { instance = it }
    }
}

class AppLovinSdkConfiguration internal constructor()

object AppLovinSdkUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
