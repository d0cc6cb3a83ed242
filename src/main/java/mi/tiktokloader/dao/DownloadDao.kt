package mi.tiktokloader.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.l
import io.reactivex.u
import mi.tiktokloader.db.model.DownloadInfo

@Dao
interface DownloadDao {
  @Query(
      """""")
  fun observeAll(): l<List<DownloadInfo>>

  @Query(
      """""")
  fun loadAll(): u<List<DownloadInfo>>

  /**
   * The default conflict strategy aborts when the id already exists.
   */
  @Insert
  fun insert(downloadInfo: DownloadInfo): u<Long>

  @Delete
  fun delete(downloadInfo: DownloadInfo): u<Unit>

  /**
   * Not reactive, so this blocks the calling thread.
   */
  @Delete
  fun deleteAll(downloadInfo: List<DownloadInfo>)
}
