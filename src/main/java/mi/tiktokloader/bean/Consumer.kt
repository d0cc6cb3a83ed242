/*
 * Maps a single originVideoKey string from JSON, which is null when the key is absent.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Consumer(
    @SerializedName("originVideoKey")
    private var originVideoKey: String? = null
)
