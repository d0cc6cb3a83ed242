/*
 * Tracks running downloads in memory and tells observers about them. download and downloadVideo
 * hand a TikTokBean to ImageDownloader or DownloadUtils together with a TaskCallback or
 * ListenerCallback. Those callbacks put the bean into tasks on start, update its progress, and
 * remove it when it ends, calling notifyListeners after each change. On success they call
 * saveDownload to record the result. Because tasks keeps insertion order, listeners get beans in
 * the order downloads started.
 */
package mi.tiktokloader.loader.download

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.bean.hasImgList
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.utils.DownloadCallback
import mi.tiktokloader.utils.DownloadUtils
import mi.tiktokloader.utils.ImageDownloader
import mi.tiktokloader.utils.MediaSaver
import mi.tiktokloader.utils.UiUtils

object DownloadManager {
    /**
     * Keyed by the bean's link for image downloads and by its videoUrl for video downloads; an
     * entry exists only between a callback's onStart and its end.
     */
    internal val tasks : LinkedHashMap<String, TikTokBean> = LinkedHashMap()
    internal val callbacks = mutableSetOf<DownloadCallback>()
    private val listeners = mutableSetOf<(List<TikTokBean>)->Unit>()

    fun addListener(listener: (List<TikTokBean>)->Unit){
        // A new listener gets the current snapshot at once, before any later change.
        listener.invoke(tasks.entries.map { it.value })
        listeners.add(listener)
    }
    fun removeListener(listener: (List<TikTokBean>)->Unit){
        listeners.remove(listener)
    }
    fun addCallback(listener: DownloadCallback){
        callbacks.add(listener)
    }
    fun removeCallback(listener: DownloadCallback){
        callbacks.remove(listener)
    }
    fun download(tikTokBean: TikTokBean){
        val link = tikTokBean.link
        // This check only sees tasks whose onStart has already fired.
        if (tasks.containsKey(link)) {
            UiUtils.showToast("downloading")
            return
        }
        ImageDownloader.downloadImages(tikTokBean, TaskCallback(link,tikTokBean))
    }
    fun downloadVideo(tikTokBean: TikTokBean){
        val link = tikTokBean.videoUrl
        if (tasks.containsKey(link)) {
            UiUtils.showToast("downloading")
            return
        }
        DownloadUtils.downloadVideo(tikTokBean,ListenerCallback(link,tikTokBean))
    }
    internal fun notifyListeners(){
        // Each call builds a fresh list, so listeners never hold the map's live values.
        val list = tasks.entries.map { it.value }
        listeners.forEach {
            it.invoke(list)
        }
    }
    private fun insertDb(task:TikTokBean){
        println("aaa ===== insertDb")
        println("taskModel ===== ${task.videoUrl}")
        val downloadInfo = DownloadInfo()
            downloadInfo.coverUrl = task.coverUrl
            downloadInfo.downloadUrl = task.videoUrl
            downloadInfo.downloadTime = System.currentTimeMillis()
            downloadInfo.name = task.title
            downloadInfo.localPath = task.filePath
            // Image paths are stored as one comma-joined string, or as an empty string when there
            // are none.
            downloadInfo.imgPaths = task.imgLocalPath?.joinToString(",") ?: ""
            downloadInfo.extra = task.extra
            AppDataBase.getInstance().downloadInfoDao.insert(downloadInfo).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object :
                SingleObserver<Long> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onSuccess(aLong: Long) {
                    println("aaa ===== onSuccess")
                }
                override fun onError(e: Throwable) {
                    println("aaa ===== error")
                }
            })
    }

    /**
     * 下载成功后，先增加db，再缓存到本地资源库
     */
    internal fun saveDownload(task:TikTokBean){
        // The insert and the media save are started as two separate jobs on the io scheduler;
        // their results and errors go to empty handlers.
        io.reactivex.Observable.fromCallable { insertDb(task) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ }, {})
        io.reactivex.Observable.fromCallable {
            // Only beans without an image list are saved as a video file.
            if (task.hasImgList().not()) {
                MediaSaver.saveVideo(BaseApplication.instance, task.filePath, 0L, 0L)
            }
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ }, {})
    }


}
