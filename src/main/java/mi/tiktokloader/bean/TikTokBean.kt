/*
 * Holds one downloadable item: its source link, title, video and cover URLs, optional image URLs
 * and local paths, plus mutable download progress, state, file location and size.
 */
package mi.tiktokloader.bean

data class TikTokBean(
    var downloadId: Int,
    val link: String,
    val title: String,
    val videoUrl: String,
    val coverUrl: String,
    var imgList: List<String>? = null,
    var imgLocalPath: List<String>? = null,
    var extra: String? = null,
    var progress: Int = 0,
    var downloadState: Int = 0,
    var filePath: String = "",
    var fileName: String = "",
    var withWatermark: Boolean = false,
    var width: Int = 0,
    var height: Int = 0
)

/**
 * Returns true only when imgList is non-null and has at least one entry.
 */
fun TikTokBean.hasImgList(): Boolean {
    return !imgList.isNullOrEmpty()
}
