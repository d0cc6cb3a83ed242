/*
 * Holds the one normalization step applied to a link string.
 */
package mi.tiktokloader.ext

/**
 * The link as it is handed to the loader: surrounding whitespace is dropped.
 */
fun String.filterLink(): String {
    return trim()
}
