/*
 * Holds one note's page state as Gson reads it from JSON: the note body as a NoteX, its comments,
 * comment input text and selection, layout heights, media width, volume and the previous route.
 * Every property is nullable, so a key missing from the JSON leaves that value null and each
 * reader must check it before use.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Note(
    @SerializedName("commentAt")
    val commentAt: List<Any?>?,
    @SerializedName("commentNickName")
    val commentNickName: String?,
    @SerializedName("commentSelectionEnd")
    val commentSelectionEnd: Int?,
    @SerializedName("commentSelectionStart")
    val commentSelectionStart: Int?,
    @SerializedName("commentTarget")
    val commentTarget: EmptyBean?,
    @SerializedName("commentValue")
    val commentValue: String?,
    @SerializedName("comments")
    val comments: Comments?,
    @SerializedName("currentTime")
    val currentTime: Long?,
    @SerializedName("firstNoteId")
    val firstNoteId: String?,
    @SerializedName("gotoPage")
    val gotoPage: String?,
    @SerializedName("isImgFullscreen")
    val isImgFullscreen: Boolean?,
    @SerializedName("mediaWidth")
    val mediaWidth: Int?,
    @SerializedName("metricsReportMetaData")
    val metricsReportMetaData: MetricsReportMetaData?,
    @SerializedName("note")
    val note: NoteX?,
    @SerializedName("noteContentHeight")
    val noteContentHeight: Int?,
    @SerializedName("noteHeight")
    val noteHeight: Int?,
    @SerializedName("noteId")
    val noteId: String?,
    @SerializedName("prevRoute")
    val prevRoute: String?,
    @SerializedName("prevRouteData")
    val prevRouteData: PrevRouteData?,
    @SerializedName("showRedmoji")
    val showRedmoji: Boolean?,
    @SerializedName("volume")
    val volume: Int?
)
