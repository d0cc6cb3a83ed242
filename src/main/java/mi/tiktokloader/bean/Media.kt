/*
 * Groups a stream, video info and a numeric video id parsed from JSON; only stream is public.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Media(
	@SerializedName("stream")
	var stream: Stream? = null,
	@SerializedName("video")
	private var video: VideoStreamInfo? = null,
	@SerializedName("videoId")
	private var videoId: Long? = null
)
