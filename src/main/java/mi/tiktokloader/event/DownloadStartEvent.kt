/*
 * Carries no data; its type alone signals that a download started.
 */
package mi.tiktokloader.event

class DownloadStartEvent {
}
