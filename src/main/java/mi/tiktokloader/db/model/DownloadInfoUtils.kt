/*
 * Null-tolerant helpers on a download record; a null record yields an empty list or false. An
 * empty imgPaths splits into one empty string, while hasImgPaths reports false for it.
 */
package mi.tiktokloader.db.model

fun DownloadInfo?.splitImgPaths(): List<String> {
  return this?.imgPaths?.split(",") ?: emptyList()
}

fun DownloadInfo?.hasImgPaths(): Boolean {
  return !this?.imgPaths.isNullOrEmpty()
}

fun DownloadInfo?.hasLocalPath(): Boolean {
  return !this?.localPath.isNullOrEmpty()
}
