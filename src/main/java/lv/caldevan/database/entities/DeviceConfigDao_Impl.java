/*
 * Stores per-device configuration rows in the SQLite table device_configs through Room and reads
 * them back. The constructor builds four reusable statement holders: an insert-or-replace adapter,
 * an update adapter keyed by deviceId, and two shared delete statements. The public methods run
 * these holders inside database transactions. insert runs at once on the caller's thread, while
 * update and both deletes return RxJava Completables that do nothing until subscribed. load
 * returns a Flowable that maps a matching row back into a DeviceConfigEntity; the lastUpdate and
 * nextUpdate dates pass through one shared CommonConverters instance in both directions.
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

import java.util.concurrent.Callable;

import lv.caldevan.database.CommonConverters;

import org.threeten.bp.LocalDateTime;

@SuppressWarnings("unchecked")
public final class DeviceConfigDao_Impl implements DeviceConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceConfigEntity> __insertionAdapterOfDeviceConfigEntity;

  /**
   * One converter serves the insert and update binds and load: dates are written with
   * dateTimeToString and read back with dateTimeFromString, so a stored value round-trips only if
   * the two methods agree on the string form.
   */
  private final CommonConverters __commonConverters = new CommonConverters();

  private final EntityDeletionOrUpdateAdapter<DeviceConfigEntity> __updateAdapterOfDeviceConfigEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public DeviceConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceConfigEntity = new EntityInsertionAdapter<DeviceConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // On a conflict with an existing row, OR REPLACE removes the old row and inserts the new
        // one instead of failing. The column order here fixes bind indexes 1 to 15 below.
        return "INSERT OR REPLACE INTO `device_configs` (`deviceId`,`updatePending`,`isOn`,`isOffFinal`,`sleepInterval`,`wakeTime`,`accelIntervalEnabled`,`accelConnInterval`,`accelAroundTheClock`,`accelStart`,`accelEnd`,`lastUpdate`,`nextUpdate`,`timeToNextUpdate`,`gpsOnly`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceConfigEntity value) {
        stmt.bindLong(1, value.getDeviceId());
        // Booleans are stored as 1 or 0; load turns any non-zero value back into true.
        stmt.bindLong(2, value.getUpdatePending() ? 1L : 0L);
        stmt.bindLong(3, value.isOn() ? 1L : 0L);
        stmt.bindLong(4, value.isOffFinal() ? 1L : 0L);
        stmt.bindLong(5, value.getSleepInterval());
        // wakeTime may be null, and bindString does not accept null, so column 6 is bound as SQL
        // NULL instead.
        if (value.getWakeTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWakeTime());
        }
        stmt.bindLong(7, value.getAccelIntervalEnabled() ? 1L : 0L);
        stmt.bindLong(8, value.getAccelConnInterval());
        stmt.bindLong(9, value.getAccelAroundTheClock() ? 1L : 0L);
        stmt.bindLong(10, value.getAccelStart());
        stmt.bindLong(11, value.getAccelEnd());
        final String _tmp;
        // When the converter yields null, column 12 is stored as NULL; column 13 below follows the
        // same rule.
        _tmp = __commonConverters.dateTimeToString(value.getLastUpdate());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __commonConverters.dateTimeToString(value.getNextUpdate());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        // timeToNextUpdate is a boxed Long, so null is kept as SQL NULL rather than being unboxed,
        // which would throw.
        if (value.getTimeToNextUpdate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimeToNextUpdate());
        }
        stmt.bindLong(15, value.getGpsOnly() ? 1L : 0L);
      }
    };
    this.__updateAdapterOfDeviceConfigEntity = new EntityDeletionOrUpdateAdapter<DeviceConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // There are sixteen placeholders: fifteen SET values plus the WHERE key. Each row is
        // matched by the entity's own deviceId, so an entity with no stored row changes nothing
        // and raises no error. OR ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `device_configs` SET `deviceId` = ?,`updatePending` = ?,`isOn` = ?,`isOffFinal` = ?,`sleepInterval` = ?,`wakeTime` = ?,`accelIntervalEnabled` = ?,`accelConnInterval` = ?,`accelAroundTheClock` = ?,`accelStart` = ?,`accelEnd` = ?,`lastUpdate` = ?,`nextUpdate` = ?,`timeToNextUpdate` = ?,`gpsOnly` = ? WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceConfigEntity value) {
        stmt.bindLong(1, value.getDeviceId());
        stmt.bindLong(2, value.getUpdatePending() ? 1L : 0L);
        stmt.bindLong(3, value.isOn() ? 1L : 0L);
        stmt.bindLong(4, value.isOffFinal() ? 1L : 0L);
        stmt.bindLong(5, value.getSleepInterval());
        if (value.getWakeTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWakeTime());
        }
        stmt.bindLong(7, value.getAccelIntervalEnabled() ? 1L : 0L);
        stmt.bindLong(8, value.getAccelConnInterval());
        stmt.bindLong(9, value.getAccelAroundTheClock() ? 1L : 0L);
        stmt.bindLong(10, value.getAccelStart());
        stmt.bindLong(11, value.getAccelEnd());
        final String _tmp;
        _tmp = __commonConverters.dateTimeToString(value.getLastUpdate());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __commonConverters.dateTimeToString(value.getNextUpdate());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        if (value.getTimeToNextUpdate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimeToNextUpdate());
        }
        stmt.bindLong(15, value.getGpsOnly() ? 1L : 0L);
        // Index 16 fills the WHERE clause with the same deviceId as index 1, so the key is
        // rewritten to itself.
        stmt.bindLong(16, value.getDeviceId());
      }
    };
    // A shared statement is compiled once and reused; callers must acquire it and then release it
    // afterwards.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_configs";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_configs WHERE deviceId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DeviceConfigEntity... configEntity) {
    __db.assertNotSuspendingTransaction();
    // All given entities are written in one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back; with three
    // entities where the second fails, none are stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceConfigEntity.insert(configEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable update(final DeviceConfigEntity... devices) {
    // fromCallable defers the work until subscription and repeats it on every subscription. The
    // subscriber's scheduler decides which thread runs it.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per entity, inside the surrounding transaction. An
          // empty array runs nothing and still completes.
          __updateAdapterOfDeviceConfigEntity.handleMultiple(devices);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the shared holder even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable delete(final int deviceId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The shared statement is reused, so deviceId is bound again on every run instead of once
        // when delete is called.
        _stmt.bindLong(_argIndex, deviceId);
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
  public Flowable<DeviceConfigEntity> load(final int deviceId) {
    final String _sql = "SELECT * FROM device_configs WHERE deviceId = ?";
    // This query object is acquired once per load call, and its single argument is bound here.
    // Every re-run of the Flowable reuses it; it is freed only through finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // The table array tells Room which table's changes should make the Flowable query again. false
    // means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"device_configs"}, new Callable<DeviceConfigEntity>() {
      @Override
      public DeviceConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is resolved by name and throws if the column is missing, so renaming
          // a column in the table breaks this lookup.
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfUpdatePending = CursorUtil.getColumnIndexOrThrow(_cursor, "updatePending");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          final int _cursorIndexOfIsOffFinal = CursorUtil.getColumnIndexOrThrow(_cursor, "isOffFinal");
          final int _cursorIndexOfSleepInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepInterval");
          final int _cursorIndexOfWakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTime");
          final int _cursorIndexOfAccelIntervalEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "accelIntervalEnabled");
          final int _cursorIndexOfAccelConnInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "accelConnInterval");
          final int _cursorIndexOfAccelAroundTheClock = CursorUtil.getColumnIndexOrThrow(_cursor, "accelAroundTheClock");
          final int _cursorIndexOfAccelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "accelStart");
          final int _cursorIndexOfAccelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "accelEnd");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
          final int _cursorIndexOfNextUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "nextUpdate");
          final int _cursorIndexOfTimeToNextUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeToNextUpdate");
          final int _cursorIndexOfGpsOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsOnly");
          final DeviceConfigEntity _result;
          // Only the first row is read; if no row has this deviceId, _result stays null.
          if(_cursor.moveToFirst()) {
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            final boolean _tmpUpdatePending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpdatePending);
            _tmpUpdatePending = _tmp != 0;
            final boolean _tmpIsOn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOn);
            _tmpIsOn = _tmp_1 != 0;
            final boolean _tmpIsOffFinal;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsOffFinal);
            _tmpIsOffFinal = _tmp_2 != 0;
            final int _tmpSleepInterval;
            _tmpSleepInterval = _cursor.getInt(_cursorIndexOfSleepInterval);
            final String _tmpWakeTime;
            // getString returns null for a NULL column, which matches the nullable wakeTime
            // written by the binds.
            _tmpWakeTime = _cursor.getString(_cursorIndexOfWakeTime);
            final boolean _tmpAccelIntervalEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAccelIntervalEnabled);
            _tmpAccelIntervalEnabled = _tmp_3 != 0;
            final int _tmpAccelConnInterval;
            _tmpAccelConnInterval = _cursor.getInt(_cursorIndexOfAccelConnInterval);
            final boolean _tmpAccelAroundTheClock;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAccelAroundTheClock);
            _tmpAccelAroundTheClock = _tmp_4 != 0;
            final int _tmpAccelStart;
            _tmpAccelStart = _cursor.getInt(_cursorIndexOfAccelStart);
            final int _tmpAccelEnd;
            _tmpAccelEnd = _cursor.getInt(_cursorIndexOfAccelEnd);
            final LocalDateTime _tmpLastUpdate;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfLastUpdate);
            // The stored string goes back through the same converter that wrote it; a NULL column
            // reaches dateTimeFromString as null.
            _tmpLastUpdate = __commonConverters.dateTimeFromString(_tmp_5);
            final LocalDateTime _tmpNextUpdate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfNextUpdate);
            _tmpNextUpdate = __commonConverters.dateTimeFromString(_tmp_6);
            final Long _tmpTimeToNextUpdate;
            // getLong returns 0 for a NULL column, so without this check a missing value could not
            // be told apart from a stored 0.
            if (_cursor.isNull(_cursorIndexOfTimeToNextUpdate)) {
              _tmpTimeToNextUpdate = null;
            } else {
              _tmpTimeToNextUpdate = _cursor.getLong(_cursorIndexOfTimeToNextUpdate);
            }
            final boolean _tmpGpsOnly;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfGpsOnly);
            _tmpGpsOnly = _tmp_7 != 0;
            // The arguments must follow the entity constructor's parameter order; swapping two
            // ints such as accelStart and accelEnd would compile without error but would misplace
            // the values.
            _result = new DeviceConfigEntity(_tmpDeviceId,_tmpUpdatePending,_tmpIsOn,_tmpIsOffFinal,_tmpSleepInterval,_tmpWakeTime,_tmpAccelIntervalEnabled,_tmpAccelConnInterval,_tmpAccelAroundTheClock,_tmpAccelStart,_tmpAccelEnd,_tmpLastUpdate,_tmpNextUpdate,_tmpTimeToNextUpdate,_tmpGpsOnly);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on each run, even when reading a column throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is garbage-collected, not when a
        // subscriber cancels, so it stays held for as long as the Flowable is reachable.
        _statement.release();
      }
    });
  }
}
