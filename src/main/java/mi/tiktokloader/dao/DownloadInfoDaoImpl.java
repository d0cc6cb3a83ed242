/*
 * Maps rows of the downloadInfo table to DownloadInfo objects and back, through Room and RxJava.
 * Reads go through observeAll, which emits a fresh list each time the table changes, and getAll,
 * which reads once; both list the highest id first and share the same row-to-object mapping. Each
 * single-entity write is wrapped in Single.fromCallable, so nothing touches the database until it
 * is subscribed, and then it runs in its own transaction. The three adapters built in the
 * constructor hold the SQL and the bind order that insert, delete and update share, while the list
 * delete runs at once on the calling thread.
 */
package mi.tiktokloader.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import mi.tiktokloader.db.model.DownloadInfo;

/**
 * Every operation goes through the one RoomDatabase given to the constructor; the adapters only
 * turn a DownloadInfo into bound statement arguments.
 */
@SuppressWarnings("unchecked")
public final class DownloadInfoDaoImpl implements DownloadDao{
    private final RoomDatabase __db;

    /**
     * Writes every column, replacing any existing row that has the same id.
     */
    private final EntityInsertionAdapter<DownloadInfo> __insertionAdapterOfDownloadInfo;

    /**
     * Deletes by id alone; the other fields of the entity are never read.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadInfo> __deletionAdapterOfDownloadInfo;

    /**
     * Rewrites every column of the row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadInfo> __updateAdapterOfDownloadInfo;
  public DownloadInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadInfo = new EntityInsertionAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id: an entity with
        // id 0 gets the next free id, while an entity with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `downloadInfo` (`id`,`file_name`,`file_download_url`,`file_cover_url`,`file_local_path`,`file_download_time`,`file_read`,`file_local_img_paths`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadInfo entity) {
        // The bind indices 1 to 9 must follow the column order in the SQL above. The id, time and
        // read fields are always bound as numbers, and each string field is bound as NULL when it
        // is null.
        statement.bindLong(1, entity.getId());
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getFileDownloadUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileDownloadUrl());
        }
        if (entity.getFileCoverUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFileCoverUrl());
        }
        if (entity.getFileLocalPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFileLocalPath());
        }
        statement.bindLong(6, entity.getFileDownloadTime());
        // The int read flag is widened to a long for binding.
        statement.bindLong(7, entity.getFileRead());
        if (entity.getFileLocalImgPaths() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFileLocalImgPaths());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExtra());
        }
      }
    };
    this.__deletionAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // An entity whose id has no row deletes nothing and raises no error.
        return "DELETE FROM `downloadInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadInfo entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict throw, and the open transaction then rolls
        // back.
        return "UPDATE OR ABORT `downloadInfo` SET `id` = ?,`file_name` = ?,`file_download_url` = ?,`file_cover_url` = ?,`file_local_path` = ?,`file_download_time` = ?,`file_read` = ?,`file_local_img_paths` = ?,`extra` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadInfo entity) {
        // The id is bound twice: at 1 it is set to the same value, and at 10 it picks the row in
        // the WHERE clause.
        statement.bindLong(1, entity.getId());
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getFileDownloadUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileDownloadUrl());
        }
        if (entity.getFileCoverUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFileCoverUrl());
        }
        if (entity.getFileLocalPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFileLocalPath());
        }
        statement.bindLong(6, entity.getFileDownloadTime());
        statement.bindLong(7, entity.getFileRead());
        if (entity.getFileLocalImgPaths() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFileLocalImgPaths());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExtra());
        }
        statement.bindLong(10, entity.getId());
      }
    };
  }

  @Override
  public Observable<List<DownloadInfo>> observeAll() {
    // SQLite matches table names without regard to case, so DownloadInfo here names the same table
    // as downloadInfo in the write statements.
    final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the callable on subscription and again whenever the DownloadInfo table is
    // invalidated, each time emitting a newly built list.
    return RxRoom.createObservable(__db, false, new String[]{"DownloadInfo"}, new Callable<List<DownloadInfo>>() {
      @Override
      public List<DownloadInfo> call() throws Exception {
        // The query is re-executed on every call, so each emission reflects the table at that
        // moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query; a missing column makes
          // getColumnIndexOrThrow throw instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
          final int _cursorIndexOfFileCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfFileDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
          final int _cursorIndexOfFileRead = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
          final int _cursorIndexOfFileLocalImgPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_img_paths");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          // Sized to the row count, so an empty table gives an empty list, never null.
          final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadInfo _item;
            _item = new DownloadInfo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpFileName;
            // getString returns null for SQL NULL, so fields stored as NULL come back as null.
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFileDownloadUrl;
            _tmpFileDownloadUrl = _cursor.getString(_cursorIndexOfFileDownloadUrl);
            _item.setFileDownloadUrl(_tmpFileDownloadUrl);
            final String _tmpFileCoverUrl;
            _tmpFileCoverUrl = _cursor.getString(_cursorIndexOfFileCoverUrl);
            _item.setFileCoverUrl(_tmpFileCoverUrl);
            final String _tmpFileLocalPath;
            _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            _item.setFileLocalPath(_tmpFileLocalPath);
            final long _tmpFileDownloadTime;
            _tmpFileDownloadTime = _cursor.getLong(_cursorIndexOfFileDownloadTime);
            _item.setFileDownloadTime(_tmpFileDownloadTime);
            final int _tmpFileRead;
            _tmpFileRead = _cursor.getInt(_cursorIndexOfFileRead);
            _item.setFileRead(_tmpFileRead);
            final String _tmpFileLocalImgPaths;
            _tmpFileLocalImgPaths = _cursor.getString(_cursorIndexOfFileLocalImgPaths);
            _item.setFileLocalImgPaths(_tmpFileLocalImgPaths);
            final String _tmpExtra;
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            _item.setExtra(_tmpExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even when the mapping throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The acquired query is reused by every re-query and returned to Room's pool only when
        // this callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<DownloadInfo>> getAll() {
    final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<DownloadInfo>>() {
      @Override
      public List<DownloadInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
          final int _cursorIndexOfFileCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfFileDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
          final int _cursorIndexOfFileRead = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
          final int _cursorIndexOfFileLocalImgPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_img_paths");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadInfo _item;
            _item = new DownloadInfo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFileDownloadUrl;
            _tmpFileDownloadUrl = _cursor.getString(_cursorIndexOfFileDownloadUrl);
            _item.setFileDownloadUrl(_tmpFileDownloadUrl);
            final String _tmpFileCoverUrl;
            _tmpFileCoverUrl = _cursor.getString(_cursorIndexOfFileCoverUrl);
            _item.setFileCoverUrl(_tmpFileCoverUrl);
            final String _tmpFileLocalPath;
            _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            _item.setFileLocalPath(_tmpFileLocalPath);
            final long _tmpFileDownloadTime;
            _tmpFileDownloadTime = _cursor.getLong(_cursorIndexOfFileDownloadTime);
            _item.setFileDownloadTime(_tmpFileDownloadTime);
            final int _tmpFileRead;
            _tmpFileRead = _cursor.getInt(_cursorIndexOfFileRead);
            _item.setFileRead(_tmpFileRead);
            final String _tmpFileLocalImgPaths;
            _tmpFileLocalImgPaths = _cursor.getString(_cursorIndexOfFileLocalImgPaths);
            _item.setFileLocalImgPaths(_tmpFileLocalImgPaths);
            final String _tmpExtra;
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            _item.setExtra(_tmpExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Long> insert(final DownloadInfo downloadInfo) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // For an entity with id 0 this is the id SQLite just assigned, which the caller needs
          // because the entity passed in still holds 0.
          long _result = __insertionAdapterOfDownloadInfo.insertAndReturnId(downloadInfo);
          // Marked successful before endTransaction, because ending a transaction that is not
          // marked successful rolls it back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Deferred until subscription; it emits Unit because the interface returns a value-less Single.
   */
  @Override
  public Single<Unit> delete(final DownloadInfo downloadInfo) {
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of deleted rows, which is not passed on.
          __deletionAdapterOfDownloadInfo.handle(downloadInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Unit> update(final DownloadInfo downloadInfo) {
    // Deferred like delete; the row with the entity's id gets all of its other values.
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A missing id updates no rows and still commits; the affected-row count is dropped.
          __updateAdapterOfDownloadInfo.handle(downloadInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void delete(List<DownloadInfo> downloadInfo) {
    // Throws if called from within a suspending transaction, where this blocking transaction
    // cannot safely be nested.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One DELETE per entity, all in one transaction, so either every deletion is kept or none
      // is. An empty list runs no statements.
      __deletionAdapterOfDownloadInfo.handleMultiple(downloadInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
