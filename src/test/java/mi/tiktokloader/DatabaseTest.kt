/*
 * Exercises the download table through the app's DAO: insert, read order, update, delete, and the
 * opening of older database files at version 4. resetDatabase closes and forgets the app's
 * singleton and deletes the file before each scenario. Every DAO call runs on the io scheduler and
 * is awaited through get().
 */
package mi.tiktokloader

import android.database.sqlite.SQLiteDatabase
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun daoKeepsRecordsNewestFirstUpdatesAndDeletes() {
        resetDatabase()
        // A first argument of 0 lets the autoincrement column assign the id, so the returned ids
        // rise with each insert.
        val ids = listOf("a", "b", "c").map { dao.insert(DownloadInfo(0, it, "u", "c", "/$it.mp4", 1, 0, null, null)).get() }
        assertTrue(ids[0] < ids[1] && ids[1] < ids[2])
        val all = dao.getAll().get()
        // All three share the download time 1, yet they come back last inserted first.
        assertEquals(listOf("c", "b", "a"), all.map { it.name })
        all[2].read = 1
        dao.update(all[2]).get()
        // all[2] is "a", the first inserted, so only the last entry changes.
        assertEquals(listOf(0, 0, 1), dao.getAll().get().map { it.read })
        dao.delete(all[1]).get()
        assertEquals(listOf("c", "a"), dao.getAll().get().map { it.name })
        Single.fromCallable { dao.delete(dao.getAll().blockingGet()) }.get()
        assertEquals(0, dao.getAll().get().size)
    }

    @Test
    fun version2And3DatabasesOpenAsVersion4WithTheirRecords() {
        for (version in 2..3) {
            resetDatabase()
            val file = AppHost.app.getDatabasePath("download.db")
            file.parentFile!!.mkdirs()
            SQLiteDatabase.openOrCreateDatabase(file, null).run {
                val imgColumn = if (version == 3) ", file_local_img_paths TEXT" else ""
                // Version 2 files lack file_local_img_paths, and both versions lack extra, which
                // opening must add.
                execSQL("CREATE TABLE downloadInfo (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, file_name TEXT NOT NULL, file_download_url TEXT NOT NULL, file_cover_url TEXT NOT NULL, file_local_path TEXT NOT NULL, file_download_time INTEGER NOT NULL, file_read INTEGER NOT NULL$imgColumn)")
                execSQL("INSERT INTO downloadInfo (id, file_name, file_download_url, file_cover_url, file_local_path, file_download_time, file_read) VALUES (5, 'old', 'u', 'c', '/old.mp4', 7, 1)")
                // Setting version writes the file's user_version, the number Room reads to choose
                // migrations.
                this.version = version
                close()
            }
            val old = dao.getAll().get().single()
            // The old row keeps its id 5 and its read flag, while the columns it never had read as
            // null.
            assertEquals("5 old 1 null null", "${old.id} ${old.name} ${old.read} ${old.imgPaths} ${old.extra}")
            dao.insert(DownloadInfo(0, "new", "u", "c", "", 8, 0, "/1.jpg,/2.jpg", "x")).get()
            assertEquals(listOf("/1.jpg,/2.jpg", null), dao.getAll().get().map { it.imgPaths })
            assertEquals(4, AppDataBase.getInstance().openHelper.readableDatabase.version)
        }
    }

    companion object {
        /**
         * Running on the io scheduler keeps Room's queries off the test's main thread.
         */
        fun <T> Single<T>.get(): T = subscribeOn(Schedulers.io()).blockingGet()

        val dao get() = AppDataBase.getInstance().downloadInfoDao

        /** Drops the app's database singleton (kept across tests) and its file, so the next use opens anew. */
        fun resetDatabase() {
            val field = AppDataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }
            (field.get(null) as AppDataBase?)?.close()
            field.set(null, null)
            AppHost.app.deleteDatabase("download.db")
        }
    }
}
