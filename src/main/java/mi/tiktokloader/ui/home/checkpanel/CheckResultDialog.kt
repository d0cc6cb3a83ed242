/*
 * Bottom sheet that shows what was found for the current item and lets the user pick what to
 * download. On creation it builds a NewPanelData on an IO thread from DataCenter's current item,
 * parsing its HTML for title and og:image, then binds it on the main thread. Binding shows either
 * the empty view, one selectable row per video, or an image grid, but never both rows and grid.
 * Video rows use a muted ExoPlayer only to fill in resolution and duration, and their radio
 * buttons are kept exclusive by hand. The download card passes the selection to DownloadManager
 * and dismisses the sheet.
 */
package mi.tiktokloader.ui.home.checkpanel

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import bility.red.downloader.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mi.tiktokloader.ViewIds
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.dialog.BaseBottomSheetFragment
import mi.tiktokloader.ext.DensityUtils
import mi.tiktokloader.ext.ImageUrlUtils
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.loader.html.PageLoader
import mi.tiktokloader.utils.ImageLoader
import mi.tiktokloader.utils.TimeFormatter
import mi.tiktokloader.utils.UiUtils
import org.jsoup.Jsoup
import kotlin.math.roundToInt

class CheckResultDialog : BaseBottomSheetFragment() {

    /**
     * Set only when the item has images; downloadSelectedImages reads the selection from it, so it
     * stays null for video-only panels.
     */
    private var imageListView: CheckingImageListView? = null
    /**
     * Handle of the background load started in onCreate; disposed in onDestroy so bindPanelData
     * cannot run after the fragment is destroyed.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Stored by setOnDismissCallback and invoked from onDismiss before the base class handles the
     * dismissal.
     */
    private var dismissCallback: (() -> Unit)? = null
    // Every row's player, so that those not released on ready are released with the view.
    private val players = mutableListOf<SimpleExoPlayer>()

    /**
     * Runs on an IO thread. The current item's name is parsed as HTML for the title and og:image,
     * and each entry of videoSet becomes one video item. Any thrown error yields null, which
     * bindPanelData treats like an empty panel.
     */
    private fun loadPanelData(): NewPanelData? {
        return try {
            val bean = DataCenter.getInstance().currentItem
            val doc = Jsoup.parse(bean?.name ?: "")
            val videos = mutableListOf<NewPanelVideoItem>()
            bean?.videoSet?.forEach { url -> videos.add(NewPanelVideoItem(url)) }
            val title = PageLoader.getTitle(doc)
            val ogImg = PageLoader.getMetaContent(doc, "og:image")
            // Cover falls back to the first video, then to the first image
            var cover = ogImg?.let { ImageUrlUtils.cleanUrl(it) }
            if (cover == null) cover = videos.getOrNull(0)?.url
            if (cover == null) cover = bean?.imageList?.getOrNull(0)
            NewPanelData(title, cover, videos, bean?.imageList)
        } catch (e: Throwable) {
            null
        }
    }

    private fun addImageList(data: NewPanelData) {
        if (data.originImageList.isNullOrEmpty()) return
        val listView = CheckingImageListView(requireContext(), null)
        listView.data.clear()
        listView.data.addAll(data.originImageList)
        imageListView = listView
        // Once attached, the view builds its grid from its data list, so the URLs are copied in
        // before it is added.
        findCachedView<LinearLayout>(ViewIds.item_container)
            .addView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Skipped entirely when images exist, so the container holds either video rows or the image
     * grid. Rows are added in list order, which lets child index i stand for originVideoList[i] in
     * onVideoChecked and downloadSelectedVideos.
     */
    private fun addVideoItems(data: NewPanelData) {
        if (!data.originImageList.isNullOrEmpty()) return
        data.originVideoList?.forEachIndexed { index, item ->
            val url = item.url
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_check_video, null, false)
            findCachedView<LinearLayout>(ViewIds.item_container)
                .addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            view.tag = url
            // The first row is checked before its listener is set, so this initial check does not
            // call onVideoChecked and the cover from loadPanelData stays.
            if (index == 0) {
                view.findViewById<RadioButton>(ViewIds.radio_button).isChecked = true
            }
            view.findViewById<RadioButton>(ViewIds.radio_button)
                .setOnCheckedChangeListener { _, isChecked ->
                    onVideoChecked(view, data, isChecked)
                }
            // The player is only prepared to read the video's size and duration
            val player = SimpleExoPlayer.Builder(requireContext()).build()
            players.add(player)
            val mediaItem = MediaItem.fromUri(url ?: "")
            findCachedView<PlayerView>(ViewIds.player_view).player = player
            player.setMediaItem(mediaItem)
            player.volume = 0.0f
            player.prepare()
            player.playWhenReady = false
            // Fills in this row's resolution and duration once the media is ready, then releases
            // the player.
            player.addListener(PlayerStateListener(view, player))
            player.play()
            // Tapping anywhere on a row checks its radio button, which in turn fires
            // onVideoChecked through the listener.
            view.setOnClickListener { onVideoItemClick(view, it) }
        }
    }

