/*
 * Binds each RecommendApp to one item of the recommended-app layout, setting its title and its
 * icon when one is present.
 */
package mi.tiktokloader.widget

import android.content.Context
import android.widget.ImageView
import bility.red.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RecommendAppListAdapter(context: Context) : BaseQuickAdapter<RecommendApp, BaseViewHolder>(
    R.layout.widget_recommon_app_item) {
  override fun convert(helper: BaseViewHolder, item: RecommendApp) {
    // With a null icon the ImageView is left untouched.
    if (item.icon != null) {
      helper.getView<ImageView>(R.id.iv_icon).setImageResource(item.icon)
    }
    helper.setText(R.id.tv_title, item.name)
  }
}
