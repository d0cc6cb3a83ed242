/*
 * Carries an integer search state with optional text; Keep shields it from shrinking.
 */
package mi.tiktokloader.event

import androidx.annotation.Keep

@Keep
data class SearchStateEvent(val state: Int, val content: String?)
