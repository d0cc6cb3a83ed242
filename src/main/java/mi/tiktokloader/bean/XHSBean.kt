/*
 * Top-level JSON holder for note and user; @Keep stops the shrinker from removing or renaming the
 * class.
 */
package mi.tiktokloader.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class XHSBean(
    @SerializedName("note")
    val note: Note?,
    @SerializedName("user")
    val user: UserState?
)
