/*
 * Binds each download entry to a row that shows its cover, title, progress and a state icon, and
 * lets the user pause, resume or mark the download from that row. Clicks change the shared
 * TikTokBean in place and call DownloadUtils with the video URL as the key. They then rebind the
 * row so the icon follows the new state.
 */
package mi.tiktokloader.ui.home

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import bility.red.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.utils.DownloadUtils
import mi.tiktokloader.utils.ImageLoader
import mi.tiktokloader.utils.UiUtils

class HomeLoadingListAdapter(private val context: Context) : BaseQuickAdapter<TikTokBean, BaseViewHolder>(R.layout.item_downloading_list) {

    override fun convert(helper: BaseViewHolder, item: TikTokBean) {
        val imageView = helper.getView<ImageView>(R.id.cover)
        ImageLoader.loadImage(context, imageView, item.coverUrl, UiUtils.dp2px(5f))
        helper.setText(R.id.path, item.title)
        val progressBar = helper.getView<ProgressBar>(R.id.progress_bar)
        progressBar.progress = item.progress
        val downloadState = helper.getView<ImageView>(R.id.download_state)
        // State 0 shows the pause icon, and 1 and 2 both show the start icon. Any other value
        // leaves whatever icon the recycled view last had.
        when (item.downloadState) {
            0 ->
                downloadState.setImageDrawable(context.resources.getDrawable(R.drawable.ic_pause))

            1 -> downloadState.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))

            2 ->downloadState.setImageDrawable(context.resources.getDrawable(R.drawable.ic_start_download))
        }
        val download_remove = helper.getView<ImageView>(R.id.download_remove)
        download_remove.setOnClickListener {
            // 标记
            item.progress = 100
            DownloadUtils.resumeDownload(item.videoUrl)
        }

        // Toggles between 0 and 1. From 0 it pauses. From any other state it returns to 0 and
        // resumes. Rebinding the row redraws the icon.
        downloadState.setOnClickListener {
            if (item.downloadState == 0) {
                item.downloadState = 1
                DownloadUtils.pauseDownload(item.videoUrl)
                notifyItemChanged(helper.layoutPosition)
            } else {
                item.downloadState=0
                DownloadUtils.resumeDownload(item.videoUrl)
                notifyItemChanged(helper.layoutPosition)
            }
        }
    }

}
