/*
 * Drives the home screen's link detection end to end under Robolectric. A typed link is loaded
 * into the screen's WebView. The test then calls the WebView client's page-start and
 * request-interception callbacks and the JavaScript bridge's page-source callback by hand, and
 * checks what reached the shared DataCenter item and the UI. The first test checks that
 * intercepted .mp4 requests and video tags in the page source merge into one set, that the account
 * icon lights up with a red dot, and that the result dialog opens by itself and reopens from the
 * icon. The second serves a note page and its media over local TLS, checks the panel built from
 * the page's embedded state, and follows a download through to its saved record.
 */
package mi.tiktokloader

import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bility.red.downloader.R
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.fetcher.WebViewChecker
import mi.tiktokloader.ui.home.checkpanel.CheckResultDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
class DetectionTest {

    @Test
    fun pageAndInterceptedVideoLightTheIconAndOpenThePanel() {
        // Clears detection state left by earlier tests so this page starts with no current item.
        PageHost.reset()
        val home = AppHost.launchHome()
        val link = "http://xhslink.com/a/1"
        // The link is wrapped in other text; the lastLoadedUrl assertion shows the search action
        // is expected to pull out just the link.
        home.findViewById<EditText>(R.id.searchInput).apply { setText("see $link") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle()
        val web = home.findViewById<WebView>(R.id.webview)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // Robolectric's WebView loads nothing, so the client's callbacks are called directly, with
        // onPageStarted first so that the interceptions that follow belong to this page.
        client.onPageStarted(web, link, null)
        AppHost.idle()
        // Only the .mp4 request is expected to land in videoSet, with its query string kept; the
        // .jpg request shows that other resources are ignored.
        client.shouldInterceptRequest(web, request("https://cdn.example.com/b.mp4?sign=1"))
        client.shouldInterceptRequest(web, request("https://cdn.example.com/b.jpg"))
        AppHost.idle()
        // The object registered under "java_obj" is what page script would call; here the page
        // source is handed to it the way the page would.
        val bridge = shadowOf(web).getJavascriptInterface("java_obj") as WebViewChecker.InJavaScriptLocalObj
        bridge.showSource(link, "<head><title>Note</title></head><body><video src=\"https://cdn.example.com/a.mp4\"></video></body>")
        AppHost.idle()
        // The set holds the video from the page source and the intercepted one, each once.
        assertEquals(setOf("https://cdn.example.com/a.mp4", "https://cdn.example.com/b.mp4?sign=1"),
            DataCenter.getInstance().currentItem!!.videoSet)
        assertTrue(home.findViewById<ImageView>(R.id.accountIcon).isActivated)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.download_red_dot).visibility)
        // The dialog opens only after one more second of idle time, so it is looked up after this
        // delay.
        AppHost.idle(1)
        val panel = home.supportFragmentManager.findFragmentByTag("CheckResultDialog") as CheckResultDialog
        assertTrue(panel.isAdded)
        panel.dismiss()
        AppHost.idle()
        // After the dismiss, clicking the lit icon must open a fresh dialog instance, which
        // assertNotSame checks.
        home.findViewById<ImageView>(R.id.accountIcon).performClick()
        AppHost.idle()
        val again = home.supportFragmentManager.findFragmentByTag("CheckResultDialog")
        assertTrue(again is CheckResultDialog && again.isAdded)
        assertNotSame(panel, again)
    }

    @Test
    fun xiaohongshuPageTextOpensItsPanelAndDownloadsTheVideo() {
        // Installs trust for the local server's certificate before anything connects.
        val ssl = selfSignedTls()
        val video = "video bytes".toByteArray()
        val server = LocalServer(mapOf("/v.mp4" to video, "/cover.jpg" to ByteArray(8), "/avatar.jpg" to ByteArray(8)), ssl)
        records(clear = true)
        val home = AppHost.launchHome()
        val link = "https://www.xiaohongshu.com/explore/9"
        val host = server.base.removePrefix("https:").replace("/", "\\u002F")
        val state = "{\"note\":{\"note\":{\"title\":\"Sea\",\"user\":{\"avatar\":\"https:$host\\u002Favatar.jpg\",\"nickname\":\"Ann\"}," +
            "\"video\":{\"media\":{\"stream\":{\"h264\":[{\"masterUrl\":\"http:$host\\u002Fv.mp4\",\"width\":720,\"height\":1280}]}}}}}}"
        PageHost.showPage(home, link, "<html><head><meta name=\"og:image\" content=\"${server.base}/cover.jpg\">" +
            "</head><body><script>window.__INITIAL_STATE__=$state</script></body></html>")
        AppHost.idle()
        val panel = home.supportFragmentManager.findFragmentByTag("CheckingResultPanelFragment")!!
        assertEquals("Ann", panel.requireView().findViewById<TextView>(R.id.author_name).text)
        assertEquals("Sea", panel.requireView().findViewById<TextView>(R.id.desc).text)
        waitFor { server.hits.containsAll(listOf("/cover.jpg", "/avatar.jpg")) }

        panel.requireView().findViewById<View>(R.id.card_thumb_pro).performClick()
        AppHost.idle()
        assertFalse(panel.isAdded)
        waitFor { records().isNotEmpty() }
        val record = records().single()
        // The state gave the video as http:, yet the record is expected to hold the https server
        // URL, together with the title as its name.
        assertEquals("${server.base}/v.mp4" to "Sea", record.downloadUrl to record.name)
        assertArrayEquals(video, File(record.localPath!!).readBytes())
        // After 31 more idle seconds, no analytics event starting with check_time_out may have
        // been logged, so a finished detection must not also time out.
        AppHost.idle(31)
        assertTrue(ShadowLog.getLogsForTag("Analytics").none { it.msg.startsWith("check_time_out") })
    }

    /** A TLS context for 127.0.0.1 whose certificate the app's HTTPS connections trust. */
    private fun selfSignedTls(): SSLContext {
        // The file is deleted at once, which leaves only a fresh path for keytool to create the
        // keystore in.
        val file = File.createTempFile("tls", ".p12").apply { delete() }
        val password = "secret".toCharArray()
        // keytool from the running JDK generates an RSA key pair and a self-signed certificate for
        // 127.0.0.1. The IP subject alternative name lets hostname checks pass for that address,
        // and waitFor blocks until the store is written.
        ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.path,
            "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, password) } }
        // The same store is both the server's key material and the clients' trust anchors, so the
        // self-signed certificate is accepted.
        return SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(store, password) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
            // The default socket factory applies to every later HttpsURLConnection in the JVM,
            // which is how the app's own connections come to trust the local server.
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
        }
    }

    /**
     * A bare sub-resource GET with no headers, shaped like what the WebView client receives for a
     * media or image load.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
