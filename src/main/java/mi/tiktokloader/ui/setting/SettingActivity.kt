/*
 * Settings screen that shows the size of saved videos, opens the app's store page and clears
 * downloads. onCreate wires the two rows and fills the size label. Clearing runs as a chain: the
 * confirm dialog loads all download records, and ClearCacheObserver passes them to deleteSelected,
 * which reaches the private deleteSelectedInBackground through the companion. That method deletes
 * the records and every entry in the video save directory, then resets the label to zero on the
 * main thread.
 */
package mi.tiktokloader.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import bility.red.downloader.R

import com.afollestad.materialdialogs.MaterialDialog
import com.safedk.android.utils.Logger

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import j.b.a.g.b

import java.io.File
import java.text.DecimalFormat

import mi.tiktokloader.BaseToolbarActivity
import mi.tiktokloader.StorageHelper
import mi.tiktokloader.ViewIds
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.db.database.AppDataBase

class SettingActivity : BaseToolbarActivity() {
    private val permissionHelper: b by lazy { b.a(this) }

    override fun getLayoutResId() = R.layout.activity_setting
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()

        updateCacheSize()
    }

    private fun setupViews() {
        toolbar.let {
            it.setTitle(R.string.setting)
            it.setNavigationIcon(R.drawable.ic_back)
        }
        setToolbarColor(R.color.colorPrimary)
        findViewById<LinearLayout>(ViewIds.llRate).setOnClickListener { onRateClick(it) }
        findViewById<LinearLayout>(ViewIds.llClearCache).setOnClickListener { onClearCacheClick(it) }
    }



    private fun onRateClick(view: View) {
        openMarketPage()
    }



    private fun openMarketPage() {
        try {
            val currentPackageName: String? = packageName
            if (currentPackageName != null) {
                val uri = Uri.parse("market://details?id=$currentPackageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)

                // Pinning the intent to the store app's package means that if the store app is
                // absent, startActivity throws ActivityNotFoundException; the catch below prints
                // it instead of crashing.
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityLogged(this, intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onClearCacheClick(view: View) {
        showClearCacheDialog()
    }

    private fun showClearCacheDialog() {
        Analytics.logEvent("setting_clear_cache_show")
        MaterialDialog(this).show {
            title(R.string.warning)
            message(R.string.warning_content)
            positiveButton(text = "OK") {
                Analytics.logEvent("setting_clear_cache_ok")
                // Loads every download record, with subscribeOn(Schedulers.io()) keeping the
                // query's subscription off the main thread. The records arrive in
                // ClearCacheObserver.onSuccess, which starts the deletion.
                AppDataBase.getInstance().downloadInfoDao
                        .getAll()
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : ClearCacheObserver(this@SettingActivity) {})
            }
            // Cancel adds no action, so the dialog only closes.
            negativeButton(text = "Cancel") { }
        }
    }

    companion object {

        fun start(context: Context) {
            startActivityLogged(context, Intent(context, SettingActivity::class.java))
        }

        /**
         * Logs the call, then starts the activity; a null intent is skipped without error. The
         * Activity overload below is picked when the caller is an Activity, as in openMarketPage.
         */
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivityLogged(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }

        /**
         * These companion bridges let ClearCacheObserver and the deletion observer reach private
         * instance methods.
         */
        fun deleteSelected(settingActivity: SettingActivity, downloadInfos: List<DownloadInfo>) {
            settingActivity.deleteSelectedInBackground(downloadInfos)

        }

        fun formatCacheSize(settingActivity: SettingActivity, cacheSize: Float): String {
            return settingActivity.formatSize(cacheSize)
        }

        /**
         * Deletes the given records from the database, then removes every top-level entry in the
         * video save directory, not only the files tied to those records. A missing directory or a
         * null or empty listing skips the file pass, and onNext is never emitted.
         */
        private fun deleteCacheFiles(settingActivity: SettingActivity, downloadInfos: List<DownloadInfo>, emitter: ObservableEmitter<String>) {
            AppDataBase.getInstance().downloadInfoDao
                    .delete(downloadInfos)
            val videoPath = File(StorageHelper.getVideoSavePath(settingActivity))
            if (videoPath.exists()) {
                val files = videoPath.listFiles()
                if (files != null && files.size != 0) {
                    for (f in files) {
                        f.delete()
                    }
                }
            }
            emitter.onComplete()

        }
    }

    private fun deleteSelectedInBackground(downloadInfos: List<DownloadInfo>) {
        // The work runs on whichever thread subscribes, which here is the one delivering the
        // Single's result; observeOn moves onComplete to the main thread so the label can be set.
        Observable.create<String> { emitter -> deleteCacheFiles(this@SettingActivity, downloadInfos, emitter) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(s: String) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        Log.d("SettingActivity", "delete success")
                        // formatSize(0) gives the string for 0.0, the size after deletion.
                        findViewById<TextView>(ViewIds.tvCacheSize).setText(formatCacheSize(this@SettingActivity, 0f))

                    }
                })
    }

    /**
     * Sums the byte lengths of the top-level entries in the video save directory without walking
     * into subfolders. With no directory or no entries, the label shows 0.0.
     */
    private fun updateCacheSize() {
        var cacheSize = 0f
        val videoPath = File(StorageHelper.getVideoSavePath(this))
        if (videoPath.exists()) {
            val files = videoPath.listFiles()
            if (files == null || files.size == 0) {

            } else {
                for (f in files) {
                    cacheSize += f.length().toFloat()
                }
            }
        }
        findViewById<TextView>(ViewIds.tvCacheSize).setText(formatSize(cacheSize))
        Analytics.logEvent("setting_start")

    }

    private fun formatSize(cacheSize: Float): String {
        // Divides bytes by 1 shl 20 (1,048,576) and keeps one decimal, so 3,670,016 bytes gives
        // 3.5, which is placed into R.string.size_m.
        return getString(R.string.size_m, DecimalFormat("0.0").format(cacheSize / (1 shl 20)).toString())
    }


}
