/*
 * Checks the SettingHelper getters against remote settings JSON given in three parts: core, parser
 * and ad, in that order. It also checks that a splash setting makes launch load an app-open ad,
 * and tests the link extraction and platform keyword rules. remoteSettings() with no arguments
 * gives the defaults and runs again after each test.
 */
package mi.tiktokloader

import mi.tiktokloader.loader.PlatformMatcher
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.ui.home.dy.HomePageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    @After
    fun reset() = remoteSettings()

    @Test
    fun settingsEventLoadsAppOpenAdWhenSplashOn() {
        remoteSettings(ad = """{"splash":1}""")
        AppHost.launch()
        AppHost.idle(1)
        // The load shows up as an Analytics log line starting with ad_splash_success.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("ad_splash_success") })
    }

    @Test
    fun gettersUseDefaultsUntilGivenJson() = with(SettingHelper) {
        remoteSettings()
        // With no JSON: a splash time of 8, an empty token, no forced update, auto-paste on, every
        // ad off, and a frequency of "1,4,10".
        assertEquals(8L, splashTime)
        assertEquals("", getToken())
        assertFalse(isForceUpdate())
        assertTrue(isAutoPaste())
        assertFalse(isSplash || isAdAll() || isDownloadInterstitial() || isBannerHomePage())
        assertEquals("1,4,10", getDownloadInterstitialFrequency())

        remoteSettings(
            """{"splash_time":3,"token":"1,3","force_update":true,"update_package":"com.x"}""",
            """{"auto_paste":0}""",
            """{"splash":1,"ad_all":1,"download_interstitial":2,"download_frequency":"2,5"}"""
        )
        assertEquals(3L, splashTime)
        assertEquals("1,3", getToken())
        assertTrue(isForceUpdate())
        assertEquals("com.x", getUpdatePackage())
        assertFalse(isAutoPaste())
        assertTrue(isSplash && isAdAll())
        // A download_interstitial value of 2 still reads as off, while the frequency string is
        // taken as given.
        assertFalse(isDownloadInterstitial())
        assertEquals("2,5", getDownloadInterstitialFrequency())

        // Each call replaces the whole settings. A core holding only a token sends splash_time
        // back to 8, and ad text that is not JSON leaves splash off.
        remoteSettings(core = """{"token":"t"}""", ad = "not json")
        assertEquals(8L, splashTime)
        assertFalse(isSplash)
    }

    @Test
    fun linkExtractionAndKeywords() {
        val page = HomePageFragment()
        // extractUrl returns the first URL in the text with its case kept, and accepts any scheme,
        // including ftp with a port. It returns an empty string when there is no URL or no text.
        assertEquals("https://v.douyin.com/iRNBx3a/", page.extractUrl("复制打开抖音，看看 https://v.douyin.com/iRNBx3a/ 作品"))
        assertEquals("HTTP://Example.COM/a?b=1&c=2", page.extractUrl("see HTTP://Example.COM/a?b=1&c=2 now"))
        assertEquals("ftp://127.0.0.1:21/f", page.extractUrl("ftp://127.0.0.1:21/f"))
        assertEquals("", page.extractUrl("no link here"))
        assertEquals("", page.extractUrl(""))

        val xhs = "https://www.xiaohongshu.com/explore/1?xhsshare=1"
        val dy = "https://v.douyin.com/a/"
        // The Xiaohongshu share link counts as blocked and the Douyin link as unmatched, and
        // neither is reported the other way.
        assertTrue(StorageHelper.containsBlockedKeyword(xhs) && StorageHelper.hasUnmatchedKeyword(dy))
        assertFalse(StorageHelper.containsBlockedKeyword(dy) || StorageHelper.hasUnmatchedKeyword(xhs))
        // Host matching ignores case, and a Douyin link matches none of the other platforms.
        assertTrue(PlatformMatcher.isXiaohongshuLink("https://XHSlink.com/a") && PlatformMatcher.isDouyinLink("https://v.DOUYIN.com"))
        assertFalse(PlatformMatcher.isTikTokLink(dy) || PlatformMatcher.isMojLink(dy) || PlatformMatcher.isKuaishouLink(dy))
    }
}
