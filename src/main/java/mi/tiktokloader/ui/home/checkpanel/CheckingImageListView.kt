/*
 * Four-column grid of image URLs whose checked state is read back for download. The owner fills
 * data before the view is attached; onAttachedToWindow inflates the layout and builds the adapter
 * with every URL checked, and getSelectImageList reads the adapter's items back. Views looked up
 * by id are cached per id.
 */
package mi.tiktokloader.ui.home.checkpanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bility.red.downloader.R
import mi.tiktokloader.ViewIds

class CheckingImageListView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    /**
     * URLs to show; read only when the grid is built on attach, so later changes do not reach the
     * adapter.
     */
    val data = mutableListOf<String>()

    /**
     * Inflates the child layout into this view and sets a 4-column grid; each image starts
     * checked.
     */
    fun initRecyclerView() {
        inflate(context, R.layout.item_checking_image_list_container, this)
        val rv = findCachedView<RecyclerView>(ViewIds.recyclerView)
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = CheckingResultImageListAdapter(context)
            .apply {
                setNewData(this@CheckingImageListView.data.map { ImageBean(it, true) })
            }
    }

    /**
     * Returns the URLs of checked items in adapter order; the cast needs initRecyclerView to have
     * set the adapter.
     */
    fun getSelectImageList(): List<String> {
        val rv = findCachedView<RecyclerView>(ViewIds.recyclerView)
        return (rv.adapter as CheckingResultImageListAdapter)
            .data.filter { it.checked }.map { it.url }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initRecyclerView()
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
    }

    override fun attachViewToParent(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.attachViewToParent(child, index, params)
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf<Int, View>()
    /**
     * A hit returns the stored view; a miss searches with findViewById and stores only non-null
     * results, so a missing id is searched again on each call.
     */
    fun <V : View?> findCachedView(id: Int): V {
        val existingV = this.viewCache[id] as V?
        if (existingV != null) {
            return existingV
        } else {
            val view: View? = this.findViewById(id)
            if (view != null) {
                this.viewCache[id] = view
            }
            return view as V
        }
    }
}
