/*
 * Receives the full list of download records and, on success, hands it to SettingActivity for
 * deletion; subscription and errors are ignored.
 */
package mi.tiktokloader.ui.setting

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import mi.tiktokloader.db.model.DownloadInfo

open class ClearCacheObserver internal constructor(private val activity: SettingActivity) : SingleObserver<List<DownloadInfo>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(downloadInfos: List<DownloadInfo>) {
        SettingActivity.deleteSelected(activity, downloadInfos)
    }

    override fun onError(e: Throwable) {

    }
}
