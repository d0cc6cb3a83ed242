package mi.tiktokloader.loader.fetcher

interface CheckerListener {
    fun onCheckStarted(link: String)
    fun onVideoFound(link: String, videoUrl: String, callback : ((Boolean) -> Unit)?)
    fun onStopped(link: String)
    fun onFailed(link: String)
}
