/*
 * Shows the home screen: a WebView panel that opens when a link or search text arrives, a download
 * list, and delayed banner and interstitial ads. Input reaches onSearchState either from the event
 * bus or from the clipboard check in onResume. A URL found in the text is filtered and handed to
 * LoaderCore, and any other text becomes a web search query. LoaderCore reports back through the
 * LoaderCallback built in onViewCreated, which refreshes the list and triggers ads, and each
 * callback does nothing once the view is gone. The fragment registers on the event bus in
 * onCreate, before any view exists, while loaderCore stays null until onViewCreated.
 */
package mi.tiktokloader.ui.home.dy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdSize
import com.google.common.eventbus.Subscribe

import j.b.a.g.c.a

import java.net.URLEncoder
import java.util.regex.Pattern

import mi.tiktokloader.ad.AdFrequencyPolicy
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.event.StartInputEvent
import mi.tiktokloader.event.MiddlePageLoadingEvent
import mi.tiktokloader.event.SearchStateEvent
import mi.tiktokloader.ext.filterLink
import mi.tiktokloader.loader.LoaderCallback
import mi.tiktokloader.loader.LoaderCore
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.ui.home.HomeLoadingListAdapter
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.ShareUtils
import mi.tiktokloader.utils.UiUtils
import mi.tiktokloader.ViewIds

import bility.red.downloader.R

class HomePageFragment : Fragment(), a {

    /**
     * Given to the adapter in initData; updateLoadingList removes finished entries from this list
     * before notifying the adapter.
     */
    private var downloadList: ArrayList<TikTokBean> = ArrayList()

    private var loaderCore: LoaderCore? = null
    private var permissionHelper: j.b.a.g.a? = null
    /**
     * Built on first access, which is initData during onCreate, when the fragment is already
     * attached and requireContext can succeed.
     */
    private val downloadListAdapter by lazy {
        HomeLoadingListAdapter(requireContext())
    }

