package mi.tiktokloader.db.model

/**
 * An empty imgPaths gives one empty string, not an empty list.
 */
fun splitImgPaths(downloadInfo: DownloadInfo?): List<String> {
  return downloadInfo?.imgPaths?.split(",") ?: emptyList()
}

fun hasImgPaths(downloadInfo: DownloadInfo?): Boolean {
  return !downloadInfo?.imgPaths.isNullOrEmpty()
}

fun hasLocalPath(downloadInfo: DownloadInfo?): Boolean {
  return !downloadInfo?.localPath.isNullOrEmpty()
}
