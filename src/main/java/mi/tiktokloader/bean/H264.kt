/*
 * Describes one encoded video stream as JSON gives it: codecs, bitrates, size, durations, quality
 * scores and playback URLs. Every property is nullable with a null default, so a missing key
 * leaves null instead of failing. Only height, masterUrl and width are public. Outside code cannot
 * read the private properties directly; Gson sets them by reflection, and the generated equals,
 * hashCode, toString and copy use them.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson can call that
 * constructor, which is how the null defaults apply.
 */
data class H264(
	@SerializedName("audioBitrate")
	private var audioBitrate: Int? = null,
	@SerializedName("audioChannels")
	private var audioChannels: Int? = null,
	@SerializedName("audioCodec")
	private var audioCodec: String? = null,
	@SerializedName("audioDuration")
	private var audioDuration: Int? = null,
	@SerializedName("avgBitrate")
	private var avgBitrate: Int? = null,
	@SerializedName("backupUrls")
	private var backupUrls: List<String>? = null,
	@SerializedName("defaultStream")
	private var defaultStream: Int? = null,
	@SerializedName("duration")
	private var duration: Int? = null,
	@SerializedName("format")
	private var format: String? = null,
	@SerializedName("fps")
	private var fps: Int? = null,
	@SerializedName("hdrType")
	private var hdrType: Int? = null,
	@SerializedName("height")
	var height: Int? = null,
	@SerializedName("masterUrl")
	var masterUrl: String? = null,
	@SerializedName("psnr")
	private var psnr: Int? = null,
	@SerializedName("qualityType")
	private var qualityType: String? = null,
	@SerializedName("rotate")
	private var rotate: Int? = null,
	@SerializedName("size")
	private var size: Int? = null,
	@SerializedName("ssim")
	private var ssim: Int? = null,
	@SerializedName("streamDesc")
	private var streamDesc: String? = null,
	@SerializedName("streamType")
	private var streamType: Int? = null,
	@SerializedName("videoBitrate")
	private var videoBitrate: Int? = null,
	@SerializedName("videoCodec")
	private var videoCodec: String? = null,
	@SerializedName("videoDuration")
	private var videoDuration: Int? = null,
	@SerializedName("vmaf")
	private var vmaf: Int? = null,
	@SerializedName("volume")
	private var volume: Int? = null,
	@SerializedName("weight")
	private var weight: Int? = null,
	@SerializedName("width")
	var width: Int? = null
)
