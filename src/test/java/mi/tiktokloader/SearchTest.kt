/*
 * Works the search bar of the home screen. The steps are opening the editor, pasting, clearing,
 * and submitting text that holds either a link or a Google search. The bar follows the WebView's
 * page starts, a close resets everything, and a new clipboard link is submitted when the screen
 * resumes. Results are read from the last URL the shadow WebView loaded. remoteSettings() runs
 * before and after each test to restore the default settings, so the auto_paste change does not
 * leak into other tests.
 */
package mi.tiktokloader

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bility.red.downloader.R
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.fetcher.WebViewChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private fun clip(text: String) = AppHost.app.getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText("", text))

    /**
     * Sets the text and fires the keyboard's search action, then idles the looper so that the
     * WebView load has happened before the test checks it.
     */
    private fun HomeActivity.submit(text: String) {
        findViewById<EditText>(R.id.searchInput).setText(text)
        findViewById<EditText>(R.id.searchInput).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle()
    }

    private val HomeActivity.loaded get() = shadowOf(findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @After
    fun reset() = remoteSettings()

    @Test
    fun searchBarOpensPastesClearsClosesAndSubmits() {
        remoteSettings()
        val home = AppHost.launchHome()
        AppHost.idle(1)
        val input = home.findViewById<EditText>(R.id.searchInput)
        // Tapping the collapsed bar shows the real search container and gives the input focus.
        home.findViewById<View>(R.id.searchDefault).performClick()
        AppHost.idle(1)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.real_search_View_container).visibility)
        assertTrue(input.isFocused)

        clip("https://v.douyin.com/abc/")
        home.findViewById<View>(R.id.pasteBtn).performClick()
        assertEquals("https://v.douyin.com/abc/", input.text.toString())
        home.findViewById<View>(R.id.clearBtn).performClick()
        assertEquals("", input.text.toString())

        // Only the link is taken out of the surrounding words and loaded.
        home.submit("see https://example.com/v/1 here")
        assertEquals("https://example.com/v/1", home.loaded)
        val page = home.findViewById<View>(R.id.webviewContainer)
        assertEquals(View.VISIBLE, page.visibility)
        // The record is cleared so that the red dot reflects only the page shown next.
        DataCenter.getInstance().clear()
        val bridge = shadowOf(home.findViewById<WebView>(R.id.webview)).getJavascriptInterface("java_obj") as WebViewChecker.InJavaScriptLocalObj
        // A page with a video tag lights the red dot on the download button.
        bridge.showSource("https://example.com/v/1", "<html><head><title>t</title></head><body><video src='https://example.com/a.mp4'></video></body></html>")
        AppHost.idle()
        val dot = home.findViewById<View>(R.id.download_red_dot)
        assertEquals(View.VISIBLE, dot.visibility)

        // Closing clears the input and the bar label, drops the current item, hides the dot and
        // the page, and loads about:blank.
        home.findViewById<View>(R.id.closeBtn).performClick()
        assertEquals("", input.text.toString())
        assertEquals("", home.findViewById<TextView>(R.id.searchDefault).text.toString())
        assertNull(DataCenter.getInstance().currentItem)
        assertEquals(View.GONE, dot.visibility)
        assertEquals(View.GONE, page.visibility)
        assertEquals("about:blank", home.loaded)
    }

    @Test
    fun submitOpensLinkOrGoogleSearchAndPageStartFillsBar() {
        remoteSettings()
        val home = AppHost.launchHome()
        AppHost.idle(1)
        // The link is pulled out of the Chinese share text around it.
        home.submit("复制打开抖音 https://v.douyin.com/iRNBx3a/ 看看")
        assertEquals("https://v.douyin.com/iRNBx3a/", home.loaded)
        // Text with no link becomes a Google search for that text.
        home.submit("cats")
        assertEquals("https://www.google.com/search?q=cats", home.loaded)

        val web = home.findViewById<WebView>(R.id.webview)
        val icon = home.findViewById<ImageView>(R.id.lockIcon)
        // A page start writes its URL into both the bar and the input and shows the lock icon.
        shadowOf(web).webViewClient.onPageStarted(web, "https://www.google.com/search?q=cats", null)
        AppHost.idle()
        assertEquals("https://www.google.com/search?q=cats", home.findViewById<TextView>(R.id.searchDefault).text.toString())
        assertEquals("https://www.google.com/search?q=cats", home.findViewById<EditText>(R.id.searchInput).text.toString())
        assertEquals(R.drawable.ic_lock, shadowOf(icon.drawable).createdFromResId)
        // about:blank empties the bar and shows the Google icon. This is checked without idling
        // the looper.
        shadowOf(web).webViewClient.onPageStarted(web, "about:blank", null)
        assertEquals("", home.findViewById<TextView>(R.id.searchDefault).text.toString())
        assertEquals(R.drawable.ic_google, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun autoPasteSubmitsNewClipboardLinkOnce() {
        remoteSettings()
        clip("看看 https://v.douyin.com/one/")
        AppHost.launch()
        AppHost.idle(10)
        // AppHost.launch starts an activity, which then starts HomeActivity, and the home screen
        // is built from that started intent.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).setup()
        val home = controller.get()
        AppHost.idle(1)
        // The link in the clipboard is submitted on the first resume.
        assertEquals("https://v.douyin.com/one/", home.loaded)

        home.findViewById<View>(R.id.closeBtn).performClick()
        // Resuming with the same clipboard link does not load it again, so each link is submitted
        // once.
        controller.pause().resume()
        AppHost.idle(1)
        assertEquals("about:blank", home.loaded)

        // A new clipboard link is picked up on the next resume.
        clip("https://v.douyin.com/two/")
        controller.pause().resume()
        AppHost.idle(1)
        assertEquals("https://v.douyin.com/two/", home.loaded)

        // auto_paste 0 in the parser settings turns off automatic submission.
        remoteSettings(parser = """{"auto_paste":0}""")
        home.findViewById<View>(R.id.closeBtn).performClick()
        clip("https://v.douyin.com/three/")
        controller.pause().resume()
        AppHost.idle(1)
        assertEquals("about:blank", home.loaded)
    }
}
