/*
 * Drives VideoPlayActivity and GalleryActivity under Robolectric. The player takes its items from
 * the VideoDataHolder singleton and only a position from its intent, so open fills the holder
 * first and then builds the activity from the intent the host started. The same helper checks the
 * title, the cover, the toolbar tied to the controller, and the rule that only the current page
 * plays.
 */
package mi.tiktokloader

import android.app.Activity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import bility.red.downloader.R
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.ui.gallery.GalleryActivity
import mi.tiktokloader.ui.play.VideoDataHolder
import mi.tiktokloader.ui.play.VideoPagerAdapter
import mi.tiktokloader.ui.play.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerGalleryTest {

    /** A minute of A-law audio in a WAV file: media the player reads without a codec here. */
    private fun media(name: String) = File(AppHost.app.filesDir, "$name.mp4").apply {
        // 8000 samples a second for 60 seconds gives 480000 one-byte samples after a 44-byte
        // header. The RIFF size field, 36 + samples, is the file length minus its first 8 bytes.
        val samples = 8000 * 60
        writeBytes(ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(6).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples).array())
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Opens the player at [position], recreated once (a rotation) when [rotate]; it plays that page. */
    private fun open(names: List<String>, position: Int, rotate: Boolean = false): List<PlayerView> {
        VideoDataHolder.getInstance().replaceVideos(names.map { DownloadInfo(0, it, "u", "", media(it).path, 1, 0, null, null) })
        VideoPlayActivity.start(host(), position)
        // The intent that start() hands the host carries the position, so the built activity opens
        // on that page.
        val controller = Robolectric.buildActivity(VideoPlayActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).setup()
        if (rotate) controller.recreate()
        val adapter = controller.get().findViewById<ViewPager>(R.id.videoPager).adapter as VideoPagerAdapter
        assertEquals(names.size, adapter.count)
        // Each page is a fragment. requireView fails if its view was never created, so every page
        // must be laid out by now.
        val players = names.indices.map { adapter.getItem(it).requireView().findViewById<PlayerView>(R.id.playerView) }
        // Polls every 10 ms until the chosen page's player is actually playing. Other pages are
        // not waited for.
        waitFor(tickMs = 10) { players[position].player!!.isPlaying }
        return players
    }

    @Test
    fun playerShowsTheVideoItsNameAndTheToolbarWithTheController() {
        val playerView = open(listOf("clip"), 0).single()
        val page = playerView.parent as View
        val toolbar = (page.context as VideoPlayActivity).toolbar
        assertEquals("clip", toolbar.title)
        // Once playback runs the cover is hidden but keeps its drawable.
        assertEquals(GONE, page.findViewById<View>(R.id.cover).visibility)
        assertNotNull(page.findViewById<ImageView>(R.id.cover).drawable)
        // The toolbar follows the player controller, shown with it and hidden with it.
        playerView.showController()
        assertEquals(VISIBLE, toolbar.visibility)
        playerView.hideController()
        assertEquals(GONE, toolbar.visibility)
    }

    @Test
    fun pageChangePausesTheOldPageAndResumesTheNew() {
        // the list hands over one video; two in the holder give the player two pages
        for (rotate in listOf(false, true)) {
            val players = open(listOf("first", "second"), 1, rotate)
            val pager = players[0].rootView.findViewById<ViewPager>(R.id.videoPager)
            // Only the current page has playWhenReady set. Switching pages clears it on the old
            // page and sets it on the new one, and the second pass checks the same rule after
            // recreation.
            assertEquals(listOf(false, true), players.map { it.player!!.playWhenReady })
            pager.currentItem = 0
            assertEquals(listOf(true, false), players.map { it.player!!.playWhenReady })
            pager.currentItem = 1
            assertEquals(listOf(false, true), players.map { it.player!!.playWhenReady })
        }
    }

    @Test
    fun galleryPagesTheImagesFromTheChosenOne() {
        // The gallery gets every path and the index of the chosen one, and opens on that index.
        GalleryActivity.launch(host(), listOf("/a.jpg", "/b.jpg", "/c.jpg"), 1)
        val pager = AppHost.openNext()!!.findViewById<ViewPager>(R.id.gallery_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }
}
