/*
 * Provides one Room database file, download.db, holding the DownloadInfo table through
 * DownloadDao. getInstance builds it lazily once and registers two migrations that take schema 2
 * up to the declared version 4 by adding nullable text columns.
 */
package mi.tiktokloader.db.database

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.dao.DownloadDao

@androidx.room.Database(entities = [mi.tiktokloader.db.model.DownloadInfo::class], version = 4)
abstract class AppDataBase: androidx.room.RoomDatabase() {
    abstract val downloadInfoDao: DownloadDao
    companion object {
        /**
         * Volatile makes a fully built instance visible to threads that read it outside the lock.
         */
        @Volatile
        private var instance: AppDataBase? = null
        class AddFileLocalImgPathsMigration : Migration(2, 3){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get null in the new column, so no data copy is needed.
                database.execSQL("ALTER TABLE downloadInfo ADD COLUMN file_local_img_paths TEXT")
            }
        }

        class AddExtraMigration : Migration(3, 4){
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE downloadInfo ADD COLUMN extra TEXT")
            }
        }
        fun getInstance(): AppDataBase{
            if (instance == null){
                synchronized(AppDataBase::class){
                    // Checked again under the lock so two threads racing past the first check
                    // build only one database.
                    if (instance == null) instance = Room.databaseBuilder(
                        BaseApplication.instance,
                        AppDataBase::class.java,
                        "download.db")
                        .addMigrations(getMigration2To3())
                        .addMigrations(getMigration3To4())
                        .build()
                }
            }
            return instance!!
        }
        fun getMigration2To3(): Migration = AddFileLocalImgPathsMigration()

        fun getMigration3To4(): Migration = AddExtraMigration()
    }
}
