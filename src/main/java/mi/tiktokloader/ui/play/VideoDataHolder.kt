/*
 * Keeps one process-wide list of DownloadInfo entries that the player screens read by index.
 * replaceVideos swaps the contents in place, so the list object that videos hands out stays the
 * same.
 */
package mi.tiktokloader.ui.play

import mi.tiktokloader.db.model.DownloadInfo

class VideoDataHolder private constructor() {
    var videos = mutableListOf<DownloadInfo>()
        private set

    fun replaceVideos(list: List<DownloadInfo>) {
        videos.clear()
        videos.addAll(list)
    }

    companion object {
        private var instance: VideoDataHolder? = null

        fun getInstance(): VideoDataHolder {
            if (instance == null) {
                synchronized(VideoDataHolder::class) {
                    instance = VideoDataHolder()
                }
            }
            return instance!!
        }
    }
}
