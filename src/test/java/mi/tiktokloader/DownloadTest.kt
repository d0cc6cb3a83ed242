/*
 * Follows a video download and an image download through DownloadManager against local HTTP
 * servers, checking the UI while they run and what ends up saved. The video test watches progress
 * in the downloads list and pauses and resumes from the row button. It expects the resumed request
 * to carry a Range header so the file is completed from where it stopped, then compares the file,
 * the download record and the media store entry. The image test fetches each image, saves one
 * record listing all paths, and checks the progress steps. sendVideo also backs the server in
 * DownloadRulesTest.
 */
package mi.tiktokloader

import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import bility.red.downloader.R
import com.roughike.bottombar.BottomBar
import com.sun.net.httpserver.HttpExchange
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.ui.download.downloaded.DownloadedListFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Sends a ranged request the rest at once, any other request all of the data slowly. */
fun HttpExchange.sendVideo(data: ByteArray) {
    // A header such as "bytes=1234-" gives 1234; only this open-ended form is expected.
    val from = requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt()
    if (from != null) {
        // Replies 206 with the remaining length, so 200,000 bytes from offset 1234 sends 198,766.
        sendResponseHeaders(206, (data.size - from).toLong())
        responseBody.write(data, from, data.size - from)
    } else {
        sendResponseHeaders(200, data.size.toLong())
        // Sends 1,000-byte chunks with 50 ms pauses, so 200,000 bytes take about ten seconds,
        // which leaves time to see progress and to pause.
        for (i in data.indices step 1000) {
            responseBody.write(data, i, minOf(1000, data.size - i))
            responseBody.flush()
            Thread.sleep(50)
        }
    }
}

/** The media store's entries under the uri: folder, name and the bytes copied in. */
fun media(uri: Uri) = AppHost.app.contentResolver.query(uri, arrayOf("relative_path", "_display_name", "_data"), null, null, null)!!.use { c ->
    generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getString(1), File(c.getString(2)).takeIf { it.exists() }?.readBytes()?.toList()) else null }.toList()
}

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun videoDownloadShowsProgressPausesResumesAndSaves() {
        records(clear = true)
        DownloadManager.tasks.clear()
        // Each byte follows its index, so any wrong offset after the resume shows up in the byte
        // comparison.
        val data = ByteArray(200_000) { it.toByte() }
        val requests = AtomicInteger()
        var ranged = false
        // requests counts requests and ranged notes whether any asked for a range; both are set on
        // the server thread and read after the waits.
        val server = serve { ex ->
            requests.incrementAndGet()
            ranged = ranged || ex.requestHeaders.containsKey("Range")
            ex.sendVideo(data)
        }
        val home = AppHost.launchHome()
        // The tab's second child is taken as the badge that counts running downloads.
        val badge = home.findViewById<BottomBar>(R.id.tabBar).getTabAtPosition(1).getChildAt(1) as TextView?
        val bean = TikTokBean(0, "${server.base}/page", "clip", "${server.base}/v.mp4", "")
        DownloadManager.downloadVideo(bean)
        val list = home.supportFragmentManager.fragments.filterIsInstance<DownloadedListFragment>().first().requireView()
        var button: ImageView? = null
        // Idles a second each round so the list rebinds. It waits until progress is above zero and
        // the row's bar shows the same value.
        waitFor {
            AppHost.idle(1)
            button = list.findViewById(R.id.download_state)
            bean.progress > 0 && list.findViewById<ProgressBar>(R.id.progress_bar)?.progress == bean.progress
        }
        assertEquals("1", badge!!.text)
        // Starting a download moves the pager to the downloads page.
        assertEquals(1, home.findViewById<ViewPager>(R.id.pager).currentItem)

        // A copy has the same video URL, so it is refused with the toast.
        DownloadManager.downloadVideo(bean.copy())
        assertTrue(ShadowToast.showedToast("downloading"))
        // The row button pauses, setting downloadState to 1. After a second of idle, the rebound
        // button resumes and sets it back to 0.
        button!!.performClick()
        assertEquals(1, bean.downloadState)
        AppHost.idle(1)
        list.findViewById<ImageView>(R.id.download_state).performClick()
        assertEquals(0, bean.downloadState)

        val entry = Triple("Movies/VideoDownloader", File(bean.filePath).name, data.toList())
        // Waits until a record exists and the media store holds exactly this file under
        // Movies/VideoDownloader with all its bytes.
        waitFor { records().isNotEmpty() && media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) == listOf(entry) }
        server.stop(0)
        val finished = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Adapter position 1 is the first finished record, since position 0 is the list's header.
        waitFor { finished.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.path)?.text == "clip" }
        val record = records().single()
        assertEquals(bean.videoUrl, record.downloadUrl)
        assertEquals("clip", record.name)
        assertEquals(bean.filePath, record.localPath)
        assertArrayEquals(data, File(bean.filePath).readBytes())
        assertTrue(ranged)
        // Two requests: the full one cut short by the pause, and the ranged resume.
        assertEquals(2, requests.get())
        assertTrue(ShadowToast.showedToast(home.getString(R.string.download_success)))
        // The badge returns to "0" once nothing is running.
        assertEquals("0", badge.text)
    }

    @Test
    fun imageDownloadSavesEachImageAndOneRecord() {
        records(clear = true)
        DownloadManager.tasks.clear()
        // Each path returns its own fixed bytes in a single write.
        val images = mapOf("/a.jpg" to ByteArray(3000) { 1 }, "/b.jpg" to ByteArray(2000) { 2 })
        val server = serve { ex ->
            val body = images.getValue(ex.requestURI.path)
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.write(body)
        }
        val bean = TikTokBean(0, "${server.base}/note", "pics", "", "", imgList = images.keys.map { server.base + it })
        val progress = mutableListOf<Int>()
        // Collects the progress of this bean only, matched by identity among the tasks
        // DownloadManager reports.
        DownloadManager.addListener { it.find { t -> t === bean }?.let { t -> progress.add(t.progress) } }
        DownloadManager.download(bean)
        // The copy is refused because the same images are already downloading.
        DownloadManager.download(bean.copy())
        assertTrue(ShadowToast.showedToast("downloading"))

        waitFor { records().isNotEmpty() }
        server.stop(0)
        // One record holds every image path joined by commas.
        val paths = records().single().imgPaths!!.split(",")
        assertEquals(images.values.map { it.toList() }, paths.map { File(it).readBytes().toList() })
        // Images are saved in the same folder that StorageHelper gives for videos.
        paths.forEach { assertEquals(StorageHelper.getVideoSavePath(AppHost.app), File(it).parent) }
        // Each image also gets a media store entry under "Pictures/".
        assertEquals(paths.map { Triple("Pictures/", File(it).name, File(it).readBytes().toList()) },
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        // With two images, progress steps 0, 50, 100: one step per finished image.
        assertEquals(listOf(0, 50, 100), progress.distinct())
        // an image that can't be fetched ends its download, which leaves the list
        DownloadManager.download(TikTokBean(0, "${server.base}/gone", "", "", "", imgList = listOf("${server.base}/gone.jpg")))
        waitFor { DownloadManager.tasks.isEmpty() }
    }
}
