/*
 * Saves every image URL of a TikTokBean into the video save directory on an IO thread and reports
 * progress on the main thread. downloadImages calls onStart, then an Observable runs
 * downloadImagesTo, which fetches each image through Glide's cache, copies it to the directory,
 * registers it with MediaSaver and emits the count done so far. ProgressObserver turns those
 * counts into percentages and ends in onSuccess or onError.
 */
package mi.tiktokloader.utils

import bility.red.downloader.R
import com.bumptech.glide.Glide
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.StorageHelper
import mi.tiktokloader.bean.TikTokBean

object ImageDownloader {

    private fun copyFile(src: File, dst: File) {
        src.inputStream().use { input ->
            dst.outputStream().use { output ->
                val buffer = ByteArray(1024)
                var len: Int
                while (true) {
                    len = input.read(buffer)
                    // read returns -1 at the end of the stream, which ends the copy.
                    if (len <= 0) break
                    output.write(buffer, 0, len)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun downloadImagesTo(tikTokBean: TikTokBean, downloadDir: String, emitter: ObservableEmitter<Int>) {
        val localPaths = mutableListOf<String>()
        tikTokBean.imgList?.forEachIndexed { index, url ->
            val context = BaseApplication.instance
            // get() blocks until Glide has the file, which is why this runs on the IO scheduler;
            // Int.MIN_VALUE is Glide's original-size value.
            val src: File = Glide.with(context).downloadOnly()
                .load(url)
                .submit(Int.MIN_VALUE, Int.MIN_VALUE).get()

            // The name comes from Glide's cache file, so the same cached image maps to the same
            // name and overwrites the earlier copy.
            val fileName = src.name + ".jpg"
            val dirFile = File(downloadDir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val dst = File(downloadDir, fileName)
            if (!dst.exists()) {
                dst.createNewFile()
            }
            copyFile(src, dst)
            MediaSaver.saveImage(context, dst.absolutePath, System.currentTimeMillis())
            // Emits the number of images done so far, starting at 1, not the zero-based index.
            emitter.onNext(index + 1)
            localPaths.add(dst.absolutePath)
        }
        // An exception thrown inside the loop skips this line, so imgLocalPath keeps its earlier
        // value. It is set before onComplete, so the listener's onSuccess reads these paths.
        tikTokBean.imgLocalPath = localPaths
        emitter.onComplete()
    }

    private class ProgressObserver(val downloadListener: DownloadProgressListener, val count: Int) : Observer<Any> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(o: Any) {
            updateProgress((o as Int))
        }

        /**
         * A failure prints the stack trace and reaches the listener as onError, never onSuccess.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
            downloadListener.onError()
        }

        override fun onComplete() {
            downloadListener.onSuccess()
            // 下载完成
            UiUtils.showToast(BaseApplication.instance.getString(R.string.download_success))
        }

        fun updateProgress(i: Int) {
            // Example: with 3 images, finishing the second gives 2 / 3 * 100, about 66.7.
            downloadListener.onProgress(i * 1f / count * 100)
        }
    }

    interface DownloadProgressListener {
        fun onStart()
        fun onSuccess()
        fun onError()
        fun onProgress(progress: Float)
    }

    fun downloadImages(tikTokBean: TikTokBean, downloadListener: DownloadProgressListener) {
        val downloadDir = StorageHelper.getVideoSavePath(BaseApplication.instance)

       downloadListener.onStart()
        // A null list counts as 1; an empty list emits nothing, so this count is never used as a
        // divisor.
        val count = tikTokBean.imgList?.size ?: 1
        io.reactivex.Observable.create<Int> { emitter ->
            downloadImagesTo(tikTokBean, downloadDir, emitter)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(ProgressObserver(downloadListener, count))
    }
}
