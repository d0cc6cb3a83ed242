/*
 * Tests the list of finished downloads against records written straight into the database. Each
 * test starts from an empty database, default remote settings and cleared preferences, then opens
 * DownloadedListActivity and waits for rows to load. The row helpers take a record index and add
 * one, because adapter position 0 holds a header, and records appear newest first. The tests cover
 * row labels and marks, the header banner, the empty view, opening a video or an album and marking
 * it read, and the rate prompt shown on return from a record until it is answered.
 */
package mi.tiktokloader

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import bility.red.downloader.R
import com.applovin.mediation.ads.MaxAdView
import com.roughike.bottombar.BottomBar
import java.io.File
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.ui.download.downloaded.DownloadedListActivity
import mi.tiktokloader.ui.gallery.GalleryActivity
import mi.tiktokloader.ui.play.VideoDataHolder
import mi.tiktokloader.ui.play.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadsListTest {

    /**
     * The "pref" preferences file, where the answered rate prompt is stored under sp_rate.
     */
    private val prefs get() = AppHost.app.getSharedPreferences("pref", 0)

    @Before
    fun setUp() {
        DatabaseTest.resetDatabase()
        remoteSettings()
        // commit rather than apply, so the clear is written before any activity reads it.
        prefs.edit().clear().commit()
    }

    private fun openList(): Pair<ActivityController<DownloadedListActivity>, RecyclerView> {
        val controller = Robolectric.buildActivity(DownloadedListActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        // More than one item means at least one record has loaded beside the header.
        waitFor { list.adapter!!.itemCount > 1 }
        return controller to list
    }

    private fun RecyclerView.row(record: Int, id: Int) =
        findViewHolderForAdapterPosition(record + 1)!!.itemView.findViewById<View>(id)

    private fun RecyclerView.click(record: Int) {
        // Idles a second first so the list has laid out and bound its rows before the click.
        AppHost.idle(1)
        findViewHolderForAdapterPosition(record + 1)!!.itemView.performClick()
    }

    private fun RecyclerView.text(record: Int, id: Int) = (row(record, id) as TextView).text.toString()

    @Test
    fun listShowsRecordsNewestFirstWithBannerOrEmptyView() {
        // Turns on the list's banner through remote settings.
        remoteSettings(ad = """{"downloaded_list_banner_on":1}""")
        // 1,572,864 bytes is 1.5 × 1,048,576, shown as "1.50M".
        val video = File(AppHost.app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(1572864)) }
        insert(DownloadInfo(0, "clip", "u", "/c1.jpg", video.path, 1, 0, null, null))
        // An image record with three comma-separated paths shows "x3" in place of a file size.
        insert(DownloadInfo(0, "album", "u", "/c2.jpg", "", 2, 1, "/a.jpg,/b.jpg,/c.jpg", null))
        val (controller, list) = openList()
        assertEquals(listOf("album", "x3", "clip", "1.50M"),
            listOf(list.text(0, R.id.path), list.text(0, R.id.file_size), list.text(1, R.id.path), list.text(1, R.id.file_size)))
        val marks = listOf(R.id.iv_img_tag, R.id.iv_video_tag, R.id.iv_new_mark)
        // The album row shows the image tag, hides the video tag and has no new mark, since its
        // read flag is 1; the clip row carries the new mark.
        assertEquals(listOf(VISIBLE, INVISIBLE, GONE), marks.map { list.row(0, it).visibility })
        assertEquals(listOf(INVISIBLE, VISIBLE, VISIBLE), marks.map { list.row(1, it).visibility })
        assertNotNull((list.row(1, R.id.cover) as ImageView).drawable)
        val header = (list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(0) as ViewGroup
        // The banner ad view is the header's last child.
        assertTrue(header.getChildAt(header.childCount - 1) is MaxAdView)
        assertEquals(GONE, controller.get().findViewById<View>(R.id.emptyView).visibility)
        // A record added while the list is open appears at the top, and the header still holds
        // only one banner.
        insert(DownloadInfo(0, "new", "u", "/c3.jpg", "", 3, 0, "/d.jpg", null))
        waitFor { list.adapter!!.itemCount == 4 }
        AppHost.idle(1)
        assertEquals("new", list.text(0, R.id.path))
        assertEquals(1, (0 until header.childCount).count { header.getChildAt(it) is MaxAdView })

        // With the database emptied, the home screen's downloads tab must show its empty view.
        DatabaseTest.resetDatabase()
        val home = AppHost.launchHome()
        home.findViewById<BottomBar>(R.id.tabBar).selectTabAtPosition(1)
        AppHost.idle(1)
        val page = home.supportFragmentManager.fragments[1].requireView()
        assertTrue(page.isShown)
        waitFor { page.findViewById<View>(R.id.emptyView).visibility == VISIBLE }
    }

    @Test
    fun openingARecordShowsItAndMarksItRead() {
        // This record's file doesn't exist; clicking it gives a toast and starts nothing.
        insert(DownloadInfo(0, "gone", "u", "", "/missing.mp4", 1, 0, null, null))
        val video = File(AppHost.app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(10)) }
        insert(DownloadInfo(0, "clip", "u", "", video.path, 2, 0, null, null))
        insert(DownloadInfo(0, "album", "u", "", "", 3, 0, "/a.jpg,/b.jpg", null))
        val (_, list) = openList()
        val started = shadowOf(AppHost.app)
        list.click(2)
        assertEquals("file not exist", ShadowToast.getTextOfLatestToast())
        assertNull(started.nextStartedActivity)
        list.click(1)
        val player = started.nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, player.component!!.className)
        // The holder contains only "clip", not the record whose file is missing, and the player
        // receives the clicked video's position.
        assertEquals(listOf("clip"), VideoDataHolder.getInstance().videos.map { it.name })
        assertEquals(0, player.getIntExtra("param_position", -1))
        list.click(0)
        val gallery = started.nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // An album opens the gallery with its comma-separated paths split into a list.
        assertEquals(listOf("/a.jpg", "/b.jpg"), gallery.getStringArrayListExtra("param_pics"))
        // records() lists newest first: the album and the clip are marked read, while the
        // missing-file record stays unread.
        waitFor { records().map { it.read } == listOf(1, 1, 0) }
        AppHost.idle(1)
        assertEquals(listOf(GONE, GONE, VISIBLE), (0..2).map { list.row(it, R.id.iv_new_mark).visibility })
    }

    @Test
    fun rateIsAskedOnReturnFromARecordUntilAnswered() {
        insert(DownloadInfo(0, "album", "u", "", "", 2, 0, "/a.jpg", null))
        // Runs the prompt twice, once answered yes and once no; either answer stores sp_rate.
        for (answer in listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE)) {
            prefs.edit().clear().commit()
            val (controller, list) = openList()
            val shown = ShadowDialog.getShownDialogs().size
            // A pause and resume without opening a record shows no prompt.
            controller.pause().resume()
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
            list.click(0)
            // Drops the activity the click started, so the next started activity checked below is
            // the store intent.
            shadowOf(AppHost.app).clearNextStartedActivities()
            controller.pause().resume()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
            dialog.getButton(answer).performClick()
            AppHost.idle()
            assertTrue(prefs.getBoolean("sp_rate", false))
            if (answer == BUTTON_POSITIVE) {
                // A yes opens the app's own store page in the store app's package.
                val store = shadowOf(AppHost.app).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, store.action)
                assertEquals(Uri.parse("market://details?id=" + AppHost.app.packageName), store.data)
                assertEquals("com.android.vending", store.`package`)
            }
        }
        // Once the prompt has been answered, returning from a record shows no new dialog.
        val (controller, list) = openList()
        val shown = ShadowDialog.getShownDialogs().size
        list.click(0)
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    companion object {
        /**
         * Inserts through the test database's dao and blocks on the returned future for the new
         * row id.
         */
        fun insert(info: DownloadInfo): Long = DatabaseTest.run { dao.insert(info).get() }
    }
}
