/*
 * Holds stream metadata parsed by Gson: a string bizId, numeric codes, a duration and a list of
 * stream-type numbers, all null when their keys are absent.
 */
package mi.tiktokloader.bean

data class VideoStreamInfo(
    @com.google.gson.annotations.SerializedName("bizId")
    val bizId: String?,
    @com.google.gson.annotations.SerializedName("bizName")
    val bizName: Int?,
    @com.google.gson.annotations.SerializedName("drmType")
    val drmType: Int?,
    @com.google.gson.annotations.SerializedName("duration")
    val duration: Int?,
    @com.google.gson.annotations.SerializedName("hdrType")
    val hdrType: Int?,
    @com.google.gson.annotations.SerializedName("streamTypes")
    val streamTypes: List<Int>?
) {
    /**
     * Prints under the label VideoX, with streamTypes rendered in list form.
     */
    override fun toString(): String {
        return "VideoX(bizId=$bizId, bizName=$bizName, drmType=$drmType, duration=$duration, hdrType=$hdrType, streamTypes=$streamTypes)"
    }
}
