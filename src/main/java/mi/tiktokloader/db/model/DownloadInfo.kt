/*
 * Maps one downloaded item to a row of the downloadInfo table, with mutable fields so callers can
 * fill and update a record in place. Path and time columns carry file_ prefixed names, and
 * imgPaths holds a comma-joined list read by the helpers in DownloadInfoUtils.
 */
package mi.tiktokloader.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The JvmName annotations give Java callers accessors named after the columns, such as getFileName
 * and setFileName for name, rather than getName.
 */
@Entity(tableName = "downloadInfo")
data class DownloadInfo(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(name = "file_name") @get:JvmName("getFileName") @set:JvmName("setFileName") var name: String,
    @ColumnInfo(name = "file_download_url") @get:JvmName("getFileDownloadUrl") @set:JvmName("setFileDownloadUrl") var downloadUrl: String,
    @ColumnInfo(name = "file_cover_url") @get:JvmName("getFileCoverUrl") @set:JvmName("setFileCoverUrl") var coverUrl: String,
    @ColumnInfo(name = "file_local_path") @get:JvmName("getFileLocalPath") @set:JvmName("setFileLocalPath") var localPath: String,
    @ColumnInfo(name = "file_download_time") @get:JvmName("getFileDownloadTime") @set:JvmName("setFileDownloadTime") var downloadTime: Long,
    @ColumnInfo(name = "file_read") @get:JvmName("getFileRead") @set:JvmName("setFileRead") var read: Int,
    @ColumnInfo(name = "file_local_img_paths") @get:JvmName("getFileLocalImgPaths") @set:JvmName("setFileLocalImgPaths") var imgPaths: String?,
    @ColumnInfo var extra: String?
) {
  /**
   * Fills zero and empty values; an id of 0 lets the database assign a fresh key on insert.
   */
  constructor() : this(0, "", "", "", "", 0, 0, "", "");
}
