/*
 * Turns shared text into a saved download. A checker fetches the page, a parser chosen by URL
 * builds a TikTokBean, and then either an image list or a single video is downloaded. After a
 * successful download, a video is saved to media, and for every task a record is written to the
 * database. Each stage reports through loaderCallback, and the bean it receives is changed in
 * place with progress and downloadState. Checker and download results arrive later through
 * listeners, so one call can produce many callbacks; the media save and database insert run on the
 * RxJava io scheduler.
 */
package mi.tiktokloader.loader

import android.content.Context
import android.util.Log
import android.webkit.WebView
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.bean.hasImgList
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.loader.fetcher.CheckerListener
import mi.tiktokloader.loader.fetcher.OKChecker
import mi.tiktokloader.loader.fetcher.TTOKChecker
import mi.tiktokloader.loader.fetcher.WebViewChecker
import mi.tiktokloader.loader.parser.ParseFactory
import mi.tiktokloader.utils.DownloadCallback
import mi.tiktokloader.utils.DownloadUtils
import mi.tiktokloader.utils.ImageDownloader
import mi.tiktokloader.utils.MediaSaver
import mi.tiktokloader.utils.UiUtils

/**
 * 核心加载链路：统一处理链接检测、解析、下载与入库。
 */
class LoaderCore(private val context: Context, private val webView: WebView, val loaderCallback: LoaderCallback) {

    private val ttChecker by lazy { TTOKChecker() }
    private var webViewChecker: WebViewChecker? = WebViewChecker(webView)
    private var okChecker: OKChecker? = OKChecker()

    private fun hasLength(url: String): Boolean {
        return url.isNotEmpty()
    }

    private fun isMojLink(url: String): Boolean {
        if(PlatformMatcher.isMojLink(url)){
            // Logs the same event name as the TikTok check, but with no platform parameter.
            Analytics.logEvent("check_with_ok"){}
            return true
        }
        return false
    }

    private fun isTikTokLink(url: String): Boolean {
        if(PlatformMatcher.isTikTokLink(url)){
            Analytics.logEvent("check_with_ok") {
                putString("platform", "tiktok")
            }
            return true
        }
        return false
    }

