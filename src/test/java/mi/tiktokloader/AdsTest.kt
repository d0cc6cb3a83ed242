/*
 * Drives the ad paths through the running app under Robolectric. The checks read what those paths
 * leave behind: the event names in the Analytics log lines, the ad log messages, the counters kept
 * in SpUtils and the views in the ad container. setUp clears preferences and resets the static
 * counters and the cached interstitial by reflection. That way each test, or each later part of
 * one, starts from zero.
 */
package mi.tiktokloader

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import bility.red.downloader.R
import com.applovin.mediation.ads.MaxAdView
import mi.tiktokloader.ad.AdFrequencyPolicy
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.ui.home.dy.HomePageFragment
import mi.tiktokloader.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Analytics logs "name Bundle[...]", so cutting at " Bundle" leaves only the event name, for
     * example "ad_splash_success".
     */
    private fun events(tag: String = "Analytics") = ShadowLog.getLogsForTag(tag).map { it.msg.substringBefore(" Bundle") }

    @Before
    fun setUp() {
        AppHost.app.getSharedPreferences("pref", 0).edit().clear().commit()
        for (name in listOf("sessionCount", "failureCount", "dailyCount", "showCount")) {
            AdFrequencyPolicy::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(null, 0)
        }
        AdMobManager::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.set(null, null)
        AdMobManager::class.java.getDeclaredField("loading").apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun appOpenAdLoadsOnSettingsAndShowsOnReturnWhileFresh() {
        remoteSettings(ad = """{"splash":1}""")
        val app = AppHost.app as BaseApplication
        // onAdHidden's log line: each one is an app-open ad shown and closed
        fun shown() = events("ad_tag").count { it == "onAdDismissedFullScreenContent." }
        AppHost.launch()
        AppHost.idle(1)
        assertEquals(listOf("ad_splash_success"), events().filter { it.startsWith("ad_splash") })
        assertEquals(listOf(1, 0), listOf(SpUtils.getSplashRequestTimes(), shown()))
        AppHost.idle(10)
        AppHost.openNext()
        // Opening the next screen shows the loaded ad once and starts another load, so both counts
        // rise by one.
        assertEquals(listOf(2, 1), listOf(SpUtils.getSplashRequestTimes(), shown()))
        // the process lifecycle's ON_START, which Robolectric never sends (no ProcessLifecycleOwner)
        app.onMoveToForeground()
        AppHost.idle(1)
        assertEquals(listOf(3, 2), listOf(SpUtils.getSplashRequestTimes(), shown()))
        // while the ad is on screen (displayed, not yet hidden) a return shows no other
        app.onMoveToForeground()
        // runOneTask lets the show start without letting the ad be hidden, so the next return
        // finds it still on screen.
        shadowOf(Looper.getMainLooper()).runOneTask()
        app.onMoveToForeground()
        assertEquals(1, events("ad_tag").count { it == "ShowAd, but the app open ad is already showing." })
        AppHost.idle(1)
        // Of the two returns in this block only the first showed an ad and loaded the next, so
        // each count rose by one.
        assertEquals(listOf(4, 3), listOf(SpUtils.getSplashRequestTimes(), shown()))
        // four hours pass on the wall clock that the app reads
        val manager = BaseApplication::class.java.getDeclaredField("appOpenAdManager").apply { isAccessible = true }.get(app)
        manager.javaClass.getDeclaredField("lastLoadTime").apply { isAccessible = true }
            .setLong(manager, System.currentTimeMillis() - 4 * 3600000L - 1000)
        app.onMoveToForeground()
        AppHost.idle(1)
        // The aged ad is not shown, so shown stays at 3, yet a new load is requested and the
        // request count reaches 5.
        assertEquals(listOf(5, 3), listOf(SpUtils.getSplashRequestTimes(), shown()))
    }

    @Test
    fun homeBannerComesAfterFiveSecondsWithAdAllOn() {
        // Each round relaunches home with the new setting; setUp does not run between rounds.
        for (adAll in 0..1) {
            remoteSettings(ad = """{"ad_all":$adAll}""")
            val page = AppHost.launchHome().supportFragmentManager.fragments[0].requireView()
            val container = page.findViewById<FrameLayout>(R.id.adContainer)
            AppHost.idle(4)
            assertEquals(0, container.childCount)
            AppHost.idle(2)
            assertEquals(adAll, container.childCount)
            if (adAll == 1) assertTrue(container.getChildAt(0) is MaxAdView)
        }
    }

    @Test
    fun interstitialPreloadsOnCheckAndShowsAfterDownloadOnTokenDays() {
        remoteSettings(core = """{"token":"0,1"}""", ad = """{"download_interstitial":1}""")
        AppHost.app.getSharedPreferences("pref", 0).edit().putInt("sp_reward_count", 1).commit()
        val home = AppHost.launchHome()
        val page = home.supportFragmentManager.fragments[0] as HomePageFragment
        fun check(link: String) {
            // Typing a link and sending IME_ACTION_SEARCH starts a check just as the search key
            // would.
            home.findViewById<EditText>(R.id.searchInput).apply { setText(link) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            AppHost.idle(1)
        }
        fun interstitialEvents() = events().filter { it.startsWith("ad_interest") }
        // the check start comes through the search bar; showAfterDownload is what onDownloadStart calls
        check("https://example.com/a")
        assertEquals(listOf<String>(), interstitialEvents())
        page.showAfterDownload()
        // With no ad loaded after the first check, showing reports no_hit, and the reward count
        // set to 1 above drops to 0.
        assertEquals(listOf("ad_interest_no_hit"), interstitialEvents())
        assertEquals(0, SpUtils.getRewardCount())
        check("https://example.com/b")
        page.showAfterDownload()
        AppHost.idle(1)
        page.showAfterDownload()
        AppHost.idle(1)
        // The second round adds one load (start, success) and one display (hit, show) after the
        // earlier no_hit.
        assertEquals(listOf("ad_interest_no_hit", "ad_interest_start", "ad_interest_success", "ad_interest_hit", "ad_interest_show"), interstitialEvents())
        assertEquals(3, SpUtils.getLoadTimesPerDay())
    }

    @Test
    fun frequencyPolicyLimitsDailyAndSessionLoadsAndMatchesTheToken() {
        assertTrue(AdFrequencyPolicy.canShowAd())
        repeat(3) { AdFrequencyPolicy.incrementDailyCount() }
        // Daily increments are stored as the splash request times, so the preference and the
        // policy count together.
        assertEquals(3, SpUtils.getSplashRequestTimes())
        assertTrue(AdFrequencyPolicy.canShowAd())
        AdFrequencyPolicy.incrementDailyCount()
        assertEquals(4, SpUtils.getSplashRequestTimes())
        // The fourth daily load closes the policy: a count of 3 still allows showing, while 4 does
        // not.
        assertFalse(AdFrequencyPolicy.canShowAd())

        setUp()
        // After a reset, the stored value 4 alone blocks showing, so the daily limit is read from
        // preferences.
        SpUtils.setSplashRequestTimes(4)
        assertFalse(AdFrequencyPolicy.canShowAd())
        setUp()
        AdFrequencyPolicy.incrementSessionCount()
        assertFalse(AdFrequencyPolicy.canShowAd())

        remoteSettings(core = """{"token":"1,3"}""")
        // resetSession between calls gives each isEligible a fresh session; with token "1,3" the
        // expected pattern is false, true, false, true.
        val eligible = (0..3).map { AdFrequencyPolicy.isEligible().also { AdFrequencyPolicy.resetSession() } }
        assertEquals(listOf(false, true, false, true), eligible)
        assertTrue(AdFrequencyPolicy.canShowAd())
    }
}
