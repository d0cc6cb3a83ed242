/*
 * Maps one page of a comment list from JSON. Because list is List<Any>, Gson fills it with untyped
 * maps, lists and primitives rather than comment objects.
 */
package mi.tiktokloader.bean

import com.google.gson.annotations.SerializedName

data class Comments(
    @SerializedName("cursor")
    private var cursor: String? = null,
    @SerializedName("hasMore")
    private var hasMore: Boolean? = null,
    @SerializedName("list")
    private var list: List<Any>? = null,
    @SerializedName("loading")
    private var loading: Boolean? = null
)
