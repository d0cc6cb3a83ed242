/*
 * Binds saved DownloadInfo rows into item_download_list views, showing a cover, a name, and either
 * a file size for a local video or an image count. Each row's "more" button opens a popup menu
 * that offers share, save to album and delete. Share appears only above Android P, and share and
 * save appear only when a local path exists. Delete removes the row from the adapter right away,
 * then after 550 ms removes the database record and the files on io threads. Row clicks go to the
 * listener passed to the constructor.
 */
package mi.tiktokloader.ui.download.downloaded

import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import bility.red.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.zawadz88.materialpopupmenu.popupMenu
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.DecimalFormat
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.db.model.hasImgPaths
import mi.tiktokloader.db.model.hasLocalPath
import mi.tiktokloader.db.model.splitImgPaths
import mi.tiktokloader.utils.ImageLoader
import mi.tiktokloader.utils.MediaSaver
import mi.tiktokloader.utils.ShareUtils
import mi.tiktokloader.utils.UiUtils

class DownloadedListAdapter(
    private val fragment: DownloadedListFragment,
    private val listener: BaseQuickAdapter.OnItemClickListener
) : BaseQuickAdapter<DownloadInfo, BaseViewHolder>(R.layout.item_download_list) {

    companion object {

        /**
         * The database delete and the file delete are two separate io-scheduler streams, so
         * neither waits for the other and they may finish in either order.
         */
        private fun deleteItemRecord(item: DownloadInfo) {
            AppDataBase.getInstance().downloadInfoDao.delete(item)
                .subscribeOn(Schedulers.io())
                .subscribe()
            Observable.fromCallable {
                deleteItemFiles(item)
            }.subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * The video file at localPath is removed when the path is non-empty. Then every path from
         * splitImgPaths is removed when imgPaths is non-null and non-empty. Files that no longer
         * exist are skipped.
         */
        private fun deleteItemFiles(item: DownloadInfo) {
            if (item.localPath.isNotEmpty()) {
                val file = File(item.localPath)
                if (file.exists()) {
                    file.delete()
                }
            }
            if (item.imgPaths?.isNotEmpty() == true) {
                val imgPaths = item.splitImgPaths()
                imgPaths.forEach {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
        }
    }

    init {
        // Each row click is passed straight on to the listener given to the constructor, with the
        // same adapter, view and position.
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            listener.onItemClick(adapter, view, position)
        }
    }

    override fun convert(holder: BaseViewHolder?, item: DownloadInfo?) {
        holder?.let { helper ->
            item?.let {
                // setGone(id, flag) shows the view when flag is true and hides it otherwise, so
                // the title container appears only on the row at layout position 1, and the new
                // mark only on rows whose read is 0.
                helper.setGone(R.id.downloaded_title_container, helper.layoutPosition == 1)
                helper.setGone(R.id.iv_new_mark, it.read == 0)


                val coverUrl = item.coverUrl
                val cover = helper.getView<ImageView>(R.id.cover)
                // The cover is loaded only when the context is an AppCompatActivity, using rounded
                // corners of 5dp converted to pixels.
                if (mContext is AppCompatActivity) {
                    ImageLoader.loadImage(
                        mContext as AppCompatActivity,
                        cover,
                        coverUrl,
                        UiUtils.dp2px(5f)
                    )
                }

                // Both type tags are hidden first because holders are recycled; the branches below
                // switch on at most one of them.
                helper.setVisible(R.id.iv_video_tag, false)
                helper.setVisible(R.id.iv_img_tag, false)

                helper.setText(R.id.path, item.name)

                // A local path takes priority over image paths. For example, a 1,572,864-byte
                // video shows "1.50M" with the video tag, while three image paths show "x3" with
                // the image tag.
                if (item.hasLocalPath()) {
                    val file = File(item.localPath)
                    val size = file.length()
                    helper.setVisible(R.id.file_size, true)
                    helper.setText(R.id.file_size, formatFileSize(size))
                    helper.setVisible(R.id.iv_video_tag, true)
                } else if (item.hasImgPaths()) {
                    helper.setVisible(R.id.iv_img_tag, true)
                    helper.setText(
                        R.id.file_size,
                        "x${item.splitImgPaths().size}"
                    )
                }

                // The click listener is set again on every bind and captures this bind's
                // layoutPosition, which the delete callback later uses.
                helper.getView<View>(R.id.more).setOnClickListener { v -> showPopupMenu(v, item, helper.layoutPosition) }

                resetAvatar(helper, item)
            }
        }
    }

    /**
     * The avatar container is hidden and its click listener is cleared, so a recycled holder keeps
     * no earlier avatar click.
     */
    private fun resetAvatar(helper: BaseViewHolder, item: DownloadInfo) {
        helper.setGone(R.id.avatar_container, false)
        val avatar = helper.getView<View>(R.id.avatar_container)
        avatar?.setOnClickListener(null)
    }

    private fun showPopupMenu(v: View, item: DownloadInfo, position: Int) {
        // Before the menu is built, the fragment is told that an item was clicked.
        fragment.setItemClicked(true)

        val popupMenu = popupMenu {
            section {
                // The share entry needs both an API level above P and a local file.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (canShare(item)) {
                        item {
                            label = v.context.getString(R.string.item_share)
                            icon = R.drawable.ic_share
                            callback = {
                                ShareUtils.shareFile(v.context, item.localPath)
                                Analytics.logEvent("item_share_click")
                            }
                        }
                    }
                }
                if (canSaveAlbum(item)) {
                    item {
                        label = v.context.getString(R.string.item_save_album)
                        icon = R.drawable.ic_item_downlod
                        callback = {
                            Analytics.logEvent("item_save_click")
                            Observable.fromCallable {
                                // The video is saved on the io scheduler, and a success toast is
                                // shown on the main thread; the error handler does nothing, so a
                                // failure shows no message.
                                MediaSaver.saveVideo(v.context, item.localPath, 0, 0)
                            }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ UiUtils.showToast(v.context.getString(R.string.save_success)) }, { })
                        }
                    }
                }
                item {
                    label = v.context.getString(R.string.item_delete)
                    iconDrawable = ContextCompat.getDrawable(v.context, R.drawable.ic_delete)
                    // The item is removed from the list data, the record and file deletion is
                    // scheduled, and the removal is animated at the position captured when the row
                    // was bound.
                    callback = {
                        Analytics.logEvent("item_delete_click")
                        data.remove(item)
                        postDelayedDelete(item)
                        notifyItemRemoved(position)
                    }
                }
            }
        }

        popupMenu.show(v.context, v)
    }

    private fun postDelayedDelete(item: DownloadInfo) {
        // Handler() with no arguments posts to the calling thread's Looper, here the main thread.
        // After 550 ms it runs deleteItemRecord, which moves the work onto io threads.
        Handler().postDelayed({ DownloadedListAdapter.deleteItemRecord(item) }, 550)
    }

    private fun formatFileSize(fileSize: Long): String {
        val df = DecimalFormat("0.00")
        // The byte count is divided by 1024 twice and formatted to two decimals with an "M"
        // suffix; for example, 5,242,880 bytes becomes "5.00M".
        return df.format(fileSize.toFloat() * 1.0f / 1024 / 1024).toString() + "M"
    }

    /**
     * Both this check and canShare depend only on hasLocalPath, so image-only downloads get
     * neither the save entry nor the share entry.
     */
    fun canSaveAlbum(item: DownloadInfo): Boolean {
        return item.hasLocalPath()
    }

    fun canShare(item: DownloadInfo): Boolean {
        return item.hasLocalPath()
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }
}
