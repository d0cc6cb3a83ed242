/*
 * Stores two downloads with real files and opens SettingActivity to check the cache size, the rate
 * link, and clearing everything after confirmation.
 */
package mi.tiktokloader

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import bility.red.downloader.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.io.File
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun settingsShowSizeRateAndClearEverything() {
        DatabaseTest.resetDatabase()
        val folder = File(StorageHelper.getVideoSavePath(AppHost.app)).apply { mkdirs() }
        // The 1048576-byte video plus the 524288-byte image make 1572864 bytes, which is 1.5 MB at
        // 1024-based units with one decimal.
        val video = File(folder, "a.mp4").apply { writeBytes(ByteArray(1048576)) }
        File(folder, "b.jpg").writeBytes(ByteArray(524288))
        DownloadsListTest.insert(DownloadInfo(0, "a", "u", "", video.path, 1, 0, null, null))
        DownloadsListTest.insert(DownloadInfo(0, "b", "u", "", "", 2, 0, folder.path + "/b.jpg", null))
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val size = activity.findViewById<TextView>(R.id.tvCacheSize)
        assertEquals("1.5 MB", size.text.toString())

        // Rate opens the app's market page with the Play Store package set.
        activity.findViewById<android.view.View>(R.id.llRate).performClick()
        val store = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=" + AppHost.app.packageName), store.data)
        assertEquals("com.android.vending", store.`package`)

        // Clearing first shows a confirm dialog, and both records remain until the positive button
        // is pressed.
        activity.findViewById<android.view.View>(R.id.llClearCache).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(2, records().size)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The size updates later, to 0.0 MB, once the records and every file in the folder are
        // gone.
        waitFor { size.text.toString() == "0.0 MB" }
        assertEquals(0, records().size)
        assertEquals(0, folder.listFiles()!!.size)
    }
}
