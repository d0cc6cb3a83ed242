/*
 * Holds what one page link yielded: the HTML as name, distinct video URLs, and image URLs.
 */
package mi.tiktokloader.loader.download

class MediaResult (
    url: String? = null,
    var name: String? = null,
    val videoSet: MutableSet<String> = mutableSetOf(),
    var imageList: MutableList<String> = mutableListOf(),
    type: String = "common"
) {
    fun touch(link: String?) {
    }
}
