/*
 * Holds the nullable cover, avatar, nickname and description shown by the result panel.
 */
package mi.tiktokloader.ui.home.checkpanel

data class CheckingResultModel(
        val videoCover: String?,
        val avatar: String?,
        val nickname: String?,
        val desc: String?
)
