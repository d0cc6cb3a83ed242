/*
 * Holds one recommended app for Gson: an optional drawable id, a display name, and a URI scheme
 * read from the JSON key url.
 */
package mi.tiktokloader.widget

import com.google.gson.annotations.SerializedName

data class RecommendApp(@SerializedName(value = "icon") val icon: Int?,
                        @SerializedName(value = "name") val name: String,
                        @SerializedName(value = "url") val schema: String) {

}
