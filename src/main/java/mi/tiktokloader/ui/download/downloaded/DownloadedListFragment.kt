/*
 * Shows finished downloads from a database query, plus a list header holding the downloads still
 * in progress. The finished list flows from loadDownloads through onDownloadsLoaded to
 * showDownloads. In-progress beans arrive from DownloadManager through tasksListener and go into
 * the shared downloads list, which backs loadingAdapter in the header's nested RecyclerView.
 * Tapping a finished row opens a player or gallery, marks the record read and arms a one-time rate
 * prompt that onResume shows. The listener is added in onViewCreated and removed in onDestroyView,
 * so that order must hold.
 */
package mi.tiktokloader.ui.download.downloaded

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.gms.ads.AdSize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import bility.red.downloader.R
import mi.tiktokloader.ViewIds
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.db.model.hasLocalPath
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.ui.gallery.GalleryActivity
import mi.tiktokloader.ui.play.VideoDataHolder
import mi.tiktokloader.ui.play.VideoPlayActivity
import mi.tiktokloader.utils.DownloadUtils
import mi.tiktokloader.utils.ImageLoader
import mi.tiktokloader.utils.UiUtils

/**
 * Acts as its own item click listener for the finished-downloads adapter built in onViewCreated.
 */
class DownloadedListFragment : Fragment(), BaseQuickAdapter.OnItemClickListener {

    lateinit var mAdapter: DownloadedListAdapter

    private var headerView: ViewGroup?= null

