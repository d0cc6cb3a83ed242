/*
 * Parses a Xiaohongshu page by finding the script that starts with window.__INITIAL_STATE__,
 * unescaping its JSON into an XHSBean and showing a CheckingResultPanelFragment with the cover,
 * avatar, nickname and title. When the panel's data callback fires, the video and cover URLs are
 * moved to https and a TikTokBean carrying the raw JSON goes to onResult. dialogShown and fragment
 * persist across calls and block a second panel while one is still added. Exceptions are
 * swallowed, so a failure after onParsed leaves onResult uncalled.
 */
package mi.tiktokloader.loader.parser

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import mi.tiktokloader.bean.TikTokBean
import mi.tiktokloader.bean.XHSBean
import mi.tiktokloader.dialog.BaseBottomSheetFragment
import mi.tiktokloader.ui.home.checkpanel.CheckingResultModel
import mi.tiktokloader.ui.home.checkpanel.CheckingResultPanelFragment
import mi.tiktokloader.utils.JsonUtils
import mi.tiktokloader.utils.ShareUtils
import org.json.JSONObject
import org.jsoup.Jsoup

class XHSParse : BaseParse() {
    /**
     * Set when a panel is built, cleared by its dismiss callback or at the start of any call that
     * is not blocked.
     */
    var dialogShown =false
    private var fragment: BaseBottomSheetFragment?=null
    override fun parse(
        context: Context,
        link: String,
        htmlContent: String,
        onParsed: ((Boolean) -> Unit)?,
        onResult: ((TikTokBean) -> Unit)?
    ) {
        val contains = htmlContent.contains("window.__INITIAL_STATE__")
        try {
            // The call returns only if the flag is set and the stored fragment is still added; a
            // stale flag is reset just below.
            if(dialogShown){
                if (fragment?.isAdded==true){
                    return
                }
            }
            dialogShown = false
            if (contains) {
                val document = Jsoup.parse(htmlContent)
                val dataObj= document.select("script")
                    .firstOrNull { it.data().startsWith("window.__INITIAL_STATE__") }
                dataObj?.also {
                    // Stripping the prefix leaves the assignment's right side, e.g.
                    // window.__INITIAL_STATE__={...} becomes {...}.
                    var xhsStr =dataObj.data().replace("window.__INITIAL_STATE__=", "")
                    xhsStr = ShareUtils.unescapeUnicode(xhsStr) ?: ""
                    val xhsBean= JsonUtils.fromJson(xhsStr, XHSBean::class.java)
                    val cover= document.select("meta[name]")
                        .firstOrNull { it.attr("name") == "og:image" }?.attr("content")
                    // When the bean is null, false is reported and the !! on the next line throws
                    // into the empty catch, so no panel is shown.
                    onParsed?.invoke(xhsBean != null)
                    val title=xhsBean!!.note?.note?.title?:""
                    // Width, height and video URL all come from the first h264 stream, defaulting
                    // to 0, 0 and an empty string.
                    val width=xhsBean.note?.note?.video?.media?.stream?.h264?.firstOrNull()?.width?:0
                    val height=xhsBean.note?.note?.video?.media?.stream?.h264?.firstOrNull()?.height?:0
                    val videoUrl=xhsBean.note?.note?.video?.media?.stream?.h264?.firstOrNull()?.masterUrl?:""
                    val avatar=xhsBean.note?.note?.user?.avatar
                    val userName=xhsBean.note?.note?.user?.nickname
                    val bean=CheckingResultModel(cover, avatar, userName, xhsBean.note?.note?.title)
                    (context as? AppCompatActivity)?.also {
                        println("show dialog ===== ")
                        val panel=CheckingResultPanelFragment().apply {
                            dialogShown=true
                            setDismissCallback {
                                dialogShown=false
                            }
                        }
                        panel.setData(bean){ showDialog->
                            val url=if (videoUrl.startsWith("//")) {
                                    "https:$videoUrl"
                                } else {
                                    videoUrl
                                }
                            val realUrl=if (url.startsWith("http://")){
                                url.replace("http://","https://")
                            }else{
                                url
                            }
                            val cover=bean.videoCover?:""
                            val coverUrl=if (cover.startsWith("//")) {
                                "https:$cover"
                            } else {
                                cover
                            }
                            val dyData =JSONObject()
                            // The unescaped page JSON travels in the bean under dy_data.
                            dyData.put("dy_data", xhsStr)
                            onResult?.invoke(TikTokBean(-1,
                                link, title,realUrl,
                                coverUrl,null,null, dyData.toString()
                                ,0, 0, "", "",showDialog,width,height))
                        }
                        // The panel is stored only after showSafely, so the next call can check
                        // isAdded on it.
                        panel.showSafely(it.supportFragmentManager)
                        fragment=panel
                    }
                } ?: onParsed?.invoke(false)
            }else{
                onParsed?.invoke(false)
            }
        }catch (e :Exception){
        }
    }
}
