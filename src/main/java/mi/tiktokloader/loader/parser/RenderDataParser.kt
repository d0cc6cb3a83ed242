/*
 * Reads the URL-encoded JSON in the page's RENDER_DATA element, finds the entry holding aweme data
 * and, for awemeType 68, writes the first URL of each image into the MediaResult. It returns true
 * only in that case. A missing element, empty data, another type or any exception gives false,
 * which lets PageLoader fall back to video extraction.
 */
package mi.tiktokloader.loader.parser

import mi.tiktokloader.loader.download.MediaResult
import org.json.JSONObject
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Document
import java.net.URLDecoder

object RenderDataParser {
    fun parseRenderData(
        originData: MediaResult,
        link: String, document: Document
    ) :Boolean{
        try {
            // A page without RENDER_DATA makes getElementById return null, and the resulting
            // exception is caught below, ending in false.
            val renderStr = document.getElementById("RENDER_DATA")
                .childNode(0).let {
                    (it as? DataNode)?.wholeData
                }
            if (renderStr.isNullOrEmpty()) {
                return false
            }
            val data = JSONObject(URLDecoder.decode(renderStr, "utf-8"))
            val aweme: JSONObject? = kotlin.run {
                val keys: Iterator<String> = data.keys()
                var aweme: JSONObject? = null
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Key "1" is skipped; if several entries hold awemeId or aweme, the last one
                    // iterated is kept.
                    if (key != "1") {
                        val page = data.optJSONObject(key)
                        if (page?.has("awemeId") == true || page?.has("aweme") == true) {
                            aweme = page
                        }
                    }
                }
                aweme
            }
            val detail: JSONObject? = aweme?.optJSONObject("aweme")?.optJSONObject("detail")
            detail?.also {
                val desc = it.optString("desc") ?: ""
                when (it.optInt("awemeType")){
                    68->{
                        val imageList = mutableListOf<String>()
                        // A detail without an images array returns false.
                        val images = it.optJSONArray("images")?: return false
                        val length = images.length()
                        // The range includes length, so index length yields null from
                        // optJSONObject and is skipped by continue.
                        for (i in 0..length) {
                            val urlList = images.optJSONObject(i)?.optJSONArray("urlList")
                                ?.takeIf { it.length() > 0 } ?: continue
                            // Only the first URL of each image is kept; an empty list is skipped.
                            imageList.add(urlList.getString(0))
                        }
                        originData.imageList = imageList
                        return true
                    }
                }
            }
        }catch (e :Exception){
        }
        return false
    }
}
