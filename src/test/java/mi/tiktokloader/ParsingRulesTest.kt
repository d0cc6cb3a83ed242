/*
 * Checks the rules that turn a fetched page into a MediaResult. They cover video URLs from video
 * and source tags, gallery images from style attributes, image posts from the URL-encoded
 * RENDER_DATA JSON, unicode unescaping, the per-link records of DataCenter, and which links get a
 * page-text parser. Every parse call builds a fresh MediaResult and has PageLoader.parseHtml fill
 * it from a Jsoup document, so parsing cases share no state. Only the DataCenter test touches a
 * shared singleton, and it registers its listener and clears the singleton before saving anything.
 */
package mi.tiktokloader

import mi.tiktokloader.loader.download.DataCenter
import mi.tiktokloader.loader.download.MediaResult
import mi.tiktokloader.loader.html.PageLoader
import mi.tiktokloader.loader.parser.ParseFactory
import mi.tiktokloader.loader.parser.XHSParse
import mi.tiktokloader.utils.ShareUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ParsingRulesTest {

    /**
     * Returns the result that parseHtml filled for this link, so the same HTML can be tried under
     * different links and give different results.
     */
    private fun parse(link: String, html: String) = MediaResult().also { PageLoader.parseHtml(it, link, Jsoup.parse(html)) }

    @Test
    fun videoAndSourceTagsGiveTheVideoUrls() {
        // The first src has spaces and no scheme and comes out trimmed with https added, and its
        // repeat in a source tag merges because videoSet is a set. The source tag outside any
        // video element (5.mp4) is never read.
        val page = "<video src=' //cdn.a/1.mp4 '><source src='//cdn.a/1.mp4'><source src='blob:https://a/2'></video>" +
            "<video><source src='https://cdn.a/3.m3u8'><source src='https://cdn.a/4.mp4?x=1'></video><source src='https://cdn.a/5.mp4'>"
        assertEquals(setOf("https://cdn.a/1.mp4", "blob:https://a/2", "https://cdn.a/3.m3u8", "https://cdn.a/4.mp4?x=1"),
            parse("https://www.example.com/v", page).videoSet)
        // Under this link the blob and .m3u8 entries are dropped and only the two .mp4 URLs are
        // kept.
        assertEquals(setOf("https://cdn.a/1.mp4", "https://cdn.a/4.mp4?x=1"), parse("https://xhslink.com/a", page).videoSet)
    }

    @Test
    fun xiaohongshuGalleryGivesItsImagesAndNoVideos() {
        // An og:type of article makes the page a gallery: images come from the background-image
        // url of each swiper-wrapper child. The url may be quoted with a double quote or with the
        // &quot; entity, and a missing scheme becomes https. The div with no style, the later
        // background entry pointing at 1.jpg again, and the width-only style add no items.
        val page = "<head><meta name='og:type' content='article'></head><body><video src='https://cdn.a/1.mp4'></video>" +
            "<div class='swiper-wrapper'><div style='background-image: url(\"//img.a/1.jpg\")'></div><div></div>" +
            "<div style='background-image: url(&quot;https://img.a/2.jpg&quot;);'></div><div style='background: url(\"//img.a/1.jpg\")'></div><div style='width: 100px'></div></div></body>"
        val result = parse("https://www.xiaohongshu.com/explore/1", page)
        assertEquals(listOf("https://img.a/1.jpg", "https://img.a/2.jpg"), result.imageList)
        assertTrue(result.videoSet.isEmpty())
        // The same page with og:type video is read for its video tag instead.
        assertEquals(setOf("https://cdn.a/1.mp4"), parse("https://www.xiaohongshu.com/explore/1", page.replace("article", "video")).videoSet)
    }

    @Test
    fun renderDataGivesTheFirstUrlOfEachImageOfAnImagePost() {
        fun page(type: Int): String {
            // The first image has two URLs and only the first is taken. The middle entry has no
            // urlList and adds nothing, so two images come out of three entries.
            val images = JSONArray().put(JSONObject().put("urlList", JSONArray().put("https://img.a/1.webp").put("https://img.b/1.webp")))
                .put(JSONObject()).put(JSONObject().put("urlList", JSONArray().put("https://img.a/2.webp")))
            // Key "1" holds an aweme with no detail, so the parser has to look past it to the
            // detail under key "33".
            val data = JSONObject().put("1", JSONObject().put("aweme", JSONObject()))
                .put("33", JSONObject().put("aweme", JSONObject().put("detail", JSONObject().put("awemeType", type).put("images", images))))
            // The JSON is URL-encoded inside the script tag and must be decoded before it is read.
            // The video tag that follows shows which source wins for each type.
            return "<script id='RENDER_DATA' type='application/json'>${URLEncoder.encode(data.toString(), "utf-8")}</script>" +
                "<video src='https://v.a/1.mp4'></video>"
        }
        // With type 68 the images are taken and the page's video tag is ignored. With type 0
        // (below) the images are ignored and the video tag is read.
        val post = parse("https://www.douyin.com/note/1", page(68))
        assertEquals(listOf("https://img.a/1.webp", "https://img.a/2.webp"), post.imageList)
        assertTrue(post.videoSet.isEmpty())
        val video = parse("https://www.douyin.com/video/1", page(0))
        assertTrue(video.imageList.isEmpty())
        assertEquals(setOf("https://v.a/1.mp4"), video.videoSet)
        // With no RENDER_DATA at all, the video tag alone still gives the video.
        assertEquals(setOf("https://v.a/1.mp4"), parse("https://www.douyin.com/video/2", "<video src='https://v.a/1.mp4'>").videoSet)
    }

    @Test
    fun unescapeUnicodeDecodesWholeEscapesOnly() {
        assertEquals("https://a/b.mp4 A \uD83D\uDE00", ShareUtils.unescapeUnicode("https:\\u002F\\u002Fa\\u002Fb.mp4 \\U0041 \\ud83d\\ude00"))
        assertEquals("\\u00zz \\n \\u004", ShareUtils.unescapeUnicode("\\u00zz \\n \\u004"))
        assertNull(ShareUtils.unescapeUnicode(null))
    }

    @Test
    fun dataCenterKeepsARecordPerLinkAndReportsTheFirstResult() {
        val center = DataCenter.getInstance()
        val heard = mutableListOf<Boolean>()
        // The listener hears only changes of the found state, not every save.
        center.setStatusListener { heard.add(it) }
        center.clear()
        var found = 0
        // A page with no title reports nothing, and currentItem stays null even though URLs are
        // already saved for both links.
        center.saveHtml(AppHost.app, "a", "<head></head><body><video src='https://v/1.mp4'></video></body>") { found++ }
        center.saveVideoUrl(AppHost.app, "a", "https://v/2.mp4") { found++ }
        center.saveVideoUrl(AppHost.app, "b", "https://v/3.mp4") { found++ }
        assertEquals(0, found)
        assertNull(center.currentItem)
        // Once "a" has a title, both this save and the next one report, so found reaches 2. The
        // set then holds only v/2: the v/1 tag of the replaced page is not kept.
        center.saveHtml(AppHost.app, "a", "<head><title>A</title></head>") { found++ }
        center.saveVideoUrl(AppHost.app, "a", "https://v/2.mp4") { found++ }
        assertEquals(2, found)
        assertEquals(setOf("https://v/2.mp4"), center.currentItem!!.videoSet)
        // Giving "b" a title makes it the current item, and it still carries the URL saved for it
        // earlier, so each link keeps its own record.
        center.saveHtml(AppHost.app, "b", "<head><title>B</title></head>") { found++ }
        assertEquals(setOf("https://v/3.mp4"), center.currentItem!!.videoSet)
        center.clear()
        assertNull(center.currentItem)
        // The listener hears false from the first clear, true at the first report and false from
        // the last clear. The later reports add nothing.
        assertEquals(listOf(false, true, false), heard)
    }

    @Test
    fun onlyXiaohongshuLinksHaveAPageTextParser() {
        assertNull(ParseFactory.getParser("https://www.douyin.com/video/1"))
        val parser = ParseFactory.getParser("https://xhslink.com/a/1") as XHSParse
        val flags = mutableListOf<Boolean>()
        // A page with no state, a state with broken JSON and an empty state each call the first
        // callback with false, and the second callback never runs, since it would add true.
        parser.parse(AppHost.app, "https://xhslink.com/a/1", "<html><body>no state</body></html>", { flags.add(it) }, { flags.add(true) })
        parser.parse(AppHost.app, "https://xhslink.com/a/1", "<script>window.__INITIAL_STATE__={bad</script>", { flags.add(it) }, { flags.add(true) })
        parser.parse(AppHost.app, "https://xhslink.com/a/1", "<script> window.__INITIAL_STATE__={}</script>", { flags.add(it) }, { flags.add(true) })
        assertEquals(listOf(false, false, false), flags)
    }
}
