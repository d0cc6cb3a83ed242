/*
 * Looks up a URL in a process-wide in-memory map and returns null when it has no entry.
 */
package mi.tiktokloader.loader

object LinkCache {
    private var urlMap = hashMapOf<String, String>()

    fun getCachedUrl(url: String): String? {
        return urlMap[url]
    }
}
