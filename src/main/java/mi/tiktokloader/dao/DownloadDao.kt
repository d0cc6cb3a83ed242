/*
 * Declares the Room access for download records. Both reads list rows newest-first by id;
 * observeAll re-emits whenever the table changes, getAll emits once. Insert yields the new row id.
 */
package mi.tiktokloader.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Observable
import io.reactivex.Single
import mi.tiktokloader.db.model.DownloadInfo

@Dao
interface DownloadDao {
  @Query(
      "SELECT * FROM DownloadInfo ORDER BY id DESC")
  fun observeAll(): Observable<List<DownloadInfo>>

  @Query(
      "SELECT * FROM DownloadInfo ORDER BY id DESC")
  fun getAll(): Single<List<DownloadInfo>>

  @Insert
  fun insert(downloadInfo: DownloadInfo): Single<Long>

  @Delete
  fun delete(downloadInfo: DownloadInfo): Single<Unit>

  /**
   * Unlike the single-row delete, this batch delete runs synchronously and returns nothing.
   */
  @Delete
  fun delete(downloadInfo: List<DownloadInfo>)

  @Update
  fun update(downloadInfo: DownloadInfo): Single<Unit>
}
