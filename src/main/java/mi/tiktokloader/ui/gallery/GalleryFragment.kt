/*
 * Arguments are read once in onCreate into pics and position. onViewCreated then builds the pager,
 * its adapter and a page listener, and finally moves to the start page. The listener reports the
 * selected index and the total count to the callback. The adapter makes an ImageView for each page
 * as the pager asks for it and loads the URL into it with Glide. It removes the view again when
 * the pager destroys that page.
 */
package mi.tiktokloader.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import bility.red.downloader.R
import com.bumptech.glide.Glide
import mi.tiktokloader.ViewIds

/**
 * Pages the "param_pics" images from its arguments, one ImageView each, starting at
 * "param_position".
 */
class GalleryFragment : Fragment() {

    private var pics: List<String> = emptyList()
    private var position = 0
    /**
     * Read when a page is selected, not when the listener is added, so setting it after the view
     * exists still takes effect.
     */
    private var onPositionChanged: ((position: Int, count: Int) -> Unit)? = null

    fun setOnPositionChanged(listener: (position: Int, count: Int) -> Unit) {
        onPositionChanged = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the gallery is empty and starts at 0.
        arguments?.let {
            pics = it.getStringArrayList(PARAM_PICS) ?: emptyList()
            // A missing position reads as 0.
            position = it.getInt(PARAM_POSITION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(ViewIds.gallery_pager)
        pager.adapter = GalleryPagerAdapter(pics)
        // Added before the start page is set, so that selection is reported too.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Example: swiping to the third of five pictures reports (2, 5).
                onPositionChanged?.invoke(position, pics.size)
            }
        })
        pager.currentItem = position
    }

    private class GalleryPagerAdapter(private val pics: List<String>) : PagerAdapter() {

        override fun getCount(): Int = pics.size

        /**
         * instantiateItem returns the ImageView itself as the page key, so identity is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            container.addView(
                imageView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // The load is asynchronous, so the view stays empty until Glide delivers the image.
            Glide.with(container.context)
                .load(pics[position])
                .into(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast holds because each key is the ImageView that instantiateItem added.
            container.removeView(`object` as View)
        }
    }

    companion object {
        private const val PARAM_PICS = "param_pics"
        private const val PARAM_POSITION = "param_position"
    }
}
