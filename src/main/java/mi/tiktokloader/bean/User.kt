/*
 * Holds a note author's avatar, nickname and id as Gson reads them, and any of them may be null.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("userId")
    val userId: String?
)