    /**
     * Any non-empty text takes the WebView branch. Empty text falls through to the final branch,
     * where the cancel flag decides whether running checks are stopped; with cancel false, empty
     * text does nothing. In every branch, checker events are forwarded to loaderCallback.
     */
    fun checkOrCancelLink(text:String, cancel: Boolean = false){
        if (hasLength(text)) {
            // webViewChecker is nullable, so if it is null the safe call skips the check and no
            // callback fires.
            webViewChecker?.check(text, object : CheckerListener {
                override fun onCheckStarted(url: String) {
                    loaderCallback.onCheckStart(url)
                    Log.d("LoaderCore", "onCheckStart")
                }

                // onResult gets the parser's flag, and false when no parser matches the URL.
                override fun onCheckSuccess(url: String, html: String, onResult: ((Boolean) -> Unit)?) {
                    parseHtml(url, html) {
                        onResult?.invoke(it)
                    }
                }

                // A check that ends without success reaches listeners as onCheckFailed, the same
                // as a failure, but without the check_failed analytics event.
                override fun onCheckEnded(url: String) {
                    loaderCallback.onCheckFailed(url)
                }

                override fun onCheckFailed(url: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onCheckFailed(url)
                }

            })
        } else if (isMojLink(text)) {
            okChecker?.check(text, object : CheckerListener {
                override fun onCheckStarted(url: String) {
                    loaderCallback.onCheckStart(url)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun onCheckSuccess(url: String, html: String, onResult: ((Boolean) -> Unit)?) {
                    parseHtml(url, html) {
                        onResult?.invoke(it)
                    }
                }

                override fun onCheckEnded(url: String) {
                    loaderCallback.onCheckFailed(url)
                }

                override fun onCheckFailed(url: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onCheckFailed(url)
                }

            })
        } else if (isTikTokLink(text)) {
            ttChecker.check(text, object : CheckerListener {
                override fun onCheckStarted(url: String) {
                    loaderCallback.onCheckStart(url)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun onCheckSuccess(url: String, html: String, onResult: ((Boolean) -> Unit)?) {
                    parseHtml(url, html) {
                        onResult?.invoke(it)
                    }
                }

                override fun onCheckEnded(url: String) {
                    loaderCallback.onCheckFailed(url)
                }

                override fun onCheckFailed(url: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onCheckFailed(url)
                }

            })
        } else {
            // 其余情况按需取消正在进行的检测
            if (cancel) {
                // The event is logged once, and then every checker is told to cancel. The nullable
                // ones are cancelled only if present, and calling ttChecker.cancel() creates the
                // lazy checker if no TikTok check has run yet.
                Analytics.logEvent("check_cancel")
                webViewChecker?.cancel()
                okChecker?.cancel()
                ttChecker.cancel()
            }
        }
    }

    /**
     * 解析 HTML，由 ParseFactory 按链接选择解析器；解析成功后开始下载。
     */
    private fun parseHtml(url: String, html: String, middle: (Boolean) -> Unit) {
        // With no parser for the URL, middle hears false, as from a parser that found nothing.
        val parser = ParseFactory.getParser(url) ?: return middle(false)

        // Inside onParsed, middle hears the flag before onLinkAccepted, which fires only when the
        // flag is true. In onResult, startDownload is called before loaderCallback.onParsed, so
        // the download is already requested when listeners hear about the parsed task.
        parser.parse(
            context = context,
            url = url,
            htmlContent = html,
            onParsed = { flag ->
                middle(flag)
                if (flag) {
                    loaderCallback.onLinkAccepted(url)
                }
            },
            onResult = { task ->
                startDownload(task)
                loaderCallback.onParsed(task)
                Analytics.logEvent("parse_success")
            }
        )
    }

    /**
     * 下载完成后：非图文任务先保存视频，再写入下载记录。
     */
    private fun insertTaskAsync(taskModel: TikTokBean) {
        // The work runs on the io scheduler, off the main thread. The empty subscribe handlers
        // discard both the result and any exception thrown by the media save or by building the
        // record.
        io.reactivex.Observable.fromCallable {
            if (!taskModel.hasImgList()) {
                // Image-list tasks skip this step, so only single-video tasks are passed through
                // MediaSaver before the record is written.
                MediaSaver.saveVideo(context, taskModel.filePath, 0L, 0L)
            }
            // saveToDatabase only subscribes to the insert, which is scheduled on io separately,
            // so this callable can finish before the row is written.
            saveToDatabase(taskModel)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    /**
     * 分流下载任务：
     * - 图文：多图下载
     * - 视频：单文件下载
     */
    private fun startDownload(taskModel: TikTokBean) {
        // hasImgList picks the downloader. Both paths report through the same loaderCallback
        // methods, and on success both call insertTaskAsync.
        if (taskModel.hasImgList()) {
            ImageDownloader.downloadImages(taskModel, object : ImageDownloader.DownloadProgressListener {
                override fun onStart() {
                    // On both paths, downloadState is set to 0 on start and on every progress
                    // update and to 2 on error; success leaves it unchanged.
                    taskModel.downloadState = 0
                    Log.d("LoaderCore", "download start")
                    loaderCallback.onDownloadStart(taskModel)
                }

                override fun onSuccess() {
                    // Unlike the video path, image success logs no download_success event, and an
                    // image error shows no toast.
                    loaderCallback.onDownloadComplete(taskModel)
                    insertTaskAsync(taskModel)
                }

                override fun onError() {
                    taskModel.downloadState = 2
                    loaderCallback.onDownloadError(taskModel)
                }

                override fun onProgress(percent: Float) {
                    // toInt truncates toward zero, so 42.9 becomes 42 and 99.9 stays below 100.
                    val progress = percent.toInt()
                    taskModel.progress = progress
                    taskModel.downloadState = 0
                    Log.d("LoaderCore", "download onProgress  $progress")
                    loaderCallback.onDownloadProgress(taskModel)
                }
            })
        } else {
            DownloadUtils.downloadVideo(taskModel, object : DownloadCallback {
                override fun onStart(url: String?) {
                    // Each video event is kept only when its url equals this task's videoUrl. A
                    // null url passes only when videoUrl is null as well.
                    if (url != taskModel.videoUrl) return
                    taskModel.downloadState = 0
                    Log.d("LoaderCore", "download start")
                    loaderCallback.onDownloadStart(taskModel)
                }

                override fun onSuccess(url: String?) {
                    if (url != taskModel.videoUrl) return
                    loaderCallback.onDownloadComplete(taskModel)
                    Log.d("LoaderCore", "download complete")
                    Analytics.logEvent("download_success")
                    insertTaskAsync(taskModel)
                }

                override fun onCancel(url: String) {
                }

                override fun onProgress(url: String?, progress: Int) {
                    if (url != taskModel.videoUrl) return
                    taskModel.progress = progress
                    taskModel.downloadState = 0
                    Log.d("LoaderCore", "download onProgress  $progress")
                    loaderCallback.onDownloadProgress(taskModel)
                }

                override fun onError(url: String?, msg: String) {
                    if (url != taskModel.videoUrl) return
                    taskModel.downloadState = 2
                    loaderCallback.onDownloadError(taskModel)
                    Analytics.logEvent("download_error")
                    // The downloader's message is shown to the user as it is.
                    UiUtils.showToast(msg)
                }
            })
        }
    }

    /**
     * 构造 DownloadInfo 并持久化下载记录。
     */
    private fun saveToDatabase(taskModel: TikTokBean) {
        println("aaa ===== insertDb")
        println("taskModel ===== ${taskModel.videoUrl}")
        // Copies bean fields into a new DownloadInfo, with downloadTime set to the moment of
        // saving, not the moment the download started.
        val downloadInfo = DownloadInfo()
        downloadInfo.coverUrl = taskModel.coverUrl
        downloadInfo.downloadUrl = taskModel.videoUrl
        downloadInfo.downloadTime = System.currentTimeMillis()
        downloadInfo.name = taskModel.title
        downloadInfo.localPath = taskModel.filePath
        // Image paths are stored as one comma-joined string, e.g. [a.jpg, b.jpg] becomes
        // "a.jpg,b.jpg", and a null list is stored as an empty string.
        downloadInfo.imgPaths = taskModel.imgLocalPath?.joinToString(",") ?: ""
        downloadInfo.extra = taskModel.extra
        // The Long returned by the insert is only printed. An error is printed and otherwise goes
        // no further, so callers never learn whether the record was saved.
        AppDataBase.getInstance()
            .downloadInfoDao
            .insert(downloadInfo)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Long> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: Long) {
                    println("aaa ===== onSuccess")
                }

                override fun onError(e: Throwable) {
                    println("aaa ===== error")
                }
            })
    }
}
