/*
 * Carries the note body parsed by Gson: title, description, type, times as Long, the author as a
 * User and video data as a VideoInfo.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

/**
 * atUserList, imageList and tagList are typed as Any?, so Gson fills them with raw values and
 * callers must cast each element.
 */
data class NoteX(
    @SerializedName("atUserList")
    val atUserList: List<Any?>?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("imageList")
    val imageList: List<Any?>?,
    @SerializedName("lastUpdateTime")
    val lastUpdateTime: Long?,
    @SerializedName("noteId")
    val noteId: String?,
    @SerializedName("tagList")
    val tagList: List<Any?>?,
    @SerializedName("time")
    val time: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("user")
    val user: User?,
    @SerializedName("video")
    val video: VideoInfo?
)
