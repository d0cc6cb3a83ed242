/*
 * Stores one download record that points at a real file in the video save folder, opens the home
 * screen and works the record's overflow menu. It shares the file through a chooser, saves a copy
 * to the album and deletes the record. Deleting removes the row at once, and the record and the
 * file go later.
 */
package mi.tiktokloader

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import bility.red.downloader.R
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.ui.download.downloaded.DownloadedListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RecordMenuTest {

    @Test
    fun recordMenuSharesSavesAndDeletes() {
        records(clear = true)
        val file = File(StorageHelper.getVideoSavePath(AppHost.app), "r.mp4")
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(100))
        val info = DownloadInfo().apply { name = "clip"; localPath = file.path }
        // The insert runs on its own thread, and join waits for it so that the record exists
        // before the home screen loads its list.
        thread { AppDataBase.getInstance().downloadInfoDao.insert(info).blockingGet() }.join()
        val home = AppHost.launchHome()
        val list = home.supportFragmentManager.fragments.filterIsInstance<DownloadedListFragment>().first()
        var more: View? = null
        // Idles the main looper on each poll until the list has bound the row and its more button
        // exists.
        waitFor { AppHost.idle(1); more = list.requireView().findViewById(R.id.more); more != null }
        // Opens the popup menu, picks the one item whose title matches the label and calls its
        // click listener directly.
        fun choose(label: Int) {
            more!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title == home.getString(label) }
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        }

        choose(R.string.item_share)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared as a content URI rather than a file path, and its last segment keeps
        // the file name.
        assertEquals(listOf("content", "r.mp4"), listOf(uri.scheme, uri.lastPathSegment))

        choose(R.string.item_save_album)
        waitFor { ShadowToast.showedToast(home.getString(R.string.save_success)) }
        // The album copy lands under Movies/VideoDownloader with the same name and the same bytes
        // as the source file.
        assertEquals(listOf(Triple("Movies/VideoDownloader", "r.mp4", file.readBytes().toList())), media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))

        choose(R.string.item_delete)
        // The row leaves the adapter at once while its record still exists. The record and the
        // file are removed after the looper runs.
        assertTrue(list.mAdapter.data.isEmpty())
        assertEquals(1, records().size)
        AppHost.idle(1)
        waitFor { !file.exists() && records().isEmpty() }
    }
}
