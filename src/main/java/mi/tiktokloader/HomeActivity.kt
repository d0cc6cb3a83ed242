/*
 * Hosts a two-page screen: a search bar on top, a pager below with the home page at index 0 and
 * the downloaded list at index 1, and a bottom tab bar kept in step with the pager. onCreate sets
 * up the status bar and layout, registers a download badge listener, wires every view, and then
 * registers with the event bus. onDestroy undoes these registrations. Search text leaves the
 * activity as SearchStateEvent posts, while incoming bus events update the address text, switch to
 * the download page or open the search input. Each resume may show a blocking dialog when the
 * settings require a forced update.
 */
package mi.tiktokloader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.common.eventbus.Subscribe
import com.roughike.bottombar.BottomBar

import bility.red.downloader.R

import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.ext.DensityUtils
import mi.tiktokloader.event.DownloadStartEvent
import mi.tiktokloader.event.SearchStateEvent
import mi.tiktokloader.event.StartInputEvent
import mi.tiktokloader.event.WebviewPageStartEvent
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.download.DownloadManager
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.ui.download.downloaded.DownloadedListFragment
import mi.tiktokloader.ui.home.dy.HomePageFragment
import mi.tiktokloader.ui.setting.SettingActivity
import mi.tiktokloader.utils.DownloadCallback
import mi.tiktokloader.utils.DownloadCallbackAdapter
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.KeyboardUtils
import mi.tiktokloader.utils.ScreenUtils
import mi.tiktokloader.utils.ShareUtils
import mi.tiktokloader.utils.UiUtils
import mi.tiktokloader.widget.HackyViewPager

import ui.status.bar.StatusBarUtils

class HomeActivity : AppCompatActivity() {

    /**
     * Holds the force-update dialog once it is shown; checkAppUpdate returns early while this is
     * non-null, so later resumes never stack a second dialog.
     */
    private var updateDialog: Dialog? = null

    /**
     * Set from currentTabPosition in both tab listeners; the reselect handler clears the input
     * only when the current tab is 0 and this value also equals the current tab.
     */
    private var previousTabPosition = 0

    private val handler = Handler(Looper.getMainLooper())

    // Kept so that onDestroy can take them back from the download manager, which outlives this
    // activity.
    private lateinit var badgeListener: (List<TikTokBean>) -> Unit
    private lateinit var downloadCallback: DownloadCallback

    /**
     * Logs app start, keeps badges visible on the active tab, and makes each list the download
     * manager reports set the badge count of tab 1, the downloaded page; a list of 3 items shows
     * 3.
     */
    private fun initData() {
        Analytics.trackEvent("app_start")
        findViewById<BottomBar>(R.id.tabBar).apply {
            setBadgesHideWhenActive(false)
        }
        badgeListener = {
            findViewById<BottomBar>(R.id.tabBar).getTabAtPosition(1).setBadgeCount(it.size)
        }
        DownloadManager.addListener(badgeListener)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.accountIcon).setOnClickListener {
            DataCenter.getInstance().showPanel(this)
        }

