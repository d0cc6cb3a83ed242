/*
 * Grid item: an image URL and whether it is selected.
 */
package mi.tiktokloader.ui.home.checkpanel

data class ImageBean(val url: String, var checked: Boolean)
