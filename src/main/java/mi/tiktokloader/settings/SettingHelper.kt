/*
 * Reads app settings from Firebase Remote Config, where each of the keys "core", "parser" and "ad"
 * holds a JSON string that JsonUtils turns into a data class. Every getter re-reads and re-parses
 * its key on each call, so it reflects whichever config is active at that moment, and falls back
 * to the data class defaults when parsing returns null. initRemoteConfig starts the fetch, and
 * once it finishes a SettingUpdateEvent is posted so listeners can read the settings again.
 */
package mi.tiktokloader.settings

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.annotations.SerializedName
import mi.tiktokloader.event.SettingUpdateEvent
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.JsonUtils

object SettingHelper {

    /**
     * Lazy, so the Remote Config instance is not obtained until the first getter or
     * initRemoteConfig call.
     */
    private val remoteConfig by lazy { Firebase.remoteConfig }

    private fun getCoreSettings(): CoreSettings {
        val coreSetting = remoteConfig.getString("core")
        return JsonUtils.fromJson(coreSetting, CoreSettings::class.java) ?: CoreSettings()
    }

    private fun getParserSettings(): ParserSettings {
        val parserSetting = remoteConfig.getString("parser")
        return JsonUtils.fromJson(parserSetting, ParserSettings::class.java) ?: ParserSettings()
    }

    /**
     * The event is posted on both success and failure, so subscribers are notified even when the
     * fetch fails and the previously active values stay in use.
     */
    private fun onFetchComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            val updated = task.result
            Log.d("SettingHelper", updated.toString())
        } else {
            Log.d("SettingHelper", "Fetch settings failed")
        }
        EventBusInstance.instance.post(SettingUpdateEvent())
    }

    /**
     * Flags are stored as ints and only exactly 1 means on, so 0, 2 or any other value reads as
     * off.
     */
    fun isAutoPaste() = getParserSettings().autoPaste == 1

    /**
     * Returned as the raw comma-separated string, which defaults to "1,4,10".
     */
    fun getDownloadInterstitialFrequency() = getAdSettings().downloadInterstitialFrequency

    fun getAdSettings(): ADSettings {
        val adSetting = remoteConfig.getString("ad")
        return JsonUtils.fromJson(adSetting, ADSettings::class.java) ?: ADSettings()
    }

    val splashTime: Long get() = getCoreSettings().splashTime.toLong()

    fun getToken() = getCoreSettings().token

    fun getUpdatePackage() = getCoreSettings().updatePackage

    fun initRemoteConfig() {
        val configSettings = remoteConfigSettings {
            // With 3600 seconds, fetches within an hour of the last successful one are answered
            // from the cache rather than the server.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onFetchComplete(task)
            }
    }

    fun isBannerHomePage() = getAdSettings().bannerHomePage == 1

    fun isDownloadInterstitial() = getAdSettings().downloadInterstitial == 1

    /**
     * 下载页面显示banner广告
     */
    val isDownloadedListBannerOn get() = getAdSettings().downloadedListBannerOn == 1

    /**
     * Unlike the other flags, force_update is a Boolean, so the JSON must hold true or false
     * rather than 1.
     */
    fun isForceUpdate() = getCoreSettings().forceUpdate

    fun isReviewVideoInterstitialAdOn() = getAdSettings().reviewVideoInterstitialAdOn == 1

    val isSplash get() = getAdSettings().splash == 1

    fun isAdAll() = getAdSettings().adAll == 1

    data class CoreSettings(
        @SerializedName("splash_time") val splashTime: Int = 8,
        @SerializedName("token") val token: String = "",
        @SerializedName("force_update") val forceUpdate: Boolean = false,
        @SerializedName("update_package") val updatePackage: String = "",
    )

    data class ParserSettings(
        //解析服务器
        @SerializedName("dy_parser_type") val dyParseType: Int = 1,
        //web解析AB测试开关
        @SerializedName("dy_web_parser_ab") val dyWebParseAB: Int = 0,
        //自动复制剪贴板条
        @SerializedName("auto_paste") val autoPaste: Int = 1,
    )

    /**
     * When the ad JSON cannot be parsed, every ad flag defaults to 0, so ads stay off except that
     * reward_ad_on defaults to 1.
     */
    data class ADSettings(
        //如果该开关为0，则app中所有广告都不显示
        @SerializedName("ad_all") val adAll: Int = 0,
        //展示splash广告
        @SerializedName("splash") val splash: Int = 0,
        @SerializedName("home_splash") val homeSplash: Int = 0,
        //展示结果页banner广告
        @SerializedName("banner_check_result") val bannerCheckResult: Int = 0,
        //展示首页banner广告
        @SerializedName("banner_home_page") val bannerHomePage: Int = 0,
        //多久没显示广告的用户出现首页splash
        @SerializedName("splash_less_min") val splashLessMin: Int = 2,
        /**
         * 下载页面显示banner广告
         */
        @SerializedName("downloaded_list_banner_on") val downloadedListBannerOn: Int = 0,
        @SerializedName("reward_ad_on") val rewardAdOn: Int = 1,
        @SerializedName("reward_ad_count") val rewardAdCount: Int = 3,
        @SerializedName("review_video_interstitial_ad_on") val reviewVideoInterstitialAdOn: Int = 0,
        @SerializedName("splash_interstitial") val splashInterstitial: Int = 0,
        @SerializedName("download_interstitial") val downloadInterstitial: Int = 0,
        @SerializedName("download_frequency") val downloadInterstitialFrequency: String = "1,4,10"
    )
}
