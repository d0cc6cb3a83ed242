/*
 * Gathers what was parsed for each page link and decides when a link is ready for download.
 * saveVideoUrl and saveHtml each fetch or create the MediaResult for a link and add their part.
 * storeIfValid then promotes that record to currentItem and lets the caller's parseSuccess run.
 * The status listener hears true when currentItem first goes from null to set, and false on clear.
 * showPanel keeps at most one live CheckResultDialog, held through a weak reference.
 */
package mi.tiktokloader.loader.download

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import java.lang.ref.WeakReference

import mi.tiktokloader.loader.html.PageLoader
import mi.tiktokloader.ui.home.checkpanel.CheckResultDialog

import org.jsoup.Jsoup

class DataCenter private constructor() {
    var currentItem: MediaResult? = null
        private set
    /**
     * Keyed by page link; a record lasts until clear, so the video URL and the HTML for one link
     * can arrive in either order and still meet in the same record.
     */
    private val itemsByLink = mutableMapOf<String, MediaResult>()

    private var statusListener: ((Boolean) -> Unit)?=null

    fun setStatusListener(listener: (Boolean) -> Unit) {
        statusListener = listener
    }

    var panelRef: WeakReference<CheckResultDialog>? = null
        private set

    companion object {
        private var instance: DataCenter? = null

        fun getInstance(): DataCenter {
            if (instance == null) {
                synchronized(DataCenter::class) {
                    instance = DataCenter()
                }
            }
            return instance!!
        }
    }

    fun clear() {
        currentItem = null
        itemsByLink.clear()
        statusListener?.invoke(false)
    }
    fun saveVideoUrl(context: Context, link: String, videoUrl: String, parseSuccess:()->Unit) {
        var record = itemsByLink[link]
        if (record == null) {
            record = MediaResult()
        }
        record.touch(link)
        record.videoSet.add(videoUrl)
        itemsByLink[link] = record
        Log.d("DataCenter === ", "setVideoUrl  ")

        // Example: a first video URL with no HTML yet leaves name null, so this is false; a later
        // saveHtml for the same link sets name and then reports success.
        if (storeIfValid(context, record)) {
            parseSuccess()
        }

        println("====== setVideoUrl")
    }

    fun saveHtml(context:Context,link: String, html: String, parseSuccess:()->Unit) {
        // Inside this inline runCatching, return leaves saveHtml itself, and any exception from
        // Jsoup or PageLoader is dropped, so parseSuccess simply does not run.
        kotlin.runCatching {
            val doc = Jsoup.parse(html)
            val headText = runCatching { doc.select("head").text() }.getOrNull()
            if (headText.isNullOrEmpty()){
                return
            }
            var record = itemsByLink[link]
            if (record == null) {
                record = MediaResult()
            }
            record.touch(link)
            record.name = html
            Log.d("DataCenter === ", "setHtml")
            itemsByLink[link] = record
            PageLoader.parseHtml(record, link, doc)

            if (storeIfValid(context, record)) {
                parseSuccess()
            }
            println("====== setHtml")
        }
    }

    private fun storeIfValid(context: Context, record: MediaResult): Boolean {
        val hasContent = record.videoSet.isNotEmpty() || record.imageList.isNotEmpty()
        // A record counts only with a non-empty name and at least one video or image; every later
        // success replaces currentItem again.
        if (record.name.isNullOrEmpty().not() && hasContent) {
            if (currentItem == null) {
                statusListener?.invoke(true)
            }
            currentItem = record
            return true
        }
        return false
    }

    fun showPanel(context: Context) :Boolean {
        val activity = context as? AppCompatActivity ?: return false
        println("show dialog ===== ")
        val existing = panelRef?.get()
        // A new dialog is made only when none is held or the held one is detached; otherwise false
        // tells the caller nothing was shown.
        if (existing == null || existing.isDetached) {
            val dialog = CheckResultDialog()
            dialog.setOnDismissCallback {
                panelRef?.clear()
            }
            dialog.resetState()
            dialog.showSafely(activity.supportFragmentManager)
            panelRef = WeakReference(dialog)
            return true
        }
        return false
    }
}
