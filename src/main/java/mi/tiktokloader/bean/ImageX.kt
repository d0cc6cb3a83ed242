/*
 * Maps two file-id strings from JSON, one for a first frame and one for a thumbnail, both
 * nullable.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class ImageX(
	@SerializedName("firstFrameFileid")
	private var firstFrameFileid: String? = null,
	@SerializedName("thumbnailFileid")
	private var thumbnailFileid: String? = null
)
