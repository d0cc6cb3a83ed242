/*
 * Full-screen vertical pager over every entry in VideoDataHolder's list, one VideoPageFragment per
 * index, opened at the index passed to start. setupViews styles the window and toolbar and builds
 * the adapter through VideoPagerAdapter.Builder. It then sets the pager's adapter and current item
 * before attaching the page listener. On each page change the listener pauses the previously
 * current fragment and resumes the new one, through the fragment list that the builder and the
 * adapter share.
 */
package mi.tiktokloader.ui.play

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import bility.red.downloader.R
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import mi.tiktokloader.BaseToolbarActivity
import mi.tiktokloader.ViewIds
import mi.tiktokloader.ad.AdFrequencyPolicy
import mi.tiktokloader.settings.SettingHelper

class VideoPlayActivity : BaseToolbarActivity() {
    /**
     * Index of the selected page: read from the intent, then updated by onPageSelected.
     */
    private var position = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_play
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readPositionFromIntent()
        setupViews()
        // When the setting checked here is on, every onCreate of this activity, including a
        // recreated one, adds one to AdFrequencyPolicy's show count.
        if (SettingHelper.isReviewVideoInterstitialAdOn()) {
            AdFrequencyPolicy.incrementShowCount()
        }
    }

    private fun readPositionFromIntent() {
        if (intent != null) {
            // A missing extra opens page 0.
            position = intent.getIntExtra(PARAM_POSITION, 0)
        }
    }

    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.let {
                // The cutout mode is set by reflection. If the field lookup or assignment throws,
                // the empty catch swallows it and the window attributes are not reassigned.
                try {
                    val layoutInDisplayCutoutMode =
                        it.javaClass.getField("layoutInDisplayCutoutMode")
                    layoutInDisplayCutoutMode.set(
                        it,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    )
                    this.window.attributes = it
                } catch (e: Exception) {
                }
            }
        }

        val drawable: Drawable = resources.getDrawable(R.drawable.slide_video_toolbar_bg)
        setToolbarBackground(drawable)
        val statusBarDrawable: Drawable = resources.getDrawable(R.drawable.slide_video_statusbar_bg)
        setStatusBarBackground(statusBarDrawable)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        val videos = VideoDataHolder.getInstance().videos
        val adapterBuilder = VideoPagerAdapter.Builder(supportFragmentManager)
        // Page i gets index i, so the page count equals the list size; an empty list gives an
        // adapter with no pages.
        for (i in videos.indices) {
            adapterBuilder.add(VideoPageFragment.newInstance(i))
        }
        val adapter = adapterBuilder.build()
        findViewById<VerticalViewPager>(ViewIds.videoPager).setAdapter(adapter)
        // This is set before the listener is attached, so the initial selection does not reach
        // onPageSelected; position already holds the same value.
        findViewById<VerticalViewPager>(ViewIds.videoPager).setCurrentItem(position)
        // One page on each side keeps its view and player built, but only the current fragment is
        // resumed, so neighbours stay paused.
        findViewById<VerticalViewPager>(ViewIds.videoPager).offscreenPageLimit = 1
        findViewById<VerticalViewPager>(ViewIds.videoPager).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // For example, moving from page 2 to page 3 pauses fragment 2, resumes fragment 3
                // and stores 3. build() hands the builder's own list to the adapter, so fragments
                // swapped in by instantiateItem are the ones reached here.
                if (this@VideoPlayActivity.position != position) {
                    (adapterBuilder.fragments[this@VideoPlayActivity.position] as VideoPageFragment).pausePlayback()
                    (adapterBuilder.fragments[position] as VideoPageFragment).resumePlayback()
                    this@VideoPlayActivity.position = position
                }
            }
        })
    }


    companion object {
        /**
         * The position goes into the intent extra that readPositionFromIntent reads back.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra(PARAM_POSITION, position)
            context.startActivity(intent)
        }
    }
}

/**
 * A file-private key for the intent extra, separate from the fragment file's PARAM_POSITION.
 */
private const val PARAM_POSITION = "param_position"
