/*
 * Pulls media links out of an already parsed HTML page into a MediaResult. parseHtml picks a path
 * from the link: Xiaohongshu article pages get image URLs from the inline styles of their slides
 * and stop there, and Douyin pages stop if RenderDataParser fills the result. Every other case,
 * including a failed Douyin parse, falls through to extractVideoUrls, which keeps only src values
 * that pass isVideoUrl. getMetaContent and getTitle are lookup helpers over meta tags and the
 * title.
 */
package mi.tiktokloader.loader.html

import android.net.Uri
import android.util.Log
import mi.tiktokloader.ext.ImageUrlUtils
import mi.tiktokloader.StorageHelper
import mi.tiktokloader.loader.PlatformMatcher
import mi.tiktokloader.loader.download.MediaResult
import mi.tiktokloader.loader.parser.RenderDataParser
import org.jsoup.nodes.Document

object PageLoader {
    fun parseHtml(originData: MediaResult, link: String, document: Document) {
        when {
            // getMetaContent matches on the meta name attribute, so og:type must appear there, not
            // in a property attribute.
            PlatformMatcher.isXiaohongshuLink(link) && getMetaContent(document, "og:type") == "article" -> {
                // 小红书图集
                val imageList = mutableListOf<String>()
                // Only the first swiper-wrapper is read, and each direct child is taken as one
                // slide; a null from cleanUrl or a repeated URL is dropped.
                document.getElementsByClass("swiper-wrapper").firstOrNull()?.children()
                    ?.forEach {
                        val style = it.attr("style")
                        if (!style.isNullOrEmpty()) {
                            // Expects an inline style holding url("..."). For example, url("abc")
                            // yields abc: the text between the ( and " pair and the closing " and
                            // ) pair. A style without url(" gives nothing.
                            ImageUrlUtils.cleanUrl(
                                style.substringAfter("(\"", "").substringBefore("\")")
                            )?.takeIf { url ->
                                url.isNotEmpty() && !imageList.contains(url)
                            }?.let { url ->
                                imageList.add(url)
                            }
                        }
                    }
                // The list replaces any earlier one, and the early return means video extraction
                // is skipped even when no image was found.
                originData.imageList = imageList
                return
            }
            PlatformMatcher.isDouyinLink(link) -> {
                // 抖音图集
                if (RenderDataParser.parseRenderData(originData, link, document)) {
                    return
                }
            }
        }
        // Duplicates were already removed in extractVideoUrls; an empty list adds nothing and logs
        // nothing.
        extractVideoUrls(link, document)?.takeIf { it.isNotEmpty() }?.let { set ->
            originData.videoSet.addAll(set.toSet())
            Log.d(
                "DataCenter === ",
                "setHtml  检测到html中有视频url \n $set"
            )
        }
    }

    fun extractVideoUrls(link: String, document: Document): MutableList<String> {
        val urlList = mutableListOf<String>()
        // Elements.attr gives the src of the first matching video element, or an empty string when
        // there is none.
        ImageUrlUtils.cleanUrl(document.select("video[src]").attr("src"))
            ?.takeIf { isVideoUrl(link, it) }?.let {
                if (!urlList.contains(it)) {
                    urlList.add(it)
                }
            }
        // The space makes this a descendant selector, so it picks up children such as source tags
        // inside a video element.
        document.select("video [src]").forEach {
            ImageUrlUtils.cleanUrl(it.attr("src"))?.takeIf { url ->
                isVideoUrl(link, url)
            }?.let { url ->
                if (!urlList.contains(url)) {
                    urlList.add(url)
                }
            }
        }
        return urlList
    }

    fun getMetaContent(document: Document, metaName: String): String? {
        val metas = document.getElementsByTag("meta")
        // The first meta whose name matches wins, and null comes back when none matches.
        return metas.firstOrNull { it.attr("name") == metaName }?.attr("content")
    }

    fun getTitle(document: Document): String? {
        // An empty title text falls back to the og:title meta, which may itself be null.
        val title = document.select("head title").text()
        return if (title.isNullOrEmpty()) {
            getMetaContent(document, "og:title")
        } else title
    }

    private fun isVideoUrl(link: String, url: String): Boolean {
        val uri = Uri.parse(url)
        val realUrl = uri.buildUpon().clearQuery().build().toString()
        // When StorageHelper.hasUnmatchedKeyword returns true for the page link, any non-empty URL
        // is accepted.
        return realUrl.isNotEmpty() &&
                (StorageHelper.hasUnmatchedKeyword(link) ||
                        realUrl.startsWith("http") && realUrl.endsWith(".mp4"))
    }
}