    /**
     * Set true by an item tap or setItemClicked; showRateDialogIfNeeded only prompts while it is
     * true.
     */
    private var canShowRate: Boolean = false
    /**
     * Limits the rate prompt to one attempt per fragment instance, even when the prompt is
     * skipped.
     */
    private var rateDialogShown: Boolean = false
    private var rateDialog: Dialog? = null
    /**
     * Keeps the banner from being added to the header more than once per fragment instance.
     */
    private var bannerShown = false
    /**
     * Assigned in onViewCreated and read in onDestroyView, which relies on that call order.
     */
    private lateinit var tasksListener: (List<TikTokBean>) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_download_list, container, false)
    }

    override fun onDestroyView() {
        // Unregistering here stops DownloadManager updates from reaching a header whose view is
        // being destroyed.
        DownloadManager.removeListener(tasksListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = DownloadedListAdapter(this, this)
        // The header carries its own RecyclerView for in-progress downloads, plus the title and
        // divider that setHeaderVisible toggles.
        val header = LayoutInflater.from(view.context).inflate(R.layout.item_downloaded_header_view, null)
        headerView = header as? ViewGroup
        mAdapter.addHeaderView(headerView)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = mAdapter
        // Results arrive asynchronously on the main thread, so starting the query before
        // tasksListener is assigned does not reorder the setup below.
        loadDownloads()

        // Clears and refills the same downloads list handed to loadingAdapter.setNewData instead
        // of replacing it. For example, an update with two beans leaves two entries and shows the
        // header title and divider, while an empty update hides them.
        tasksListener = {
            downloads.clear()
            downloads.addAll(it)
            loadingAdapter.notifyDataSetChanged()
            setHeaderVisible(downloads.isNotEmpty())
        }
        DownloadManager.addListener(tasksListener)

        loadingAdapter.setNewData(downloads)
        headerView?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = loadingAdapter
            // With no item animator, frequent progress refreshes redraw rows without change
            // animations.
            it.itemAnimator = null
        }
    }

    /**
     * Lets callers outside this fragment arm the rate prompt the same way an item tap does.
     */
    fun setItemClicked(clicked: Boolean) {
        canShowRate = clicked
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun loadDownloads() {
        // The query runs on the io scheduler, and its results are delivered on the main thread
        // because the handlers touch views.
        AppDataBase.getInstance()
            .downloadInfoDao
            .observeAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onDownloadsLoaded(it)
            }, {
                onLoadError(it)
            })
    }

    private fun onDownloadsLoaded(downloads: List<DownloadInfo>?) {
        // Null results are ignored, and results arriving after the view is gone are dropped before
        // showDownloads calls requireView.
        downloads ?: return
        println("aaa ===== " + downloads.size)
        if (isDetached || view == null) return

        showDownloads(downloads)
    }

    private fun markAsViewed(info: DownloadInfo) {
        // Only unread records (read == 0) are written back. The update is subscribed on io with no
        // result handling.
        if (info.read == 0) {
            info.read = 1
            AppDataBase.getInstance()
                .downloadInfoDao
                .update(info)
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    private fun showRateDialogIfNeeded() {
        // rateDialogShown is set before the preference check, so this instance does not try again
        // even when the preference stops it.
        if (!rateDialogShown && canShowRate) {
            rateDialogShown = true
            // A true "sp_rate" in the "pref" file means the prompt was already answered, and no
            // dialog is built.
            if (requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
                    .getBoolean("sp_rate", false)) {
                return
            }
            val activity = activity ?: return
            // Dismisses any earlier dialog before a new one replaces the reference.
            rateDialog?.dismiss()
            rateDialog = null

            val title = getString(R.string.rate_title)
            val content = getString(R.string.rate_content)
            val btn = getString(R.string.rate_btn)
            val exit = getString(R.string.rate_close)
            rateDialog = UiUtils.showConfirmDialog(activity, title, content, btn, exit) { confirm, dialog ->
                if (confirm) {
                    // Confirming opens the app's store page through a market URI limited to the
                    // store package. Any exception, such as no app handling the intent, is caught
                    // and printed.
                    try {
                        context?.packageName?.let { packageName ->
                            val uri = Uri.parse("market://details?id=$packageName")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.setPackage("com.android.vending")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context?.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Runs for both confirm and close, so either answer stops all future prompts.
                requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("sp_rate", true).apply()
            }
        }
    }

    /**
     * Only the title and divider are toggled; the nested in-progress list stays in place even when
     * empty.
     */
    private fun setHeaderVisible(visible: Boolean) {
        if (visible) {
            headerView?.findViewById<View>(R.id.header_title_container)?.let {
                UiUtils.showView(it)
            }
            headerView?.findViewById<View>(R.id.header_divider)?.let {
                UiUtils.showView(it)
            }
        } else {
            headerView?.findViewById<View>(R.id.header_title_container)?.let {
                UiUtils.hideView(it)
            }
            headerView?.findViewById<View>(R.id.header_divider)?.let {
                UiUtils.hideView(it)
            }
        }
    }

    private fun showDownloads(downloads: List<DownloadInfo>) {
        view ?: return
        mAdapter.setNewData(downloads)
        // The empty image is visible only when there are no finished downloads.
        requireView().findViewById<ImageView>(ViewIds.emptyView)?.let {
            it.visibility = if (downloads.isEmpty()) View.VISIBLE else View.GONE
        }
        // The banner goes into the header once, when the setting is on and there is at least one
        // finished download.
        if (!SettingHelper.isDownloadedListBannerOn) return
        if (downloads.isNotEmpty() && !bannerShown) {
            bannerShown = true
            headerView?.let {
                AdMobManager.showBanner(requireContext(), it, "ca-app-pub-0000000000000000/0000000000", AdSize.FULL_BANNER)
            }
        }
    }

    private fun onLoadError(e: Throwable) {
        // On a query error the empty image is shown, and the adapter keeps whatever data it
        // already had.
        view?.findViewById<ImageView>(ViewIds.emptyView)?.visibility = View.VISIBLE
    }

    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val info = mAdapter.data[position]
        // imgPaths holds comma-joined image paths, so "a.jpg,b.jpg" becomes two gallery entries,
        // and null becomes an empty list.
        val tokens = info.imgPaths?.split(",")
        // Records with a local path are played as video. A missing file shows a toast and returns
        // before the record is marked read or the rate prompt is armed.
        if (info.hasLocalPath()) {
            val videoFile = File(info.localPath)
            if (!videoFile.exists()) {
                UiUtils.showToast("file not exist")
                return
            }
            // The player reads its videos from the VideoDataHolder singleton, so this single
            // record is placed there and played from index 0.
            VideoDataHolder.getInstance().replaceVideos(listOf(info))
            VideoPlayActivity.start(requireContext(), 0)
        } else {
            GalleryActivity.Launcher.launch(requireContext(), tokens ?: emptyList(), 0)
        }
        // Arms the rate prompt, which onResume shows when the user comes back from the player or
        // gallery.
        canShowRate = true
        markAsViewed(info)
        // A full refresh redraws the row whose read state was just changed.
        mAdapter.notifyDataSetChanged()


    }

    /**
     * Shared by tasksListener and loadingAdapter, so it must be changed in place, never
     * reassigned.
     */
    private val downloads: ArrayList<TikTokBean> = ArrayList()
    /**
     * Lazy because requireContext needs an attached fragment; it is first used in onViewCreated.
     */
    private val loadingAdapter: DownLoadingListAdapter by lazy {
        DownLoadingListAdapter(requireContext())
    }

    override fun onResume() {
        super.onResume()
        refreshState()
        showRateDialogIfNeeded()
    }

    private fun refreshState() {
    }

    companion object {

        fun newInstance(): DownloadedListFragment {
            return DownloadedListFragment()
        }

    }

    /**
     * Adapter for the header rows. Each row shows a cover, title, progress bar and a pause/resume
     * toggle.
     */
    class DownLoadingListAdapter(private val context: Context) : BaseQuickAdapter<TikTokBean,
            BaseViewHolder>(R.layout.item_downloaded_with_loading_list) {

        override fun convert(helper: BaseViewHolder, item: TikTokBean) {
            val iv = helper.getView<ImageView>(R.id.cover)
            ImageLoader.loadImage(context, iv, item.coverUrl, UiUtils.dp2px(5f))
            helper.setText(R.id.path, item.title)
            helper.getView<ProgressBar>(R.id.progress_bar).progress = item.progress
            val btn = helper.getView<ImageView>(R.id.download_state)
            // state 0 is a running download and shows the pause button
            when (item.downloadState) {
                0 ->
                    btn.setImageDrawable(context.resources.getDrawable(R.drawable.ic_pause))
                // States 1 and 2 both show the start icon, and tapping either one resumes.
                1 ->
                    btn.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))
                2 ->
                    btn.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))
            }
            // The tap flips the state locally, passes videoUrl to DownloadUtils and redraws only
            // this row. For example, state 2 becomes 0 and resumes, while state 0 becomes 1 and
            // pauses.
            btn.setOnClickListener {
                if (item.downloadState == 0) {
                    item.downloadState = 1
                    DownloadUtils.pauseDownload(item.videoUrl)
                    notifyItemChanged(helper.layoutPosition)
                } else {
                    item.downloadState = 0
                    DownloadUtils.resumeDownload(item.videoUrl)
                    notifyItemChanged(helper.layoutPosition)
                }
            }
        }
    }

}
