/*
 * Starts, pauses, resumes and cancels video downloads through the download library, keyed by the
 * video URL. downloadVideo picks a target file, stores its name and path back into the bean,
 * enqueues the task and turns the library's status, start and progress callbacks into
 * DownloadCallback calls. Every listener call is posted to the main looper through one shared
 * Handler, so callers may touch views from it.
 */
package mi.tiktokloader.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import bility.red.downloader.R
import com.download.library.DownloadImpl
import com.download.library.DownloadListenerAdapter
import com.download.library.Extra
import java.io.File
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.StorageHelper
import mi.tiktokloader.bean.TikTokBean

object DownloadUtils {

    /**
     * Bound to the main looper when the object is first used, so posted blocks run on the UI
     * thread whatever thread the library calls back on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun postToMain(block: () -> Unit) {
        mainHandler.post { block() }
    }

    fun pauseDownload(url: String) {
        DownloadImpl.getInstance(BaseApplication.instance).pause(url)
    }

    fun resumeDownload(url: String) {
        DownloadImpl.getInstance(BaseApplication.instance).resume(url)
    }



    fun cancelDownload(url: String) {
        DownloadImpl.getInstance(BaseApplication.instance).cancel(url)
    }

    fun downloadVideo(tikTokBean: TikTokBean, downloadListener: DownloadCallback) {
        val videoUrl = tikTokBean.videoUrl
        // A null or empty URL ends the call with no callback at all, so the listener never hears
        // about it.
        if (videoUrl.isNullOrEmpty()) return

        val dir = StorageHelper.getVideoSavePath(BaseApplication.instance)
        // An existing path is reused; otherwise a name from the current epoch milliseconds plus
        // .mp4 is made and written back to fileName and filePath, so a later call for the same
        // bean targets the same file.
        val filePath = tikTokBean.filePath.ifEmpty {
            val fileName = "${System.currentTimeMillis()}.mp4"
            tikTokBean.fileName = fileName
            File(dir, fileName).absolutePath.also { tikTokBean.filePath = it }
        }

        val task = DownloadImpl.getInstance(BaseApplication.instance)
            .with(videoUrl)
        task.target(File(filePath))
        task.enqueue(object : DownloadListenerAdapter() {
            override fun onDownloadStatusChanged(extra: Extra?, code: Int) {
                super.onDownloadStatusChanged(extra, code)
                // Only these codes reach the listener. A cancel (1006) maps to onCancel; a pause
                // (1004) keeps the task so that it can be resumed, and notifies nothing.
                when (code) {
                    1006 -> postToMain {
                        downloadListener.onCancel(videoUrl)
                    }
                    1007 -> postToMain {
                        downloadListener.onError(videoUrl, "net error")
                    }
                    1005 -> {
                        // Success notifies the listener first and then shows the download-success
                        // toast, both on the main thread.
                        postToMain {
                            downloadListener.onSuccess(videoUrl)
                            // 视频下载完成
                            UiUtils.showToast(BaseApplication.instance.getString(R.string.download_success))
                        }
                    }
                }
            }

            override fun onResult(e: Throwable?, uri: Uri?, s: String?, extra: Extra?): Boolean {
                // Adds nothing; the superclass result is returned unchanged.
                return super.onResult(e, uri, s, extra)
            }

            override fun onStart(
                url: String?,
                path: String?,
                filename: String?,
                mimetype: String?,
                size: Long,
                extra: Extra?
            ) {
                super.onStart(url, path, filename, mimetype, size, extra)
                postToMain {
                    downloadListener.onStart(url)
                }
            }

            override fun onProgress(url: String?, downloaded: Long, length: Long, speed: Long) {
                super.onProgress(url, downloaded, length, speed)
                postToMain {
                    // 下载进度更新
                    var downProgressRatio = 1.0
                    // For a bean without watermark, progress is scaled by half, so 50 of 100 bytes
                    // reports 25 and a finished download reports 50.
                    if (!tikTokBean.withWatermark) {
                        downProgressRatio = 0.5
                    }
                    // An unknown length (zero or below) gives no percentage, so none is reported.
                    if (length <= 0) return@postToMain
                    // Example with the full ratio: 30 of 120 bytes gives 0.25, reported as 25;
                    // toInt truncates, so 99.9 becomes 99.
                    val progress = (downloaded * downProgressRatio / length)
                    downloadListener.onProgress(url, (progress * 100).toInt())
                }
            }
        })
    }
}