        findViewById<EditText>(R.id.searchInput).apply {
            // Only the keyboard's search action posts the query and hides the keyboard, but the
            // listener returns true for every action, so the editor's default handling never runs.
            setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        submitSearch()
                        KeyboardUtils.hideKeyboard(findViewById<EditText>(R.id.searchInput))
                    }
                }
                true
            }
        }
        // Replaces the whole input text with the clipboard text that ShareUtils returns.
        findViewById<ImageView>(R.id.pasteBtn).setOnClickListener {
            val text = ShareUtils.getClipboardText(this)
            findViewById<EditText>(R.id.searchInput).setText(text)
        }
        findViewById<ImageView>(R.id.clearBtn).setOnClickListener {
            findViewById<EditText>(R.id.searchInput).setText("")
        }
        // Unlike the clear button, this also resets DataCenter and posts search state 0 through
        // clearInput.
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            clearInput()
        }
        // This text view acts as the collapsed bar: a tap opens the real input through
        // startSearch, and onStartInput reuses this same listener.
        findViewById<TextView>(R.id.searchDefault).apply {
            setOnClickListener {
                startSearch()
            }
            hint = "粘贴分享链接/视频链接"
        }
        findViewById<EditText>(R.id.searchInput).apply {
            hint = "粘贴分享链接/视频链接"
        }

        // DataCenter reports a boolean: true activates the account icon, shows the red dot, pulses
        // the account frame and then opens the panel; false deactivates the icon and hides the
        // dot.
        DataCenter.getInstance().setStatusListener {
            findViewById<ImageView>(R.id.accountIcon).isActivated = it
            if (it) {
                val redDot = findViewById<View>(R.id.download_red_dot)
                UiUtils.showView(redDot)
                try {
                    val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(
                        findViewById<FrameLayout>(R.id.accountFrame),
                        "scaleX",
                        1f, 1.2f
                    );

                    val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(
                        findViewById<FrameLayout>(R.id.accountFrame),
                        "scaleY",
                        1f, 1.2f
                    );

                    val animSet = AnimatorSet()
                    animSet.play(scaleX).with(scaleY)
                    animSet.start()
                    // When the set ends, reversing both animators takes the frame from 1.2x back
                    // to 1x, so each true status gives one pulse.
                    animSet.addListener(object: AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            scaleX.reverse()
                            scaleY.reverse()
                        }
                    })
                } catch (th: Throwable) {

                }
                // The panel appears 500 ms after the red dot shows, while the frame is still pulsing.
                Handler(Looper.getMainLooper()).postDelayed({
                    DataCenter.getInstance().showPanel(this)
                }, 500)
            } else {
                val redDot = findViewById<View>(R.id.download_red_dot)
                UiUtils.hideView(redDot)
            }

        }

        findViewById<ImageView>(R.id.settingsBtn).apply {
            setOnClickListener {
                SettingActivity.start(this@HomeActivity)
            }
        }

        // The status bar height becomes top padding only when it is positive, so null or 0 leaves
        // the padding unchanged; post runs setPadding from the view's message queue.
        val padding = ScreenUtils.getStatusBarHeight(this)?.takeIf { it > 0 }
        padding?.also {
            findViewById<LinearLayout>(R.id.homeContent).post {
                findViewById<LinearLayout>(R.id.homeContent).setPadding(0, it, 0, 0)
            }
        }

        val pager = findViewById<HackyViewPager>(R.id.pager)
        pager.adapter = HomePagerAdapter(supportFragmentManager)
        // With swiping off, pages change only through the tab bar, the back key and bus events.
        pager.canScroll = false
        findViewById<BottomBar>(R.id.tabBar).apply {
            setOnTabSelectListener {
                previousTabPosition = currentTabPosition
                // The page change is posted to the tab bar's queue, so it runs after this listener
                // has returned.
                post {
                    pager.currentItem = currentTabPosition
                }
            }
            setOnTabReselectListener {
                // A second tap on tab 0 clears the search; a reselect on tab 1 only updates
                // previousTabPosition.
                if (currentTabPosition == 0 && previousTabPosition == currentTabPosition) {
                    clearInput()
                }
                previousTabPosition = currentTabPosition
            }
        }

        // When the adapter is set or replaced, the tab bar moves to the pager's current page so
        // that both start in step.
        pager.addOnAdapterChangeListener { viewPager, _, _ ->
            findViewById<BottomBar>(R.id.tabBar).selectTabAtPosition(viewPager.currentItem)
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab bar in step with page changes made from code, such as the back key or
            // a download start, and logs each new index.
            override fun onPageSelected(position: Int) {
                findViewById<BottomBar>(R.id.tabBar).selectTabAtPosition(position)
                Analytics.logEvent("tab_change") {
                    putInt("selected", position)
                }
            }
        })

        // A tap on the mask hides the keyboard, and the keyboard listener below then collapses the
        // bar.
        findViewById<View>(R.id.mask).setOnClickListener {
            KeyboardUtils.hideKeyboard(findViewById<EditText>(R.id.searchInput))
        }

        KeyboardUtils.setKeyboardListener(findViewById(R.id.mainContainer), object : KeyboardUtils.KeyboardListener {
            // The mask is shown only while the keyboard is up; when the keyboard hides, the search
            // bar collapses and the mask goes away.
            override fun onKeyboardChanged(visible: Boolean, keyboardHeight: Int) {
                if (!visible) {
                    collapseSearch()
                    UiUtils.hideView(findViewById<View>(R.id.mask))
                } else {
                    UiUtils.showView(findViewById<View>(R.id.mask))
                }
            }

        })

        // After each successful download the tab bar moves to tab 1, the downloaded list.
        downloadCallback = object : DownloadCallbackAdapter() {
            override fun onSuccess(videoUrl: String?) {
                super.onSuccess(videoUrl)
                findViewById<BottomBar>(R.id.tabBar).selectTabAtPosition(1)
            }
        }
        DownloadManager.addCallback(downloadCallback)
    }

    /**
     * Moves the cursor to the start so that a long link shows its beginning, drops focus, and runs
     * the hide animation.
     */
    private fun collapseSearch() {
        try {
            findViewById<EditText>(R.id.searchInput).setSelection(0)
        } catch (ex: Throwable) {

        }
        findViewById<EditText>(R.id.searchInput).clearFocus()
        animateSearchBar(false)
    }

    /**
     * Posts state 1 with the current input text, while clearInput posts state 0 with an empty
     * string.
     */
    private fun submitSearch() {
        EventBusInstance.instance.post(
            SearchStateEvent(
                1,
                findViewById<EditText>(R.id.searchInput).text.toString())
        )
    }

    /**
     * Empties both the collapsed and the real field, resets DataCenter, and tells subscribers
     * through state 0.
     */
    private fun clearInput() {
        findViewById<TextView>(R.id.searchDefault).setText("")
        findViewById<EditText>(R.id.searchInput).setText("")
        DataCenter.getInstance().clear()
        EventBusInstance.instance.post(
            SearchStateEvent(
                0, "")
        )
    }

    /**
     * Focus is requested first so that the keyboard opens for the search input.
     */
    private fun startSearch() {
        findViewById<EditText>(R.id.searchInput).requestFocus()
        KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.searchInput))
        animateSearchBar(true)
    }

    /**
     * Animates a value v from 0 to 0.9 over 300 ms and sets equal start and end margins on the
     * real search container. Showing uses (1 - v) * 60 dp, which goes from 60 dp to 6 dp; hiding
     * uses (v + 0.1) * 60 dp, which goes from 6 dp to 60 dp.
     */
    private fun animateSearchBar(show: Boolean) {
        val animator = ValueAnimator.ofFloat(0f, 0.9f)
        animator.addUpdateListener { valueAnimator ->
            val layout = findViewById<LinearLayout>(R.id.real_search_View_container)
            // If the params are not FrameLayout params, no margin is set, but the params are still
            // assigned back.
            val layoutParams = layout.layoutParams as? FrameLayout.LayoutParams
            layoutParams?.also {
                if (show) {
                    it.setMarginStart(DensityUtils.dp2px((1 - valueAnimator.animatedValue as Float) * 60).toInt())
                } else {
                    it.setMarginStart(DensityUtils.dp2px(((valueAnimator.animatedValue as Float + 0.1)) * 60).toInt())
                }
                it.setMarginEnd(it.marginStart)
                println("===== ${animator.animatedFraction} ==== ${it.marginStart}")
            }
            // Assigning the params back makes the container lay out again with the new margins on
            // each frame.
            layout.layoutParams = layoutParams
        }
        // The container is shown when a show animation starts and hidden only when a hide
        // animation ends, so it stays visible while it shrinks.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!show) {
                    UiUtils.hideView(findViewById<LinearLayout>(R.id.real_search_View_container))
                }

            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if (show) {
                    UiUtils.showView(findViewById<LinearLayout>(R.id.real_search_View_container))
                }

            }
        })
        animator.duration = 300
        animator.start()
    }

    private fun updateLockIcon() {
        val url = findViewById<TextView>(R.id.searchDefault).text.toString()
        // Any text beginning with "http", including "https", gets the lock drawable; all other
        // text gets the ic_google drawable.
        if (url.startsWith("http")) {
            findViewById<ImageView>(R.id.lockIcon).setImageResource(R.drawable.ic_lock)
        } else {
            findViewById<ImageView>(R.id.lockIcon).setImageResource(R.drawable.ic_google)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar is set up before super.onCreate, and bus registration comes last, once
        // the views the subscribers look up exist.
        StatusBarUtils.initStatusBar(this)
        StatusBarUtils.setColor(this, resources.getColor(android.R.color.transparent), 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initData and initView assign the two lateinit fields that onDestroy reads.
        initData()
        initView()
        EventBusInstance.instance.register(this)
    }

    override fun onDestroy() {
        // Undoes each registration made in onCreate: the event bus, the badge listener and the
        // download callback.
        EventBusInstance.instance.unregister(this)
        DownloadManager.removeListener(badgeListener)
        DownloadManager.removeCallback(downloadCallback)
        super.onDestroy()
    }

    /**
     * Supplies the pager's two fixed pages, whose indices match the tab positions used throughout
     * the activity.
     */
    class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Each fragment is created once per adapter and getItem always returns that same instance;
         * a page that the fragment manager restores takes its place. Index 0 must stay
         * HomePageFragment for getHomeFragment to find it.
         */
        private val fragments: MutableList<Fragment> = mutableListOf()
        init {
            fragments.clear()
            // Adding in this order makes page 0 the home page and page 1 the downloaded list.
            fragments.add(HomePageFragment())
            fragments.add(DownloadedListFragment())
        }
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]

        /**
         * Storing what the base class returns keeps getHomeFragment pointed at the fragment that
         * is actually attached to the pager.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

        fun getFragments(): List<Fragment> {
            return fragments
        }
    }

    /**
     * Returns null when the pager has no HomePagerAdapter or when page 0 is not a
     * HomePageFragment.
     */
    private fun getHomeFragment(): HomePageFragment? {
        return (findViewById<HackyViewPager>(R.id.pager).adapter as? HomePagerAdapter)?.getFragments()?.get(0) as? HomePageFragment
    }

    override fun onBackPressed() {
        // On the download page, back only returns to the home page.
        if (findViewById<HackyViewPager>(R.id.pager).currentItem == 1) {
            findViewById<HackyViewPager>(R.id.pager).setCurrentItem(0)
            return
        }
        DataCenter.getInstance().clear()
        // The default back action runs unless the home fragment returns false; a null fragment
        // also lets it run, because null != false.
        if (getHomeFragment()?.handleBackPress() != false) {
            super.onBackPressed()
        }
    }

    @Subscribe
    fun onWebviewStart(webviewPageStartEvent: WebviewPageStartEvent) {
        findViewById<TextView>(R.id.searchDefault).apply {
            text = webviewPageStartEvent.url
        }
        findViewById<EditText>(R.id.searchInput).apply {
            setText(webviewPageStartEvent.url)
        }
        updateLockIcon()
    }

    @Subscribe
    fun onDownloadStart(event: DownloadStartEvent) {
        // Switching is posted to the tab bar's queue, and onPageSelected then moves the tab bar to
        // match.
        findViewById<BottomBar>(R.id.tabBar).post {
            findViewById<HackyViewPager>(R.id.pager).setCurrentItem(1)
        }
    }

    @Subscribe
    fun onStartInput(event: StartInputEvent) {
        // performClick runs the collapsed bar's click listener, so the search input opens just as
        // it would on a tap.
        findViewById<TextView>(R.id.searchDefault).performClick()
    }

    override fun onResume() {
        super.onResume()
        // Checking on every resume lets a forced update be shown when the user returns to the app,
        // not only at launch.
        checkAppUpdate()
    }

    private fun checkAppUpdate() {
        if (updateDialog != null) {
            return
        }
        // The dialog cannot be cancelled, and any answer ends the process after 200 ms; confirming
        // first opens the market page for the package SettingHelper names.
        if (SettingHelper.isForceUpdate()) {
            val title = getString(R.string.update_dialog_title)
            val subTitle = getString(R.string.dialog_update)
            updateDialog = UiUtils.showConfirmDialog(
                this,
                title,
                positiveBtn = subTitle,
                cancelable = false
            ) { confirmed, _ ->
                if (confirmed) {
                    ShareUtils.openMarket(this, SettingHelper.getUpdatePackage())
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    android.os.Process.killProcess(android.os.Process.myPid())
                }, 200)
            }
        }
    }
}
