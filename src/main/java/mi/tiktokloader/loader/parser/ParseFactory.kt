/*
 * Chooses a parser for a link: Xiaohongshu links all get one shared, lazily created XHSParse, so
 * its dialog state spans calls, and other links get null.
 */
package mi.tiktokloader.loader.parser

import mi.tiktokloader.loader.PlatformMatcher

class ParseFactory {
    companion object {
        val xhsParse by lazy { XHSParse() }
        fun getParser(link: String): BaseParse? {
            return when {
                PlatformMatcher.isXiaohongshuLink(link) ->xhsParse
                else -> null
            }
        }
    }
}
