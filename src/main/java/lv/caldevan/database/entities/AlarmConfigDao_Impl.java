/*
 * Stores alarm rules in the alarm_configs table and reads them back. Insert and update bind an
 * entity's eight columns in one shared order. insert, deleteAllAndInsertAll and deleteAllImp block
 * the calling thread. update, delete and deleteAll return Completables that do their work only
 * when subscribed. Every write runs in a transaction that commits only if all of its statements
 * succeed. load and loadAll return Flowables that run their query again whenever alarm_configs is
 * written, and both map rows through readAll.
 */
package lv.caldevan.database.entities;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lv.caldevan.database.CommonConverters;

@SuppressWarnings("unchecked")
public final class AlarmConfigDao_Impl implements AlarmConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AlarmConfigEntity> __insertionAdapterOfAlarmConfigEntity;

  /**
   * Stores regNumbers as comma-separated text and reads it back the same way.
   */
  private final CommonConverters __commonConverters = new CommonConverters();

  private final EntityDeletionOrUpdateAdapter<AlarmConfigEntity> __updateAdapterOfAlarmConfigEntity;

  /**
   * Compiled once and reused. acquire hands the statement out and release gives it back, so each
   * user must release what it acquires.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AlarmConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarmConfigEntity = new EntityInsertionAdapter<AlarmConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // With REPLACE, inserting an id that already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `alarm_configs` (`id`,`regNumbers`,`fenceId`,`event`,`state`,`isLoud`,`activeFrom`,`activeTo`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmConfigEntity value) {
        bindAll(stmt, value);
      }
    };
    this.__updateAdapterOfAlarmConfigEntity = new EntityDeletionOrUpdateAdapter<AlarmConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict fails the statement, for example setting id to a
        // value another row already has. The transaction then ends without success and rolls back.
        return "UPDATE OR ABORT `alarm_configs` SET `id` = ?,`regNumbers` = ?,`fenceId` = ?,`event` = ?,`state` = ?,`isLoud` = ?,`activeFrom` = ?,`activeTo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmConfigEntity value) {
        bindAll(stmt, value);
        // The entity's id is bound twice: at 1 as a SET value and at 9 for the WHERE clause. The
        // row is therefore matched by the entity's own id, and an id that matches no row changes
        // nothing.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM alarm_configs";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM alarm_configs WHERE id = ?";
      }
    };
  }

  // Positions 1 to 8 follow the column order of the INSERT and UPDATE texts.
  private void bindAll(SupportSQLiteStatement stmt, AlarmConfigEntity value) {
    stmt.bindLong(1, value.getId());
    final String _tmp = __commonConverters.stringListToString(value.getRegNumbers());
    // A null result from the converter is stored as SQL NULL.
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, _tmp);
    }
    if (value.getFenceId() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getFenceId());
    }
    stmt.bindString(4, value.getEvent());
    if (value.getState() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getState());
    }
    // Stored as 1 or 0. readAll reads any non-zero value as true.
    stmt.bindLong(6, value.isLoud() ? 1L : 0L);
    stmt.bindLong(7, value.getActiveFrom());
    stmt.bindLong(8, value.getActiveTo());
  }

  @Override
  public void insert(final AlarmConfigEntity... alarms) {
    // Throws if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in within one transaction. If any one fails, setTransactionSuccessful is
      // skipped and none of them are kept.
      __insertionAdapterOfAlarmConfigEntity.insert(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable update(final AlarmConfigEntity... alarms) {
    // Nothing runs until subscription, and each new subscription runs the update again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Updates each entity by its id. The count of changed rows is not used.
          __updateAdapterOfAlarmConfigEntity.handleMultiple(alarms);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // The delete and the insert of the interface's default logic commit together.
  @Override
  public void deleteAllAndInsertAll(final AlarmConfigEntity... alarms) {
    // Any transactions the default logic begins nest inside this one, so their work commits only
    // when this outer transaction ends successfully.
    __db.beginTransaction();
    try {
      AlarmConfigDao.DefaultImpls.deleteAllAndInsertAll(AlarmConfigDao_Impl.this, alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Runs the same delete as deleteAllImp, but only when subscribed.
        deleteAllImp();
        return null;
      }
    });
  }

  @Override
  public void deleteAllImp() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row. On an empty table it changes nothing and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Given back after the transaction ends, even when the delete threw, so the shared statement
      // can be acquired again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Completable delete(final int id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // The id is bound again each time the statement is borrowed.
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public Flowable<AlarmConfigEntity> load(final int id) {
    // The query and its id are bound once, when load is called. Every re-run of the Flowable uses
    // these same bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM alarm_configs WHERE id = ?", 1);
    _statement.bindLong(1, id);
    // Runs the callable outside a transaction, and again each time alarm_configs is written.
    return RxRoom.createFlowable(__db, false, new String[]{"alarm_configs"}, new Callable<AlarmConfigEntity>() {
      @Override
      public AlarmConfigEntity call() throws Exception {
        final List<AlarmConfigEntity> _rows = readAll(_statement);
        // Takes the first row. With no row the callable returns null, which RxJava 2 cannot carry
        // as an item.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      protected void finalize() {
        // This one query object serves every re-run, so it is returned to its pool only when the
        // callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<AlarmConfigEntity>> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM alarm_configs", 0);
    return RxRoom.createFlowable(__db, false, new String[]{"alarm_configs"}, new Callable<List<AlarmConfigEntity>>() {
      @Override
      public List<AlarmConfigEntity> call() throws Exception {
        return readAll(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<AlarmConfigEntity> readAll(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query. A missing column throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "regNumbers");
      final int _cursorIndexOfFenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "fenceId");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfIsLoud = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoud");
      final int _cursorIndexOfActiveFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "activeFrom");
      final int _cursorIndexOfActiveTo = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTo");
      // Sized to the row count, so the list does not grow while it is filled.
      final List<AlarmConfigEntity> _result = new ArrayList<AlarmConfigEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // fenceId can be NULL. The isNull check keeps it null instead of the 0 that getInt would
        // return.
        final Integer _tmpFenceId = _cursor.isNull(_cursorIndexOfFenceId) ? null : _cursor.getInt(_cursorIndexOfFenceId);
        _result.add(new AlarmConfigEntity(
            _cursor.getInt(_cursorIndexOfId),
            __commonConverters.stringToStringList(_cursor.getString(_cursorIndexOfRegNumbers)),
            _tmpFenceId,
            _cursor.getString(_cursorIndexOfEvent),
            _cursor.getString(_cursorIndexOfState),
            _cursor.getInt(_cursorIndexOfIsLoud) != 0,
            _cursor.getInt(_cursorIndexOfActiveFrom),
            _cursor.getInt(_cursorIndexOfActiveTo)));
      }
      return _result;
    } finally {
      // Closed even when mapping a row throws.
      _cursor.close();
    }
  }
}
