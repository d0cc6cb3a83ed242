/*
 * Describes a user's state as read from JSON by Gson, with each property bound to the key in its
 * SerializedName annotation. Every property is nullable because Gson leaves absent keys null, so
 * callers must check before use.
 */
package mi.tiktokloader.bean

data class UserState(
    @com.google.gson.annotations.SerializedName("activated")
    val activated: Boolean?,
    @com.google.gson.annotations.SerializedName("activeTabKey")
    val activeTabKey: Int?,
    @com.google.gson.annotations.SerializedName("bannedInfo")
    val bannedInfo: BannedInfo?,
    @com.google.gson.annotations.SerializedName("follow")
    val follow: List<Any?>?,
    @com.google.gson.annotations.SerializedName("isFetchingNotes")
    val isFetchingNotes: List<Boolean>?,
    @com.google.gson.annotations.SerializedName("loggedIn")
    val loggedIn: Boolean?,
    @com.google.gson.annotations.SerializedName("notes")
    val notes: List<List<Any>>?,
    @com.google.gson.annotations.SerializedName("tabScrollTop")
    val tabScrollTop: List<Int>?,
    @com.google.gson.annotations.SerializedName("userFetchingStatus")
    val userFetchingStatus: String?
) {
    /**
     * Builds the text from all nine properties in declaration order under the label UserX,
     * printing null for any absent one.
     */
    override fun toString(): String {
        return "UserX(activated=$activated, activeTabKey=$activeTabKey, bannedInfo=$bannedInfo, follow=$follow, isFetchingNotes=$isFetchingNotes, loggedIn=$loggedIn, notes=$notes, tabScrollTop=$tabScrollTop, userFetchingStatus=$userFetchingStatus)"
    }
}
