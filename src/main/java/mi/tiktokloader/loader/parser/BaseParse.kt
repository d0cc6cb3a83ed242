/*
 * Abstract parser contract taking a page's HTML, with optional callbacks for parse success and for
 * a TikTokBean result.
 */
package mi.tiktokloader.loader.parser

import android.content.Context
import mi.tiktokloader.bean.TikTokBean

abstract class BaseParse {
    abstract fun parse(context:Context, url: String, htmlContent: String, onParsed: ((Boolean) -> Unit)?,onResult: ((TikTokBean) -> Unit)?)
}
