/*
 * Callbacks that report one link check's lifecycle: its start, page source (with an optional
 * accept callback), its end, and its failure.
 */
package mi.tiktokloader.loader.fetcher

interface CheckerListener {
    fun onCheckStarted(link: String)
    fun onCheckSuccess(link: String, html: String, onResult: ((Boolean) -> Unit)?)
    fun onCheckEnded(link: String)
    fun onCheckFailed(link: String)
}
