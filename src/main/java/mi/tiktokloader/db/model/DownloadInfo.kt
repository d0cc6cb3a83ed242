package mi.tiktokloader.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DownloadInfo(
    @PrimaryKey var id: Long,
    @ColumnInfo var name: String,
    @ColumnInfo var downloadUrl: String,
    @ColumnInfo var coverUrl: String,
    @ColumnInfo var localPath: String,
    @ColumnInfo var downloadTime: Long,
    @ColumnInfo var read: Int,
    @ColumnInfo var imgPaths: String?,
    @ColumnInfo var extra: String?
) {
  /**
   * Fills zero and empty values; id 0 is a real key, so two defaults collide on insert.
   */
  constructor() : this(0, "", "", "", "", 0, 0, "", "");
}
