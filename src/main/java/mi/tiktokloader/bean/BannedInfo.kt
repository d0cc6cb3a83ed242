/*
 * Holds a JSON ban payload of code, reason and showAlert, each nullable and null when its key is
 * absent.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class BannedInfo(
    @SerializedName("code")
    private var code: Int? = null,
    @SerializedName("reason")
    private var reason: String? = null,
    @SerializedName("showAlert")
    private var showAlert: Boolean? = null
)
