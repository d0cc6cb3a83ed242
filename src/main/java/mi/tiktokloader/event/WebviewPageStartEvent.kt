/*
 * Carries the non-null URL of the web view page whose start it reports.
 */
package mi.tiktokloader.event

data class WebviewPageStartEvent(val url: String)