    /**
     * The last link taken from the clipboard, kept so the same copied link is not searched again
     * on every resume.
     */
    private var searchText: String? = null
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                101 -> {
                    // requireView throws when there is no view, so the message is dropped instead.
                    if (view == null) return
                    UiUtils.hideView(requireView().findViewById(ViewIds.webviewContainer))
                }
            }
        }
    }


    /**
     * initData runs before registration, so the adapter and permission helper exist before any
     * event can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        EventBusInstance.instance.register(this)
    }

    private fun showAd() {
        if (SettingHelper.isAdAll()) {
            val adContainer: FrameLayout = requireView().findViewById(ViewIds.adContainer)
            // The banner is added only while the container is empty, so repeated calls do not
            // stack ads.
            if (adContainer.childCount <= 0) {
                AdMobManager.showBanner(requireContext(), adContainer
                    , "ca-app-pub-0000000000000000/0000000000"
                    , AdSize.MEDIUM_RECTANGLE
                )


                val sp = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
                val hide = sp.getBoolean("sp_help_hide", false)
                // Sets sp_help_hide to true the first time a banner is placed, and skips the write
                // once it is already set.
                if (!hide) {
                    val edit = sp.edit()
                    edit.putBoolean("sp_help_hide", true)
                    edit.apply()
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusInstance.instance.unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result callbacks are forwarded unchanged to permissionHelper, which initData sets
        // in onCreate.
        permissionHelper?.g(requestCode)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.h(requestCode, permissions, grantResults)
    }


    override fun onResume() {
        super.onResume()
        // Posted so the clipboard check runs on the main thread after onResume has returned.
        uiHandler.post {
            if (SettingHelper.isAutoPaste()) {
                try {
                    val clipboardText = ShareUtils.getClipboardText(requireContext())
                    val link = extractUrl(clipboardText)
                    if (!link.isNullOrEmpty()) {
                        // If the same link is still on the clipboard at the next resume, it equals
                        // searchText and no new search starts.
                        if (link != searchText) {
                            searchText = link
                            val event = SearchStateEvent(1, searchText)
                            onSearchState(event)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure from the clipboard read or from onSearchState is printed and
                    // ignored so resuming goes on.
                    e.printStackTrace()
                }
            }
        }
    }


    @Subscribe
    fun onMiddlePageLoading(event: MiddlePageLoadingEvent) {
    }


    private fun isViewAlive(): Boolean {
        // Every loader callback and the delayed ad check this before touching views, because they
        // can fire after the view is destroyed.
        return !isDetached && view != null
    }


    // 移除已完成(进度 100)的任务并刷新列表
    @SuppressLint("NotifyDataSetChanged")
    private fun updateLoadingList() {
        if (!isViewAlive()) return
        // For example, entries at progress 40, 100 and 100 leave only the entry at 40.
        downloadList.removeAll { it.progress == 100 }
        downloadListAdapter.notifyDataSetChanged()
    }


    private fun setupWebView() {
        with(requireView().findViewById<WebView>(ViewIds.webview)) {
            try {
                settings.useWideViewPort = true
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                setInitialScale(-1)
                settings.loadWithOverviewMode = true
                // Identifies as a desktop Chrome browser, so pages are requested as a desktop
                // client would request them.
                settings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        requireView().findViewById<RelativeLayout>(ViewIds.actionLayout).setOnClickListener {
            val event = StartInputEvent()
            EventBusInstance.instance.post(event)
        }
    }


    @Subscribe
    fun onSearchState(stateEvent: SearchStateEvent) {
        // State 0 closes and clears the panel; any other value opens it.
        val isClose = stateEvent.state == 0
        if (isClose) {
            UiUtils.hideView(requireView().findViewById(ViewIds.webviewContainer))
            resetWebView()
            return
        } else {
            UiUtils.showView(requireView().findViewById(ViewIds.webviewContainer))
            // Empty content only shows the panel and starts no load.
            if (stateEvent.content.isNullOrEmpty()) return
            // Text holding several URLs uses only the first, as extractUrl returns the first
            // match.
            val link = extractUrl(stateEvent.content!!)
            if (!link.isNullOrEmpty()) {
                // The safe call skips the load while loaderCore is still null, before
                // onViewCreated.
                loaderCore?.checkOrCancelLink(link.filterLink())
            } else {
                // Text without a URL is sent to a Google search as its encoded query.
                val search = "https://www.google.com/search?q=" + URLEncoder.encode(stateEvent.content, "UTF-8")
                loaderCore?.checkOrCancelLink(search)
            }
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        val webView = requireView().findViewById<WebView>(ViewIds.webview)
        // Tags the WebView with its progress bar, so code that has only the WebView can reach the
        // bar through R.id.progressId.
        webView.setTag(R.id.progressId, requireView().findViewById<ProgressBar>(ViewIds.progressBar))
        loaderCore = LoaderCore(requireContext(), webView, object : LoaderCallback {
            override fun onLinkAccepted(link: String) {
                if (!isViewAlive()) return
            }

            override fun onCheckStart(link: String) {
                if (!isViewAlive()) return
                // The interstitial is preloaded when checking starts, so it can be ready for
                // showAfterDownload.
                showInterstitialAd ()
            }

            override fun onCheckFailed(link: String) {
                if (!isViewAlive()) return
            }

            override fun onDownloadStart(model: TikTokBean) {
                if (!isViewAlive()) return
                showAfterDownload ()
            }

            override fun onParsed(model: TikTokBean) {
                if (!isViewAlive()) return
            }

            override fun onDownloadProgress(model: TikTokBean) {
                if (!isViewAlive()) return
                // Progress, completion and error all run updateLoadingList, so a task leaves the
                // list once its progress reads 100.
                updateLoadingList()
            }

            override fun onDownloadComplete(model: TikTokBean) {
                if (!isViewAlive()) return
                updateLoadingList()
                UiUtils.showToast(getString(R.string.download_success))
            }

            override fun onDownloadError(model: TikTokBean) {
                if (!isViewAlive()) return
                updateLoadingList()
            }
        })
        // Delayed by 5 * 1000 = 5000 ms. showAd calls requireView, so a view destroyed in the
        // meantime skips it.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isViewAlive()) return@postDelayed
            showAd()
        }, 5 * 1000)
    }

    private fun initData() {
        permissionHelper = j.b.a.g.a.b(this)
        downloadListAdapter.setNewData(downloadList)
    }

    /**
     * Despite its name, this only preloads the ad; it is shown later in showAfterDownload.
     */
    fun showInterstitialAd () {
        if (SettingHelper.isDownloadInterstitial()) {
            AdMobManager.preloadInterest(requireContext())
        }
    }

    fun showAfterDownload () {
        // An ad is shown only when the setting allows it and the frequency policy says the user is
        // eligible.
        if (SettingHelper.isDownloadInterstitial() && AdFrequencyPolicy.isEligible()) {
            AdMobManager.showInterstitial(requireContext())
        }
        // The session is reset after every download start, whether or not an ad was shown.
        AdFrequencyPolicy.resetSession()
    }

    /**
     * Returns the first URL in the text, or an empty string for empty input or no match; it never
     * returns null.
     */
    fun extractUrl (text: String): String? {
        if (text.isEmpty()) return ""
        var result = ""

        // 匹配 "http"、"https" 或 "ftp" 开头的url
        val p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE)
        val matcher = p.matcher(text)
        // Only one find is made, so later URLs in the text are ignored.
        matcher.find()
        try {
            // When find failed, group throws IllegalStateException, and the empty catch leaves
            // result as the empty string.
            result = matcher.group()
        } catch (e: Exception) {
        }
        return result
    }


    /**
     * Returns false when it handled the press, either by going back in the WebView history or by
     * closing the panel; returns true only when the panel is already hidden, so the caller can go
     * on with the default back action.
     */
    fun handleBackPress(): Boolean {
        if (requireView().findViewById<RelativeLayout>(ViewIds.webviewContainer).getVisibility() == View.VISIBLE) {
            if (requireView().findViewById<WebView>(ViewIds.webview) != null && requireView().findViewById<WebView>(ViewIds.webview).canGoBack()) {
                requireView().findViewById<WebView>(ViewIds.webview)?.goBack()
            } else {
                resetWebView()
                UiUtils.hideView(requireView().findViewById(ViewIds.webviewContainer))
            }
            return false
        }
        return true
    }
    private fun resetWebView() {
        requireView().findViewById<WebView>(ViewIds.webview).stopLoading()
        // Loading about:blank after stopLoading clears the page, so reopening the panel does not
        // show stale content.
        requireView().findViewById<WebView>(ViewIds.webview).loadUrl("about:blank")
    }

    override fun a(permissions: Array<String>) {
    }

    override fun b(permission: String) {
    }

    override fun c(permissions: Array<String>) {
    }

    override fun d(permission: String) {
    }

}