    /**
     * Each row has its own radio button, so exclusivity is kept here: the checked row's video URL
     * becomes the cover and is reloaded, and every other checked row is cleared. Clearing a row
     * calls its listener with false, which returns at once. Example: checking row 2 of 3 sets the
     * cover to video 2's URL and unchecks row 0.
     */
    private fun onVideoChecked(view: View, data: NewPanelData, isChecked: Boolean) {
        if (!isChecked) return
        val container = findCachedView<LinearLayout>(ViewIds.item_container)
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child == view) {
                val videoItem = data.originVideoList?.getOrNull(i)
                data.cover = videoItem?.url
                loadCover(data)
            } else {
                val radioButton = child?.findViewById<RadioButton>(ViewIds.radio_button)
                if (radioButton?.isChecked == true) {
                    radioButton.isChecked = false
                }
            }
        }
    }

    private fun onVideoItemClick(view: View, v: View) {
        view.findViewById<RadioButton>(ViewIds.radio_button).isChecked = true
    }

    /**
     * Needs the grid and at least one checked image; with none selected nothing is downloaded and
     * the sheet stays open. Otherwise one bean carries all selected URLs.
     */
    private fun downloadSelectedImages(data: NewPanelData) {
        if (data.originImageList == null) return
        val selected = imageListView?.getSelectImageList()
        if (selected.isNullOrEmpty()) return
        val bean = data.buildImageDownloadBean(selected)
        DownloadManager.download(bean)
        dismissDialog()
    }

    /**
     * Posting with zero delay runs the video download after the current click handler returns, so
     * downloadSelectedImages runs first.
     */
    private fun scheduleDownload(data: NewPanelData) {
        Handler(Looper.getMainLooper()).postDelayed({ downloadSelectedVideos(data) }, 0L)
    }

    /**
     * Every row whose radio button is checked is downloaded, using its child index into
     * originVideoList, and each download dismisses the sheet.
     */
    private fun downloadSelectedVideos(data: NewPanelData) {
        val videos = data.originVideoList ?: return
        val container = findCachedView<LinearLayout>(ViewIds.item_container)
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val radioButton = child?.findViewById<RadioButton>(ViewIds.radio_button)
            if (radioButton?.isChecked == true) {
                val item = videos[i]
                val bean = data.buildVideoDownloadBean(item)
                DownloadManager.downloadVideo(bean)
                dismissDialog()
            }
        }
    }

    /**
     * A null cover is passed to ImageLoader as an empty string, along with 5 dp converted to
     * pixels.
     */
    private fun loadCover(data: NewPanelData?) {
        data ?: return
        ImageLoader.loadImage(
            requireContext(),
            findCachedView<ImageView>(ViewIds.cover),
            data.cover ?: "",
            DensityUtils.dpToPx(5)
        )
    }

    /**
     * A null or empty panel shows only the empty view. Otherwise at most one of addVideoItems and
     * addImageList adds content; for example, two images plus one video show only the image grid.
     */
    private fun bindPanelData(data: NewPanelData?) {
        if (data == null || data.isEmptyPanel()) {
            UiUtils.showView(findCachedView<LinearLayout>(ViewIds.empty_view_container))
            UiUtils.hideView(findCachedView<LinearLayout>(ViewIds.content))
            return
        }
        UiUtils.hideView(findCachedView<LinearLayout>(ViewIds.empty_view_container))
        UiUtils.showView(findCachedView<LinearLayout>(ViewIds.content))
        findCachedView<TextView>(ViewIds.title).text = data.title
        loadCover(data)
        addVideoItems(data)
        addImageList(data)
        UiUtils.showView(findCachedView<CardView>(ViewIds.video_quality_high))
        findCachedView<TextView>(ViewIds.download_text).text = getString(R.string.download)
        // The high quality card is the single download button for both videos and images.
        findCachedView<CardView?>(ViewIds.video_quality_high)?.setOnClickListener { onDownloadClicked(data, it) }
    }

    /**
     * Both paths run on every click; each first checks its own list or selection.
     */
    private fun onDownloadClicked(data: NewPanelData, view: View) {
        scheduleDownload(data)
        downloadSelectedImages(data)
    }

    /**
     * Errors reaching the subscriber are ignored; failures inside loadPanelData already arrive as
     * null and show the empty view.
     */
    private fun startLoading() {
        loadDisposable = Observable.fromCallable { loadPanelData() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bindPanelData(it) }, { })
    }

    private fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    fun setOnDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    override fun getContentView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_result_new_check_view, null)
    }

    fun resetState() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts here, before the view exists; the result is delivered on the main thread.
        startLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("check_result_show")
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases every player created for the rows, whether or not its listener already released
        // it, and empties the list so a recreated view starts with none.
        players.forEach { it.release() }
        players.clear()
        clearViewCache()
    }

    override fun onDestroy() {
        // Disposing keeps a pending load from binding into a destroyed fragment.
        if (loadDisposable?.isDisposed == false) loadDisposable?.dispose()
        super.onDestroy()
    }

    // Shows the video's resolution and duration once it is ready, then frees the player
    class PlayerStateListener(private val view: View, private val player: SimpleExoPlayer) : Player.Listener {
        @SuppressLint("SetTextI18n")
        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            // The format's width and height are shown as "width*height", such as "720*1280", and
            // the duration in ms is divided by 1000 and rounded, so 12,600 ms becomes 13 seconds
            // for TimeFormatter. Because the player is released afterwards, this runs at most once
            // per player.
            if (state == Player.STATE_READY) {
                val info = player.videoFormat
                view.findViewById<TextView>(ViewIds.resolution).text = "${info?.width}*${info?.height}"
                view.findViewById<TextView>(ViewIds.duration).text =
                    TimeFormatter.formatDuration((player.duration / 1000f).roundToInt())
                player.release()
            }
        }
    }
}
