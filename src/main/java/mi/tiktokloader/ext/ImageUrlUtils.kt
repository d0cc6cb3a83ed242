/*
 * Turns URL strings scraped from pages into absolute ones, or into null when nothing is left.
 */
package mi.tiktokloader.ext

object ImageUrlUtils {

    /**
     * Trims a URL taken from a page attribute or style. A protocol-relative URL ("//host/path")
     * gets the https scheme; a null or blank value gives null.
     */
    @JvmStatic
    fun cleanUrl(url: String?): String? {
        val trimmed = url?.trim()
        // A whitespace-only value trims to empty and so also returns null.
        if (trimmed.isNullOrEmpty()) return null
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }
}
