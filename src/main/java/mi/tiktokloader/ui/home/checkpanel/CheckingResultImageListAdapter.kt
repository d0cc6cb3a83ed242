/*
 * Shows images the user can tick. Each row loads its URL, sets the check box as activated and
 * shows a cover while the bean's checked flag is true. A tap anywhere on the row flips that flag
 * and rebinds the row, so selection state lives in the ImageBean list itself.
 */
package mi.tiktokloader.ui.home.checkpanel

import android.content.Context
import android.view.View
import android.widget.ImageView
import bility.red.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import mi.tiktokloader.utils.ImageLoader

class CheckingResultImageListAdapter(private val context: Context) : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_checking_image_list) {

    override fun convert(helper: BaseViewHolder, item: ImageBean) {
        val imageView = helper.getView<ImageView>(R.id.cover)
        ImageLoader.loadImage(context, imageView, item.url)

        val checkBox = helper.getView<ImageView>(R.id.check_box);
        checkBox.isActivated = item.checked
        val cover = helper.getView<View>(R.id.select_cover);
        cover?.visibility = if (item.checked) View.VISIBLE else View.GONE
        helper.itemView.setOnClickListener {
            item.checked = !item.checked;
            notifyItemChanged(helper.layoutPosition)
        }

    }

}
