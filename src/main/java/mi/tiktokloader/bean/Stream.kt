/*
 * Groups stream lists by codec; only h264 has a typed element, H264, while av1 and h265 stay
 * untyped.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Stream(
    @SerializedName("av1")
    val av1: List<Any?>?,
    @SerializedName("h264")
    val h264: List<H264>?,
    @SerializedName("h265")
    val h265: List<Any?>?
)
