/*
 * Title, cover and the video and image lists shown in the panel.
 */
package mi.tiktokloader.ui.home.checkpanel

data class NewPanelData(
    val title: String?,
    var cover: String?,
    val originVideoList: List<NewPanelVideoItem>?,
    val originImageList: List<String>?
)
