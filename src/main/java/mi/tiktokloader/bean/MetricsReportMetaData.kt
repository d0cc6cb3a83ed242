/*
 * Maps a reading-metrics JSON record: the current report type, whether the current note was
 * collected, commented on or liked, whether its author was followed, and the stay time in seconds.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

/**
 * All seven properties are private and stay null when their keys are missing.
 */
data class MetricsReportMetaData(	
	@SerializedName("currentReportType")
	private var currentReportType: String? = null,
	@SerializedName("isCollectCurrentNote")
	private var isCollectCurrentNote: Boolean? = null,
	@SerializedName("isCommentCurrentNote")
	private var isCommentCurrentNote: Boolean? = null,
	@SerializedName("isFollowCurrentNoteAuthor")
	private var isFollowCurrentNoteAuthor: Boolean? = null,
	@SerializedName("isLikeCurrentNote")
	private var isLikeCurrentNote: Boolean? = null,
	@SerializedName("noteStaySeconds")
	private var noteStaySeconds: Int? = null,
	@SerializedName("startReadNoteClientTimeStamp")
	private var startReadNoteClientTimeStamp: Int? = null
)
