/*
 * Extension helpers on NewPanelData that detect a panel with neither videos nor images and build
 * TikTokBean download requests from its title, cover and chosen media.
 */
package mi.tiktokloader.ui.home.checkpanel

import mi.tiktokloader.bean.TikTokBean

fun NewPanelData.isEmptyPanel(): Boolean {
    return originVideoList.isNullOrEmpty() && originImageList.isNullOrEmpty()
}

fun NewPanelData.buildImageDownloadBean(
    imageList: List<String>
): TikTokBean {
    return TikTokBean(0, "", title ?: "", "", cover ?: "", imageList)
}

fun NewPanelData.buildVideoDownloadBean(
    video: NewPanelVideoItem
): TikTokBean {
    return TikTokBean(0, "", title ?: "", video.url ?: "", cover ?: "")
}
