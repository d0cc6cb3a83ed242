/*
 * Gives every DownloadCallback method an empty body, so a subclass overrides only the events it
 * needs and ignores the rest.
 */
package mi.tiktokloader.utils

abstract class DownloadCallbackAdapter : DownloadCallback {

    override fun onProgress(videoUrl: String?, progress: Int) {

    }

    override fun onCancel(videoUrl: String) {
    }

    override fun onStart(videoUrl: String?) {
    }

    override fun onError(videoUrl: String?, msg: String) {
    }

    override fun onSuccess(videoUrl: String?) {
    }
}
