/*
 * One video found for the current item, by URL.
 */
package mi.tiktokloader.ui.home.checkpanel

data class NewPanelVideoItem(val url: String?)
