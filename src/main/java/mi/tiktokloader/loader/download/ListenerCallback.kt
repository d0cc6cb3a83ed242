/*
 * Feeds one video download from DownloadUtils into DownloadManager. It registers the task under
 * its video URL on start, updates progress, and removes it on cancel, success or error. Start and
 * success are also forwarded to every registered DownloadCallback.
 */
package mi.tiktokloader.loader.download

import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.event.DownloadStartEvent
import mi.tiktokloader.utils.DownloadCallback
import mi.tiktokloader.utils.EventBusInstance

class ListenerCallback(
    private val url: String, private val task: TikTokBean
) : DownloadCallback {

    override fun onProgress(requestId: String?, currentProgress: Int) {
        DownloadManager.tasks[url]?.apply {
            this.progress = currentProgress
        }
        DownloadManager.notifyListeners()
    }

    /**
     * The url parameter shadows the field, so removal uses the key the caller passes.
     */
    override fun onCancel(url: String) {
        DownloadManager.tasks.remove(url)
        DownloadManager.notifyListeners()
    }

    override fun onStart(link: String?) {
        DownloadManager.tasks[url] = task
        DownloadManager.notifyListeners()
        EventBusInstance.instance.post(DownloadStartEvent())
        DownloadManager.callbacks.forEach {
            it.onStart(link)
        }
    }

    override fun onSuccess(requestId: String?) {
        // Removal uses requestId rather than the field url, so the task leaves the map only when
        // the two match.
        DownloadManager.tasks.remove(requestId)
        DownloadManager.notifyListeners()
        DownloadManager.saveDownload(task)
        DownloadManager.callbacks.forEach {
            it.onSuccess(requestId)
        }
    }

    override fun onError(requestId: String?, msg: String) {
        // A failed download leaves the list, so that it can be started again.
        DownloadManager.tasks.remove(url)
        DownloadManager.notifyListeners()
    }

}
