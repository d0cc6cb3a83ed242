/*
 * Maps a JSON object with one duration key, which stays null if the key is missing.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Capa(
    @SerializedName("duration")
    private var duration: Int? = null
)
