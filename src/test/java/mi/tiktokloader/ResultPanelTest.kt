package mi.tiktokloader

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bility.red.downloader.R
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import mi.tiktokloader.PageHost.reset
import mi.tiktokloader.PageHost.showPage
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.fetcher.WebViewChecker
import mi.tiktokloader.ui.home.checkpanel.CheckResultDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.Collections
import javax.net.ssl.SSLContext

/** A local HTTP(S) server for the given paths; [hits] records the paths asked for. */
class LocalServer(files: Map<String, ByteArray>, ssl: SSLContext? = null) {
    /**
     * Synchronized because the handler adds paths on server threads while the test reads them.
     */
    val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 makes the system pick a free port, and base is built from the port actually bound.
     */
    private val server = (if (ssl == null) HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    else HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(ssl) }).apply {
        createContext("/") { ex ->
            hits.add(ex.requestURI.path)
            val body = files[ex.requestURI.path]
            // A path with no file gets 404, and the length -1 tells HttpServer that no body
            // follows.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    /**
     * base is the scheme, host and bound port, so a served path is reached as base followed by
     * that path.
     */
    val base = (if (ssl == null) "http" else "https") + "://127.0.0.1:${server.address.port}"
}

/** The host's part for the detection tests: the page engine. */
object PageHost {
    /** Clears the data center's record and panel, as a new process starts with none. */
    fun reset() = DataCenter.getInstance().run { clear(); panelRef?.clear() }

    /** Submits [link] in the home screen's search bar and plays the page engine: start, then the page's HTML. */
    fun showPage(home: HomeActivity, link: String, html: String) {
        // Sets the link and fires the keyboard's search action, the same way a user submits from
        // the bar.
        home.findViewById<EditText>(R.id.searchInput).apply { setText(link) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle()
        val web = home.findViewById<WebView>(R.id.webview)
        // onPageStarted comes before showSource, the same order as a real page load.
        shadowOf(web).webViewClient.onPageStarted(web, link, null)
        AppHost.idle()
        (shadowOf(web).getJavascriptInterface("java_obj") as WebViewChecker.InJavaScriptLocalObj).showSource(link, html)
    }
}

@RunWith(RobolectricTestRunner::class)
class ResultPanelTest {

    private fun panel(home: HomeActivity) =
        home.supportFragmentManager.findFragmentByTag("CheckResultDialog") as CheckResultDialog?

    @Test
    fun videoRowsShowThePlayersFormatAndTheCheckedOneDownloads() {
        val vp9 = "video/x-vnd.on2.vp9"
        // Registers a VP9 decoder for 1920x1080 so the player can take the VP9 track of the served
        // files.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.vp9.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(vp9, 1920, 1080))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        // One clip runs 65000 ms and the other 9000 ms, which gives the two duration texts checked
        // below.
        val server = LocalServer(mapOf("/a.mp4" to mp4(320, 240, 65_000), "/b.mp4" to mp4(640, 360, 9_000)))
        reset()
        records(clear = true)
        val home = AppHost.launchHome()
        home.findViewById<View>(R.id.accountIcon).performClick()
        // Tapping the account icon with nothing detected shows the empty view. The panel is closed
        // before the real pages come in.
        waitFor { panel(home)?.view?.findViewById<View>(R.id.empty_view_container)?.visibility == View.VISIBLE }
        panel(home)!!.dismiss()

        // a video that can't be loaded never gets ready: its player is released with the panel
        fun playbackThreads() = Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" }.toSet()
        val before = playbackThreads()
        showPage(home, "https://www.example.com/p/0", "<head><title>Gone</title></head><body><video src=\"${server.base}/gone.mp4\"></video></body>")
        AppHost.idle(1)
        waitFor { panel(home)?.view?.findViewById<LinearLayout>(R.id.item_container)?.childCount == 1 }
        // The playback threads that were not there before belong to this panel's player. It stays
        // unprepared because the path gets 404.
        val player = playbackThreads() - before
        assertEquals(1, player.size)
        panel(home)!!.dismiss()
        // Dismissing the panel releases the player, so its playback thread ends even though it
        // never became ready.
        waitFor { player.none { it.isAlive } }

        showPage(home, "https://www.example.com/p/1", "<head><title>Two clips</title></head><body>" +
            "<video src=\"${server.base}/a.mp4\"></video><video><source src=\"${server.base}/b.mp4\"></video></body>")
        AppHost.idle(1)
        val view = panel(home)!!.requireView()
        val rows = view.findViewById<LinearLayout>(R.id.item_container)
        // Rows fill in as each player prepares, so the test waits until the second row has a
        // duration.
        waitFor(tickMs = 10) { rows.childCount == 2 && rows.getChildAt(1).findViewById<TextView>(R.id.duration).text.isNotEmpty() }
        assertEquals("Two clips", view.findViewById<TextView>(R.id.title).text)
        fun row(i: Int, id: Int) = rows.getChildAt(i).findViewById<TextView>(id)
        assertEquals("320*240", row(0, R.id.resolution).text)
        // 65000 ms shows as 1 minute 5 seconds and 9000 ms as 9 seconds, with no minute part.
        assertEquals("1分钟5秒", row(0, R.id.duration).text)
        assertEquals("640*360", row(1, R.id.resolution).text)
        assertEquals("9秒", row(1, R.id.duration).text)
        // The first row starts checked. Tapping another row moves the check, so only one row is
        // checked at a time.
        assertTrue((row(0, R.id.radio_button) as RadioButton).isChecked)
        rows.getChildAt(1).performClick()
        assertFalse((row(0, R.id.radio_button) as RadioButton).isChecked)
        assertTrue((row(1, R.id.radio_button) as RadioButton).isChecked)

        // The download button closes the panel and stores a record for the checked row's URL,
        // b.mp4, not the first row's.
        view.findViewById<View>(R.id.video_quality_high).performClick()
        AppHost.idle()
        assertEquals(null, panel(home))
        waitFor { records().isNotEmpty() }
        assertEquals(listOf("${server.base}/b.mp4"), records().map { it.downloadUrl })
    }

    @Test
    fun imageGridTogglesByTapAndDownloadsTheSelectedImages() {
        val images = (1..3).map { "/$it.jpg" to "image $it".toByteArray() }.toMap()
        val server = LocalServer(images)
        // Type 68 with three images of one URL each. Key "1" holds an empty object before key
        // "28", which holds the post.
        val detail = JSONObject().put("awemeType", 68).put("images",
            JSONArray(images.keys.map { JSONObject().put("urlList", JSONArray().put(server.base + it)) }))
        val render = JSONObject().put("1", JSONObject()).put("28", JSONObject().put("awemeId", "7").put("aweme", JSONObject().put("detail", detail)))
        reset()
        records(clear = true)
        val home = AppHost.launchHome()
        showPage(home, "https://www.douyin.com/note/7", "<head><title>Album</title></head><body>" +
            "<script id=\"RENDER_DATA\" type=\"application/json\">${URLEncoder.encode(render.toString(), "utf-8")}</script></body>")
        AppHost.idle(1)
        val view = panel(home)!!.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { grid.childCount == 3 }
        // An image post shows a grid of three cells and one row in the item container.
        assertEquals(1, view.findViewById<LinearLayout>(R.id.item_container).childCount)
        // Every cell starts selected. Tapping cell 1 clears it and leaves cell 2 active, so only
        // images 1 and 3 download.
        grid.getChildAt(1).performClick()
        AppHost.idle()
        assertFalse(grid.getChildAt(1).findViewById<View>(R.id.check_box).isActivated)
        assertTrue(grid.getChildAt(2).findViewById<View>(R.id.check_box).isActivated)

        view.findViewById<View>(R.id.video_quality_high).performClick()
        AppHost.idle()
        assertEquals(null, panel(home))
        waitFor { records().isNotEmpty() }
        // imgPaths joins the local paths with commas, and reading each file back checks both the
        // content and the order.
        val saved = records().single().imgPaths!!.split(",").map { File(it).readText() }
        assertEquals(listOf("image 1", "image 3"), saved)
    }

    /** An MP4 file with one VP9 video track of the given size and length, as a page would serve. */
    private fun mp4(width: Int, height: Int, durationMs: Int): ByteArray {
        // The file is a ftyp box, a moov box, and an mdat box that holds one 16-byte sample.
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isom".toByteArray())
        val sample = ByteArray(16) { 1 }
        // Every int field has a fixed width, so the size of moov does not depend on the chunk
        // offset it holds.
        fun moov(offset: Int) = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000), ByteArray(76)),
            box("trak",
                box("tkhd", ints(3, 0, 0, 1, 0, durationMs), ByteArray(52), ints(width shl 16, height shl 16)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 1000, durationMs, 0)),
                    box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                    box("minf", box("stbl",
                        box("stsd", ints(0, 1), box("vp09", ByteArray(6), byteArrayOf(0, 1), ByteArray(16),
                            ByteBuffer.allocate(4).putShort(width.toShort()).putShort(height.toShort()).array(),
                            ByteArray(50), box("vpcC", ints(0x01000000), byteArrayOf(0, 10, 0x80.toByte(), 1, 1, 1, 0, 0)))),
                        box("stts", ints(0, 1, 1, durationMs)),
                        box("stsc", ints(0, 1, 1, 1, 1)),
                        box("stsz", ints(0, sample.size, 1)),
                        box("stco", ints(0, 1, offset)))))))
        // The sample starts after ftyp, after moov, and after the 8-byte header of mdat. A
        // throwaway moov(0) gives the moov size used in that sum.
        val offset = ftyp.size + moov(0).size + 8
        return ftyp + moov(offset) + box("mdat", sample)
    }

    /**
     * Joins the parts into one body and writes a 4-byte size that counts the 8-byte header, then
     * the 4-byte type, then the body.
     */
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    /**
     * ByteBuffer writes big-endian by default, which is the byte order of MP4 boxes.
     */
    private fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()
}
