/*
 * Exercises the home screen: the bottom bar and its downloads badge, the settings button, and back
 * handling across the pager, the web page and the activity. It also checks that after the activity
 * is recreated, the old screen no longer reacts to DownloadManager. Further tests cover the forced
 * update dialog and the recommended apps list. Remote settings are reset after each test so values
 * set by one test don't carry into the next.
 */
package mi.tiktokloader

import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import bility.red.downloader.R
import com.roughike.bottombar.BottomBar
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.ui.setting.SettingActivity
import mi.tiktokloader.utils.DownloadUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun reset() = remoteSettings()

    @Test
    fun bottomBarBadgeSettingsAndBack() {
        remoteSettings()
        DownloadManager.tasks.clear()
        val home = AppHost.launchHome()
        AppHost.idle(1)
        val pager = home.findViewById<ViewPager>(R.id.pager)
        val bar = home.findViewById<BottomBar>(R.id.tabBar)
        val input = home.findViewById<EditText>(R.id.searchInput)

        // Tapping the first tab while on it clears the search text.
        input.setText("abc")
        bar.getTabAtPosition(0).performClick()
        assertEquals("", input.text.toString())

        home.findViewById<View>(R.id.settingsBtn).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)

        bar.getTabAtPosition(1).performClick()
        AppHost.idle()
        assertEquals(1, pager.currentItem)
        // Back on the downloads page returns to the first page instead of leaving.
        home.onBackPressed()
        assertEquals(0, pager.currentItem)

        val hold = CountDownLatch(1)
        // Promises 1,000 bytes, sends 10 and then holds for up to 20 seconds, so the download
        // stays running until cancelled; the latch releases it before the server stops.
        val server = serve { ex ->
            ex.sendResponseHeaders(200, 1000)
            ex.responseBody.write(ByteArray(10))
            ex.responseBody.flush()
            hold.await(20, TimeUnit.SECONDS)
        }
        val url = server.base + "/v.mp4"
        val tab = bar.getTabAtPosition(1)
        // The badge is the tab's visible TextView whose text is all digits; null means no badge is
        // shown.
        val badge = { (0 until tab.childCount).map { tab.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.all(Char::isDigit) }?.text?.toString() }
        DownloadManager.downloadVideo(TikTokBean(0, url, "t", url, ""))
        waitFor { badge() == "1" }
        // Cancelling drops the running count, so the badge disappears.
        DownloadUtils.cancelDownload(url)
        waitFor { badge() == null }
        hold.countDown()
        server.stop(0)

        bar.getTabAtPosition(0).performClick()
        AppHost.idle()
        input.setText("https://v.douyin.com/a/")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle()
        val web = home.findViewById<WebView>(R.id.webview)
        val page = home.findViewById<View>(R.id.webviewContainer)
        // Two history entries let the first back go back inside the WebView.
        shadowOf(web).pushEntryToHistory("https://v.douyin.com/a/")
        shadowOf(web).pushEntryToHistory("https://v.douyin.com/b/")
        home.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(View.VISIBLE, page.visibility)
        // The second back closes the web page, hiding its container and loading about:blank; only
        // a third back finishes the activity.
        home.onBackPressed()
        assertEquals(View.GONE, page.visibility)
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun recreatedHomeHandlesBackAndTheOldScreenHearsNoMore() {
        remoteSettings(ad = """{"ad_all":1}""")
        DownloadManager.tasks.clear()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppHost.idle(1)
        val oldBar = controller.get().findViewById<BottomBar>(R.id.tabBar)
        val oldHeader = controller.get().supportFragmentManager.fragments[1].requireView().findViewById<View>(R.id.header_title_container)
        // Recreating gives a new activity; the old one's bar and header are kept to check that
        // they no longer change.
        controller.recreate()
        // the old home page's banner time passes after its view is gone
        AppHost.idle(6)
        val home = controller.get()
        // The recreated home finishes on back from its first page.
        home.onBackPressed()
        assertTrue(home.isFinishing)

        // A fake task, a listener notice and a success callback are sent to everything registered.
        // The old bar's badge must stay "0" on its first tab and its header stays hidden, so the
        // old screen no longer listens.
        DownloadManager.tasks["t"] = TikTokBean(0, "t", "t", "t", "")
        DownloadManager.notifyListeners()
        DownloadManager.callbacks.forEach { it.onSuccess("t") }
        DownloadManager.tasks.clear()
        assertEquals("0", (oldBar.getTabAtPosition(1).getChildAt(1) as TextView).text)
        assertEquals(0, oldBar.currentTabPosition)
        assertEquals(View.GONE, oldHeader.visibility)
    }

    @Test
    fun forceUpdateDialogOpensStoreAndEndsApp() {
        // A forced update that points to another package.
        remoteSettings(core = """{"force_update":true,"update_package":"com.example.next"}""")
        AppHost.launchHome()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Back must not close the dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        val store = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.next", store.dataString)
        assertEquals("com.android.vending", store.`package`)
        // One more second of idle time, and then the app's process is expected to be killed.
        AppHost.idle(1)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun recommendedAppsOpenTheirSchemes() {
        remoteSettings()
        val home = AppHost.launchHome()
        AppHost.idle(1)
        val list = home.findViewById<RecyclerView>(R.id.recommendAppList)
        // Four recommended apps, each opening its own URI scheme through ACTION_VIEW.
        assertEquals(4, list.childCount)
        val opened = (0 until 4).map {
            list.getChildAt(it).performClick()
            shadowOf(AppHost.app).nextStartedActivity.also { i -> assertEquals(Intent.ACTION_VIEW, i.action) }.dataString
        }
        assertEquals(listOf("xhsdiscover://home", "snssdk1128://aweme/", "kwai://home", "sinaweibo://gotohome"), opened)
        // The first entry's title is the app_xhs string.
        assertEquals(home.getString(R.string.app_xhs), list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
