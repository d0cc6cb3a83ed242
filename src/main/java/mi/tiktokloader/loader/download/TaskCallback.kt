/*
 * Feeds one image download from ImageDownloader into DownloadManager, keyed by the bean's link. It
 * adds the task on start, updates progress, and removes it on success or error, saving it on
 * success.
 */
package mi.tiktokloader.loader.download

import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.event.DownloadStartEvent
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.ImageDownloader

class TaskCallback(
    private val url: String,
    private val task: TikTokBean,
) : ImageDownloader.DownloadProgressListener {

    override fun onProgress(currentProgress: Float) {
        DownloadManager.tasks[url]?.apply {
            // Fractional progress is truncated, so 42.9 becomes 42.
            this.progress = currentProgress.toInt()
        }
        DownloadManager.notifyListeners()
    }

    override fun onStart() {
        DownloadManager.tasks[url] = task
        DownloadManager.notifyListeners()
        EventBusInstance.instance.post(DownloadStartEvent())
        // Global callbacks hear start and success only; an error is not forwarded to them.
        DownloadManager.callbacks.forEach {
            it.onStart(url)
        }
    }

    override fun onSuccess() {
        DownloadManager.tasks.remove(url)
        DownloadManager.notifyListeners()
        DownloadManager.saveDownload(task)
        DownloadManager.callbacks.forEach {
            it.onSuccess(url)
        }
    }

    override fun onError() {
        // A failed download leaves the list, so that it can be started again.
        DownloadManager.tasks.remove(url)
        DownloadManager.notifyListeners()
    }

}
