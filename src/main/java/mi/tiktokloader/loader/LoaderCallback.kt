/*
 * Receives loader events: link-check events carry the raw URL, while parse and download events
 * pass the same TikTokBean, which is updated in place as the download progresses.
 */
package mi.tiktokloader.loader

import mi.tiktokloader.bean.TikTokBean

interface LoaderCallback {

    fun onParsed(taskModel: TikTokBean)
    fun onDownloadStart(taskModel: TikTokBean)
    fun onDownloadComplete(taskModel: TikTokBean)
    fun onDownloadProgress(taskModel: TikTokBean)
    fun onDownloadError(taskModel: TikTokBean)
    fun onCheckStart(url: String)
    fun onCheckFailed(url: String)
    fun onLinkAccepted(url: String)
}
