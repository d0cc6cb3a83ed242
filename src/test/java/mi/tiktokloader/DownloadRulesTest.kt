/*
 * Checks rules of the download layer against a local HTTP server: how responses map to callback
 * calls, how DownloadManager refuses a second download of the same video URL, and how MediaSaver
 * picks MIME types, folders and dates for media store entries. JUnit makes a new instance for each
 * test, so each test that touches the lazy server starts its own and stops it at its end. Media
 * store writes are read back from Robolectric's record of content resolver inserts.
 */
package mi.tiktokloader

import android.provider.MediaStore
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.utils.DownloadCallbackAdapter
import mi.tiktokloader.utils.DownloadUtils
import mi.tiktokloader.utils.MediaSaver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Returns, in order, the ContentValues of every insert made through the app's content resolver for
 * the given uri, as Robolectric recorded them.
 */
fun inserts(uri: android.net.Uri) =
    shadowOf(AppHost.app.contentResolver).insertStatements.filter { it.uri == uri }.map { it.contentValues }

@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {

    private val server by lazy {
        // Answers 404 for /missing and for a resumed /drop.mp4 (a request with a Range header).
        // Every other path streams 200,000 bytes slowly through sendVideo, so a download stays
        // running long enough to be cancelled or paused.
        serve { ex ->
            // /drop.mp4 fails once it is resumed
            if (ex.requestURI.path == "/missing" || ex.requestURI.path == "/drop.mp4" && ex.requestHeaders.containsKey("Range")) ex.sendResponseHeaders(404, -1)
            else ex.sendVideo(ByteArray(200_000))
        }
    }

    @Test
    fun statusCodesReachTheCallbackAsTheAppMapsThem() {
        // Each callback appends "kind url", so the whole order of calls can be compared at the
        // end.
        val calls = mutableListOf<String>()
        val callback = object : DownloadCallbackAdapter() {
            override fun onStart(videoUrl: String?) { calls.add("start $videoUrl") }
            override fun onCancel(videoUrl: String) { calls.add("cancel $videoUrl") }
            override fun onError(videoUrl: String?, msg: String) { calls.add("error $videoUrl") }
            override fun onSuccess(videoUrl: String?) { calls.add("success $videoUrl") }
        }
        // Starts a bean whose page and video URL are the same server path, and returns that URL
        // for matching against the calls.
        fun start(name: String) = "${server.base}/$name".also { DownloadUtils.downloadVideo(TikTokBean(0, it, "", it, ""), callback) }
        // A 404 goes straight to onError with no onStart before it, so it is the only call after
        // the first wait.
        val missing = start("missing")
        waitFor { calls.size == 1 }
        val cancelled = start("c.mp4")
        waitFor { calls.size == 2 }
        DownloadUtils.cancelDownload(cancelled)
        waitFor { calls.size == 3 }
        val paused = start("p.mp4")
        waitFor { calls.size == 4 }
        // Pausing and then resuming gives a second onStart. The resumed ranged request receives
        // the rest at once and ends in success, for six calls in all.
        DownloadUtils.pauseDownload(paused)
        DownloadUtils.resumeDownload(paused)
        waitFor { calls.size == 6 }
        server.stop(0)
        assertEquals(listOf("error $missing", "start $cancelled", "cancel $cancelled", "start $paused", "start $paused", "success $paused"), calls)
    }

    @Test
    fun repeatGuardKeysVideosByTheirUrl() {
        // tasks is shared across tests, so it is emptied before counting.
        DownloadManager.tasks.clear()
        val page = "${server.base}/page"
        val first = "${server.base}/1.mp4"
        val second = "${server.base}/2.mp4"
        DownloadManager.downloadVideo(TikTokBean(0, page, "", first, ""))
        waitFor { DownloadManager.tasks.size == 1 }
        // Same page with a different video URL is allowed, giving a second task and no toast.
        DownloadManager.downloadVideo(TikTokBean(0, page, "", second, ""))
        waitFor { DownloadManager.tasks.size == 2 }
        assertFalse(ShadowToast.showedToast("downloading"))
        // A different page with a video URL that is already downloading is refused with the
        // "downloading" toast, so the guard keys on the video URL and not the page.
        DownloadManager.downloadVideo(TikTokBean(0, "${server.base}/other", "", first, ""))
        assertTrue(ShadowToast.showedToast("downloading"))
        DownloadUtils.cancelDownload(first)
        DownloadUtils.cancelDownload(second)
        waitFor { DownloadManager.tasks.isEmpty() }
        // one that fails after it started leaves the list, so it can be started again
        val drop = "${server.base}/drop.mp4"
        // drop.mp4 starts normally, and its resumed Range request gets a 404.
        DownloadManager.downloadVideo(TikTokBean(0, page, "", drop, ""))
        waitFor { DownloadManager.tasks.size == 1 }
        DownloadUtils.pauseDownload(drop)
        DownloadUtils.resumeDownload(drop)
        waitFor { DownloadManager.tasks.isEmpty() }
        server.stop(0)
    }

    @Test
    fun mediaSaverTypesAndFolders() {
        val app = AppHost.app
        fun file(name: String) = File(app.cacheDir, name).apply { writeBytes(ByteArray(1)) }.path
        // A time in milliseconds; the expected stored value, 1_700_000_000, drops the trailing
        // 123.
        val time = 1_700_000_000_123L
        // Extensions come in mixed case; .PNG is expected as image/png and .webp as image/jpeg.
        listOf("a.PNG", "b.gif", "c.jpeg", "d.webp").forEach { MediaSaver.saveImage(app, file(it), time) }
        // .3GP is expected as video/3gpp and .mkv as video/mp4.
        listOf("x.3GP", "y.mp4", "z.mkv").forEach { MediaSaver.saveVideo(app, file(it), time, 0) }
        // The source files don't exist, and the expected lists stay at four images and three
        // videos, so no insert is made for them.
        MediaSaver.saveImage(app, File(app.cacheDir, "gone.png").path, 0)
        MediaSaver.saveVideo(app, File(app.cacheDir, "gone.mp4").path, 0, 0)
        val images = inserts(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val videos = inserts(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        assertEquals(listOf("image/png", "image/gif", "image/jpeg", "image/jpeg"), images.map { it.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        assertEquals(listOf("video/3gpp", "video/mp4", "video/mp4"), videos.map { it.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        // Images are inserted with no relative path, while every video goes under
        // Movies/VideoDownloader.
        assertEquals(listOf(null, null, null, null), images.map { it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) })
        assertEquals(List(3) { "Movies/VideoDownloader" }, videos.map { it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) })
        // the media store's dates are in seconds
        assertEquals(List(11) { 1_700_000_000L }, (images + videos).map { it.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) } +
            images.map { it.getAsLong(MediaStore.MediaColumns.DATE_ADDED) })
    }
}
