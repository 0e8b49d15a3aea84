/*
 * Room DAO over the NetworkRequestData table that holds pending POSTs. insert adds a row and
 * returns its generated id, delete removes the row with a matching uid, and getAll reads every row
 * back into new objects. The constructor builds the insert and delete statement adapters once;
 * insert and delete each run inside their own transaction. All three methods first call Room's
 * assertNotSuspendingTransaction, and getAll must run off the main thread, as TestSupport.rows
 * does.
 */
package fr.telnovan.nsp_sdk;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkRequestDao_Impl implements NetworkRequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NetworkRequestData> __insertionAdapterOfNetworkRequestData;

  private final EntityDeletionOrUpdateAdapter<NetworkRequestData> __deletionAdapterOfNetworkRequestData;

  public NetworkRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a row whose nonzero uid already exists fail with a constraint error
    // instead of replacing it.
    this.__insertionAdapterOfNetworkRequestData = new EntityInsertionAdapter<NetworkRequestData>(__db) {
      @Override
      public String createQuery() {
        // A uid of 0 becomes NULL, so SQLite picks the next id.
        return "INSERT OR ABORT INTO `NetworkRequestData` (`uid`,`url`,`jsondata`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkRequestData value) {
        stmt.bindLong(1, value.uid);
        // A null url or jsondata is bound as SQL NULL, because bindString does not accept null.
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        if (value.jsondata == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.jsondata);
        }
      }
    };
    // Only uid is matched, so an object with the right uid is enough. A uid with no row deletes
    // nothing and raises no error.
    this.__deletionAdapterOfNetworkRequestData = new EntityDeletionOrUpdateAdapter<NetworkRequestData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NetworkRequestData` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkRequestData value) {
        stmt.bindLong(1, value.uid);
      }
    };
  }

  @Override
  public long insert(final NetworkRequestData nrd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid. For example, a fresh object with uid 0 in an empty table gets 1,
      // but the field nrd.uid itself is left unchanged.
      long _result = __insertionAdapterOfNetworkRequestData.insertAndReturnId(nrd);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits only if setTransactionSuccessful was reached. A thrown insert or delete is rolled
      // back here.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NetworkRequestData nrd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNetworkRequestData.handle(nrd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NetworkRequestData> getAll() {
    final String _sql = "SELECT * FROM NetworkRequestData";
    // The statement is taken from Room's pool with no bind arguments and is returned to the pool
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // These calls throw if the table lacks one of the three columns, before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfJsondata = CursorUtil.getColumnIndexOrThrow(_cursor, "jsondata");
      final List<NetworkRequestData> _result = new ArrayList<NetworkRequestData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkRequestData _item;
        _item = new NetworkRequestData();
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        // A NULL column comes back as a null String, mirroring the NULL binding on insert.
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.jsondata = _cursor.getString(_cursorIndexOfJsondata);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
