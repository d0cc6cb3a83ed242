/*
 * Checks a link by loading it in a WebView and polling the rendered page for up to 30 seconds. A
 * page start clears DataCenter and starts the poll timer. Each tick injects JavaScript that
 * returns the page HTML through java_obj, and that HTML goes to the listener and to DataCenter.
 * For blocked-keyword links, intercepted .mp4 requests are saved as video URLs instead. Message
 * 101 ends a check through onCheckEnded, the timer's onFinish ends it through onCheckFailed, and
 * shared state is changed on the main-looper handler.
 */
package mi.tiktokloader.loader.fetcher

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import bility.red.downloader.R
import mi.tiktokloader.StorageHelper
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.event.WebviewPageStartEvent
import mi.tiktokloader.loader.LinkCache
import mi.tiktokloader.loader.PlatformMatcher
import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.UiUtils

class WebViewChecker(val webview: WebView) {
    /**
     * Left null until check() assigns it, so callbacks fired before the first check reach no one.
     */
    var listener: CheckerListener? = null
    private var progressBar: ProgressBar? = null
    private var timer: CountDownTimer? = null
    private var link: String? = null
    /**
     * True from a page start until the check ends, fails or is cancelled; it gates which
     * intercepted requests count.
     */
    private var checking = false
    /**
     * Limits the slow-check analytics event to once per check; check() resets it.
     */
    private var timeoutSent = false

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // 101 ends the current check once the page source has been handed over
                101 -> {
                    // Drops any 101 still queued, such as the delayed one from handleSource, so
                    // one batch ends the check once.
                    removeMessages(101)
                    stopLoading()
                }
            }
        }
    }

    init {
        setupWebView()
    }

    private fun stopLoading() {
        post {
            checking = false
            cancelTimer()
            listener?.onCheckEnded(link.orEmpty())
        }
    }

    /**
     * Any exception here is printed and the WebView keeps its current user agent.
     */
    private fun applyUserAgent(link: String?) {
        try {
            val defaultUserAgent: String = webview.settings.userAgentString
            val start = defaultUserAgent.indexOf("(")
            val end = defaultUserAgent.indexOf(")") + 1
            defaultUserAgent.substring(start, end)

            val defaultBrowser =
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36"

            // Kuaishou links get a mobile Chrome agent and every other link gets a desktop Mac
            // Chrome agent.
            val ua = if (PlatformMatcher.isKuaishouLink(link.orEmpty())) {
                "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Mobile Safari/537.36"
            } else {
                // These zoom and viewport settings stay on the WebView for later checks, because
                // the Kuaishou branch never resets them.
                webview.settings.useWideViewPort = false
                webview.settings.setSupportZoom(true)
                webview.settings.builtInZoomControls = true
                webview.settings.loadWithOverviewMode = false
                webview.setInitialScale(100)
                defaultBrowser
            }

            webview.settings.userAgentString = ua
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupWebView() {
        // The progress bar comes from a view tag, so it is null unless the WebView was tagged with
        // R.id.progressId.
        progressBar = webview.getTag(R.id.progressId) as? ProgressBar
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        // The name "java_obj" must match the object that checkHtml's script calls.
        webview.addJavascriptInterface(InJavaScriptLocalObj(this), "java_obj")
        WebView.setWebContentsDebuggingEnabled(true)
        webview.webViewClient = MyWebViewClient(this)
        webview.webChromeClient = MyWebChromeClient(progressBar)
    }

    private fun checkHtml() {
        post {
            // The requested link is passed rather than the page URL, so results stay keyed to the
            // link given to check() even after redirects.
            webview.loadUrl(
                "javascript:window.java_obj.showSource('$link',document.getElementsByTagName('html')[0].innerHTML)"
            )
        }
    }

    private fun onTimeoutReached() {
        checking = true
        startTimer()
    }

    private fun startTimer() {
        timer?.cancel()
        timer = null
        // The timer ticks every 1.5 s, giving about 20 HTML polls before onFinish reports failure.
        val timeOut = 30000L
        timer = object : CountDownTimer(timeOut, 1500L) {
            override fun onTick(millisUntilFinished: Long) {
                checkHtml()
                println("=====$millisUntilFinished")

                // The event fires on the first tick once 10 s have passed, when
                // millisUntilFinished drops below 20000.
                if (millisUntilFinished < timeOut - 10000L && timeoutSent.not()) {
                    timeoutSent = true
                    Analytics.logEvent("CheckingTimeoutUrl") {
                        putString("checkLink", "$link")
                    }
                }
            }

            override fun onFinish() {
                timer = null
                // The check has ended, so later intercepted videos no longer count.
                checking = false
                Analytics.trackEvent("check_time_out")
                listener?.onCheckFailed(link.orEmpty())
            }
        }

        timer?.start()
    }

    private fun cancelTimer() {
        post {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Runs actions on the main looper, where WebView calls and this class's fields are handled,
     * even when the caller is a WebView background thread.
     */
    private fun post(action: () -> Unit) {
        handler.post { action() }
    }

    class MyWebViewClient(val checker: WebViewChecker) : WebViewClient() {
        /**
         * Every navigation, including redirects, stays inside this WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        /**
         * The default handling cancels loads that hit certificate errors.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?,
        ): WebResourceResponse? {
            // Requests are intercepted off the main thread, so the check state is read inside a
            // posted action.
            checker.post {
                Log.d("shouldInterceptRequest", view?.url.orEmpty())
                if (checker.link != null && StorageHelper.containsBlockedKeyword(checker.link!!) && checker.checking) {
                    val requestURl = (request?.url?.toString() ?: "")
                    println("requestURl = $requestURl")
                    // The query is cleared before testing, so a URL whose path ends in ".mp4"
                    // still matches when it is followed by "?token=…".
                    if (Uri.parse(requestURl).buildUpon().clearQuery().build().toString()
                            .endsWith(".mp4") &&
                        Uri.parse(requestURl).buildUpon().clearQuery().build().toString()
                            .startsWith("http")
                    ) {
                        DataCenter.getInstance().saveVideoUrl(
                            checker.webview.context,
                            checker.link.orEmpty(),
                            requestURl
                        ) {
                            checker.stopLoading()
                        }
                    }
                }
            }
            // The request itself is never altered; interception only observes it.
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Each real page start, redirects included, restarts the full 30-second window; for
            // example, a redirect 5 s in leaves 30 s more, not 25 s.
            if (url != null && !url.contains("blank") && url.isNotEmpty()) {
                checker.post {
                    DataCenter.getInstance().clear()
                    checker.onTimeoutReached()
                    EventBusInstance.instance.post(WebviewPageStartEvent(url))
                }
            } else {
                // Blank loads, such as the about:blank load from cancel(), start no timer.
                EventBusInstance.instance.post(WebviewPageStartEvent(""))
            }
        }
    }

    /**
     * The class is declared inner so that it can use the outer post.
     */
    internal inner class MyWebChromeClient(val progressBar: ProgressBar?) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            post {
                // The bar shows only while a load is in progress, that is at 1 to 99.
                if (newProgress >= 100 || newProgress == 0) progressBar?.let { UiUtils.hideView(it) } else progressBar?.let { UiUtils.showView(it) }
                progressBar?.progress = newProgress
            }
        }
    }

    class InJavaScriptLocalObj(val core: WebViewChecker) {
        @JavascriptInterface
        fun showSource(url: String, html: String) {
            // JavaScript interface calls arrive off the main thread, so handling moves to the
            // handler.
            core.handler.post { handleSource(url, html) }
        }

        @JavascriptInterface
        fun showDescription(str: String) {
            println("====>html=$str")
        }

        private fun handleSource(url: String, html: String) {
            // A parser that takes the page ends the check, so later polls don't parse it again.
            core.listener?.onCheckSuccess(url, html) { if (it) core.handler.sendEmptyMessage(101) }
            // Saving the HTML ends the check 3 s after DataCenter calls back, unless a 101 has
            // already ended it.
            DataCenter.getInstance().saveHtml(core.webview.context, url, html) {
                core.handler.sendEmptyMessageDelayed(101, 3000)
            }
        }
    }

    /**
     * The blank load stops the current page without starting a new timer, because onPageStarted
     * skips URLs that contain "blank".
     */
    fun cancel() {
        webview.stopLoading()
        webview.loadUrl("about:blank")
        checking = false
        cancelTimer()
        listener?.onCheckFailed(link.orEmpty())
    }

    fun check(link: String, checkerListener: CheckerListener) {
        this.link = link
        timeoutSent = false
        // For a cached link, the listener gets only onCheckStarted, and no page load, timer or end
        // callback follows.
        val oldLink = LinkCache.getCachedUrl(link)
        if (oldLink.isNullOrEmpty().not()) {
            listener = checkerListener
            listener?.onCheckStarted(link)
            return
        }

        applyUserAgent(link)
        // The load and the listener assignment are queued together on the main looper.
        post {
            webview.loadUrl(link)
            listener = checkerListener
            listener?.onCheckStarted(link)
        }
    }
}
