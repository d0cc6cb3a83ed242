/*
 * Receives start, progress, cancel, error and success events for one download, keyed by URL.
 */
package mi.tiktokloader.utils

interface DownloadCallback {
    fun onProgress(videoUrl: String?, progress: Int)

    fun onCancel(videoUrl: String)

    fun onStart(videoUrl: String?)

    fun onError(videoUrl: String?, msg: String)

    fun onSuccess(videoUrl: String?)
}
