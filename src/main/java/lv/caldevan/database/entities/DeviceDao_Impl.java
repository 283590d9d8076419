/*
 * Maps DeviceEntity objects to and from rows of the SQLite table devices through Room, using
 * seventeen columns in one fixed order. The constructor builds the insert and update adapters,
 * whose bind methods copy an entity's fields into statement parameters, and two shared delete
 * statements. The write methods wrap these in transactions: some run at once on the calling
 * thread, and others wait inside an RxJava Completable until it is subscribed. Each query method
 * binds its arguments once, then hands RxRoom a Callable that opens a cursor and rebuilds entities
 * each time the devices table changes. The two converter instances turn dates, battery level and
 * sensor type into text when binding and back when reading, so both directions use the same text
 * forms.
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

import lv.caldevan.core.cgps.BatteryLevel;
import lv.caldevan.core.cgps.SensorType;
import lv.caldevan.database.CGpsConverters;
import lv.caldevan.database.CommonConverters;

import org.threeten.bp.LocalDateTime;

/**
 * The SQL strings name columns as text, so the bind indices, the column lists and the DeviceEntity
 * constructor argument order must all change together when a column is added or moved.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  // Database that every adapter and statement here is created against and that every transaction
  // is opened on.
  private final RoomDatabase __db;

  // Insert adapter; insert passes it the whole entity array inside one transaction.
  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  // Converts lastUpdate and posTime between LocalDateTime and stored text, both when binding and
  // when reading.
  private final CommonConverters __commonConverters = new CommonConverters();

  // Converts batteryLevel and posSensorType between their types and stored text, in both
  // directions.
  private final CGpsConverters __cGpsConverters = new CGpsConverters();

  // Update adapter; its statement matches rows by id, so only entities whose id already has a row
  // change anything.
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  // Reusable compiled statement that clears the table, shared by deleteAll and deleteAllImp; each
  // use must acquire it and release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable single-row delete whose only parameter is the id.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only creates the adapters and statements; the SQL each createQuery returns is compiled when
  // that statement is first acquired.
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a row that conflicts on a key or unique constraint and writes the new
        // one, so inserting an existing id overwrites that row instead of failing. The seventeen
        // placeholders take their values by position in the column list.
        return "INSERT OR REPLACE INTO `devices` (`id`,`isCheckGps`,`isOn`,`regNo`,`name`,`lastUpdate`,`sleepTimeRequested`,`sleepTimeCurrent`,`batteryLevel`,`temperature`,`voltage`,`posTime`,`posSensorType`,`posLat`,`posLng`,`posRadius`,`isRemoved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers below treat any non-zero value as true.
        _tmp = value.isCheckGps() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOn() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // Text fields are checked for null first and bound as SQL NULL in that case.
        if (value.getRegNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegNo());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        // The converter's text result decides the bind, and a null result stores NULL.
        final String _tmp_2 = __commonConverters.dateTimeToString(value.getLastUpdate());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // Boxed Integer, unboxed only in the else branch, so a null never reaches bindLong.
        if (value.getSleepTimeRequested() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSleepTimeRequested());
        }
        if (value.getSleepTimeCurrent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSleepTimeCurrent());
        }
        final String _tmp_3 = __cGpsConverters.batteryLevelToString(value.getBatteryLevel());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        // Temperature and voltage are Doubles bound with bindDouble, so fractional values are
        // kept.
        if (value.getTemperature() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getTemperature());
        }
        if (value.getVoltage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getVoltage());
        }
        final String _tmp_4 = __commonConverters.dateTimeToString(value.getPosTime());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        // Sensor type is stored as the converter's text, or NULL when that text is null.
        final String _tmp_5 = __cGpsConverters.sensorTypeToString(value.getPosSensorType());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        if (value.getPosLat() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getPosLat());
        }
        if (value.getPosLng() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getPosLng());
        }
        // posRadius is an Integer that is widened to long for binding.
        if (value.getPosRadius() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getPosRadius());
        }
        final int _tmp_6;
        _tmp_6 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
      }
    };
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its changes. The
        // WHERE placeholder is the eighteenth and is bound after the SET list.
        return "UPDATE OR ABORT `devices` SET `id` = ?,`isCheckGps` = ?,`isOn` = ?,`regNo` = ?,`name` = ?,`lastUpdate` = ?,`sleepTimeRequested` = ?,`sleepTimeCurrent` = ?,`batteryLevel` = ?,`temperature` = ?,`voltage` = ?,`posTime` = ?,`posSensorType` = ?,`posLat` = ?,`posLng` = ?,`posRadius` = ?,`isRemoved` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Parameters 1 to 17 follow the same order as the insert bind, and the two must be kept in
        // step.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isCheckGps() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOn() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        if (value.getRegNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegNo());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        final String _tmp_2 = __commonConverters.dateTimeToString(value.getLastUpdate());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        if (value.getSleepTimeRequested() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSleepTimeRequested());
        }
        if (value.getSleepTimeCurrent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSleepTimeCurrent());
        }
        final String _tmp_3 = __cGpsConverters.batteryLevelToString(value.getBatteryLevel());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getTemperature());
        }
        if (value.getVoltage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getVoltage());
        }
        final String _tmp_4 = __commonConverters.dateTimeToString(value.getPosTime());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        final String _tmp_5 = __cGpsConverters.sensorTypeToString(value.getPosSensorType());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        if (value.getPosLat() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getPosLat());
        }
        if (value.getPosLng() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getPosLng());
        }
        if (value.getPosRadius() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getPosRadius());
        }
        final int _tmp_6;
        _tmp_6 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        // The WHERE parameter gets the same id as the first SET parameter, so id itself never
        // changes through this statement. For example, an entity with id 7 rewrites only the row
        // whose id is 7, and if no such row exists nothing changes.
        stmt.bindLong(18, value.getId());
      }
    };
    // This statement has no parameters, so an acquired instance can run without binding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM devices";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id placeholder is bound again on every delete call before the statement runs.
        final String _query = "DELETE FROM devices WHERE id = ?";
        return _query;
      }
    };
  }

  // Runs at once on the calling thread and writes all given entities in one transaction, so if any
  // insert throws, none of them stay. An empty array opens and commits a transaction that writes
  // nothing.
  @Override
  public void insert(final DeviceEntity... entity) {
    // Room's check that this blocking call is not made from inside a coroutine-based transaction
    // on the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceEntity.insert(entity);
      // Marks success only after every row is written; endTransaction in finally then commits, or
      // rolls back if this line was not reached.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a deferred Completable: nothing is written until it is subscribed, on whatever thread
  // the subscription runs, and each subscription runs the update again. The array is read only
  // when call runs.
  @Override
  public Completable update(final DeviceEntity... devices) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple updates each entity in order and returns a changed-row count that is
          // not used here. A failure ends the transaction without success, and the Completable
          // signals that error.
          __updateAdapterOfDeviceEntity.handleMultiple(devices);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs the interface's default body, reached through Kotlin's DefaultImpls, with this object as
  // receiver so the DAO calls it makes land on the methods here. Wrapping it in one transaction
  // makes all its steps commit or roll back together, and any transactions those calls open nest
  // inside this one.
  @Override
  public void deleteAllAndInsertAll(final DeviceEntity... devices) {
    __db.beginTransaction();
    try {
      DeviceDao.DefaultImpls.deleteAllAndInsertAll(DeviceDao_Impl.this, devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred like update: the table is emptied only when the Completable is subscribed. It shares
  // its statement with deleteAllImp, which does the same work at once on the calling thread.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired before the transaction opens and released in finally after the
        // transaction ends, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Released after endTransaction so the shared statement is free for the next acquire, by
          // this method or by deleteAllImp.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Blocking version of deleteAll that clears every row at once. If a transaction on this database
  // is already open, this one nests, and its change lasts only if the outer transaction commits.
  @Override
  public void deleteAllImp() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deferred delete of the row with the given id; an id with no row deletes nothing and still
  // completes normally.
  @Override
  public Completable delete(final int id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // Binding happens on the acquired statement inside call, so each subscription binds id
        // again before the statement runs.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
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

  // Observes the single row with the given id. The query is bound once here and reused for every
  // emission, and RxRoom runs call on subscription and again whenever the devices table is
  // reported changed.
  @Override
  public Flowable<DeviceEntity> load(final int deviceId) {
    final String _sql = "SELECT * FROM devices WHERE id = ?";
    // Takes a query object sized for one argument from Room's shared pool; it goes back to the
    // pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // false means the query is not run inside a transaction, and the table array lists the tables
    // whose changes trigger a rerun.
    return RxRoom.createFlowable(__db, false, new String[]{"devices"}, new Callable<DeviceEntity>() {
      @Override
      public DeviceEntity call() throws Exception {
        // false and null mean the cursor is not copied into memory and the query has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so a missing column throws at once
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsCheckGps = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckGps");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          final int _cursorIndexOfRegNo = CursorUtil.getColumnIndexOrThrow(_cursor, "regNo");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
          final int _cursorIndexOfSleepTimeRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeRequested");
          final int _cursorIndexOfSleepTimeCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeCurrent");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
          final int _cursorIndexOfPosTime = CursorUtil.getColumnIndexOrThrow(_cursor, "posTime");
          final int _cursorIndexOfPosSensorType = CursorUtil.getColumnIndexOrThrow(_cursor, "posSensorType");
          final int _cursorIndexOfPosLat = CursorUtil.getColumnIndexOrThrow(_cursor, "posLat");
          final int _cursorIndexOfPosLng = CursorUtil.getColumnIndexOrThrow(_cursor, "posLng");
          final int _cursorIndexOfPosRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "posRadius");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          // Only the first row is read; further matching rows are ignored, and if nothing matches
          // _result is null.
          final DeviceEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read as int to match the DeviceEntity constructor.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsCheckGps;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheckGps);
            // Any non-zero stored value reads as true: 1 and 2 both give true, and 0 gives false.
            _tmpIsCheckGps = _tmp != 0;
            final boolean _tmpIsOn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOn);
            _tmpIsOn = _tmp_1 != 0;
            final String _tmpRegNo;
            // getString gives null for a NULL column, so absent text fields come back as null.
            _tmpRegNo = _cursor.getString(_cursorIndexOfRegNo);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final LocalDateTime _tmpLastUpdate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfLastUpdate);
            // The stored text becomes a LocalDateTime again through the same converter that wrote
            // it.
            _tmpLastUpdate = __commonConverters.dateTimeFromString(_tmp_2);
            final Integer _tmpSleepTimeRequested;
            // isNull is checked first so a stored NULL stays null instead of becoming whatever
            // number the cursor returns for a NULL column.
            if (_cursor.isNull(_cursorIndexOfSleepTimeRequested)) {
              _tmpSleepTimeRequested = null;
            } else {
              _tmpSleepTimeRequested = _cursor.getInt(_cursorIndexOfSleepTimeRequested);
            }
            final Integer _tmpSleepTimeCurrent;
            if (_cursor.isNull(_cursorIndexOfSleepTimeCurrent)) {
              _tmpSleepTimeCurrent = null;
            } else {
              _tmpSleepTimeCurrent = _cursor.getInt(_cursorIndexOfSleepTimeCurrent);
            }
            final BatteryLevel _tmpBatteryLevel;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfBatteryLevel);
            // Battery level is rebuilt from its stored text by the converter that produced that
            // text on insert or update.
            _tmpBatteryLevel = __cGpsConverters.stringToBatteryLevel(_tmp_3);
            final Double _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final LocalDateTime _tmpPosTime;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPosTime);
            _tmpPosTime = __commonConverters.dateTimeFromString(_tmp_4);
            final SensorType _tmpPosSensorType;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPosSensorType);
            _tmpPosSensorType = __cGpsConverters.stringToSensorType(_tmp_5);
            final Double _tmpPosLat;
            if (_cursor.isNull(_cursorIndexOfPosLat)) {
              _tmpPosLat = null;
            } else {
              _tmpPosLat = _cursor.getDouble(_cursorIndexOfPosLat);
            }
            final Double _tmpPosLng;
            if (_cursor.isNull(_cursorIndexOfPosLng)) {
              _tmpPosLng = null;
            } else {
              _tmpPosLng = _cursor.getDouble(_cursorIndexOfPosLng);
            }
            final Integer _tmpPosRadius;
            if (_cursor.isNull(_cursorIndexOfPosRadius)) {
              _tmpPosRadius = null;
            } else {
              _tmpPosRadius = _cursor.getInt(_cursorIndexOfPosRadius);
            }
            final boolean _tmpIsRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_6 != 0;
            // Arguments follow the table's column order, the same order the bind methods use.
            _result = new DeviceEntity(_tmpId,_tmpIsCheckGps,_tmpIsOn,_tmpRegNo,_tmpName,_tmpLastUpdate,_tmpSleepTimeRequested,_tmpSleepTimeCurrent,_tmpBatteryLevel,_tmpTemperature,_tmpVoltage,_tmpPosTime,_tmpPosSensorType,_tmpPosLat,_tmpPosLng,_tmpPosRadius,_tmpIsRemoved);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if a conversion throws.
          _cursor.close();
        }
      }

      // Returns the query to Room's pool only when this Callable is garbage-collected, because
      // every rerun of the Flowable needs the bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Works like the id lookup but matches on regNo. A null regNo is bound as NULL, and because
  // SQL's = never matches NULL, that query finds no row.
  @Override
  public Flowable<DeviceEntity> load(final String regNo) {
    final String _sql = "SELECT * FROM devices WHERE regNo = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regNo);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"devices"}, new Callable<DeviceEntity>() {
      @Override
      public DeviceEntity call() throws Exception {
        // Each rerun opens a fresh cursor on the same bound query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsCheckGps = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckGps");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          final int _cursorIndexOfRegNo = CursorUtil.getColumnIndexOrThrow(_cursor, "regNo");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
          final int _cursorIndexOfSleepTimeRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeRequested");
          final int _cursorIndexOfSleepTimeCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeCurrent");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
          final int _cursorIndexOfPosTime = CursorUtil.getColumnIndexOrThrow(_cursor, "posTime");
          final int _cursorIndexOfPosSensorType = CursorUtil.getColumnIndexOrThrow(_cursor, "posSensorType");
          final int _cursorIndexOfPosLat = CursorUtil.getColumnIndexOrThrow(_cursor, "posLat");
          final int _cursorIndexOfPosLng = CursorUtil.getColumnIndexOrThrow(_cursor, "posLng");
          final int _cursorIndexOfPosRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "posRadius");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final DeviceEntity _result;
          // As in the id lookup, only the first matching row becomes the result, so if several
          // devices share a regNo, whichever row the cursor yields first wins.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsCheckGps;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheckGps);
            _tmpIsCheckGps = _tmp != 0;
            final boolean _tmpIsOn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOn);
            _tmpIsOn = _tmp_1 != 0;
            final String _tmpRegNo;
            _tmpRegNo = _cursor.getString(_cursorIndexOfRegNo);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final LocalDateTime _tmpLastUpdate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfLastUpdate);
            _tmpLastUpdate = __commonConverters.dateTimeFromString(_tmp_2);
            final Integer _tmpSleepTimeRequested;
            if (_cursor.isNull(_cursorIndexOfSleepTimeRequested)) {
              _tmpSleepTimeRequested = null;
            } else {
              _tmpSleepTimeRequested = _cursor.getInt(_cursorIndexOfSleepTimeRequested);
            }
            final Integer _tmpSleepTimeCurrent;
            if (_cursor.isNull(_cursorIndexOfSleepTimeCurrent)) {
              _tmpSleepTimeCurrent = null;
            } else {
              _tmpSleepTimeCurrent = _cursor.getInt(_cursorIndexOfSleepTimeCurrent);
            }
            final BatteryLevel _tmpBatteryLevel;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfBatteryLevel);
            _tmpBatteryLevel = __cGpsConverters.stringToBatteryLevel(_tmp_3);
            final Double _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final LocalDateTime _tmpPosTime;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPosTime);
            _tmpPosTime = __commonConverters.dateTimeFromString(_tmp_4);
            final SensorType _tmpPosSensorType;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPosSensorType);
            _tmpPosSensorType = __cGpsConverters.stringToSensorType(_tmp_5);
            final Double _tmpPosLat;
            if (_cursor.isNull(_cursorIndexOfPosLat)) {
              _tmpPosLat = null;
            } else {
              _tmpPosLat = _cursor.getDouble(_cursorIndexOfPosLat);
            }
            final Double _tmpPosLng;
            if (_cursor.isNull(_cursorIndexOfPosLng)) {
              _tmpPosLng = null;
            } else {
              _tmpPosLng = _cursor.getDouble(_cursorIndexOfPosLng);
            }
            final Integer _tmpPosRadius;
            if (_cursor.isNull(_cursorIndexOfPosRadius)) {
              _tmpPosRadius = null;
            } else {
              _tmpPosRadius = _cursor.getInt(_cursorIndexOfPosRadius);
            }
            final boolean _tmpIsRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_6 != 0;
            _result = new DeviceEntity(_tmpId,_tmpIsCheckGps,_tmpIsOn,_tmpRegNo,_tmpName,_tmpLastUpdate,_tmpSleepTimeRequested,_tmpSleepTimeCurrent,_tmpBatteryLevel,_tmpTemperature,_tmpVoltage,_tmpPosTime,_tmpPosSensorType,_tmpPosLat,_tmpPosLng,_tmpPosRadius,_tmpIsRemoved);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once this Callable is collected, as in the id lookup.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observes every row of the table as a list and reruns whenever devices changes. Rows with
  // isRemoved set are included, because the query has no filter.
  @Override
  public Flowable<List<DeviceEntity>> loadAll() {
    final String _sql = "SELECT * FROM devices";
    // Zero arguments, so nothing is bound before the Flowable is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"devices"}, new Callable<List<DeviceEntity>>() {
      @Override
      public List<DeviceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Index lookup happens once per run, before the loop, so each row is read by position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsCheckGps = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckGps");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          final int _cursorIndexOfRegNo = CursorUtil.getColumnIndexOrThrow(_cursor, "regNo");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
          final int _cursorIndexOfSleepTimeRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeRequested");
          final int _cursorIndexOfSleepTimeCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepTimeCurrent");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
          final int _cursorIndexOfPosTime = CursorUtil.getColumnIndexOrThrow(_cursor, "posTime");
          final int _cursorIndexOfPosSensorType = CursorUtil.getColumnIndexOrThrow(_cursor, "posSensorType");
          final int _cursorIndexOfPosLat = CursorUtil.getColumnIndexOrThrow(_cursor, "posLat");
          final int _cursorIndexOfPosLng = CursorUtil.getColumnIndexOrThrow(_cursor, "posLng");
          final int _cursorIndexOfPosRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "posRadius");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          // The list is sized to the row count up front; an empty table gives an empty list rather
          // than null, unlike the single-row loads.
          final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each row is visited once in cursor order.
          while(_cursor.moveToNext()) {
            final DeviceEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsCheckGps;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheckGps);
            _tmpIsCheckGps = _tmp != 0;
            final boolean _tmpIsOn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOn);
            _tmpIsOn = _tmp_1 != 0;
            final String _tmpRegNo;
            _tmpRegNo = _cursor.getString(_cursorIndexOfRegNo);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final LocalDateTime _tmpLastUpdate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfLastUpdate);
            _tmpLastUpdate = __commonConverters.dateTimeFromString(_tmp_2);
            final Integer _tmpSleepTimeRequested;
            if (_cursor.isNull(_cursorIndexOfSleepTimeRequested)) {
              _tmpSleepTimeRequested = null;
            } else {
              _tmpSleepTimeRequested = _cursor.getInt(_cursorIndexOfSleepTimeRequested);
            }
            final Integer _tmpSleepTimeCurrent;
            if (_cursor.isNull(_cursorIndexOfSleepTimeCurrent)) {
              _tmpSleepTimeCurrent = null;
            } else {
              _tmpSleepTimeCurrent = _cursor.getInt(_cursorIndexOfSleepTimeCurrent);
            }
            final BatteryLevel _tmpBatteryLevel;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfBatteryLevel);
            _tmpBatteryLevel = __cGpsConverters.stringToBatteryLevel(_tmp_3);
            final Double _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final LocalDateTime _tmpPosTime;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPosTime);
            _tmpPosTime = __commonConverters.dateTimeFromString(_tmp_4);
            final SensorType _tmpPosSensorType;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPosSensorType);
            _tmpPosSensorType = __cGpsConverters.stringToSensorType(_tmp_5);
            final Double _tmpPosLat;
            if (_cursor.isNull(_cursorIndexOfPosLat)) {
              _tmpPosLat = null;
            } else {
              _tmpPosLat = _cursor.getDouble(_cursorIndexOfPosLat);
            }
            final Double _tmpPosLng;
            if (_cursor.isNull(_cursorIndexOfPosLng)) {
              _tmpPosLng = null;
            } else {
              _tmpPosLng = _cursor.getDouble(_cursorIndexOfPosLng);
            }
            final Integer _tmpPosRadius;
            if (_cursor.isNull(_cursorIndexOfPosRadius)) {
              _tmpPosRadius = null;
            } else {
              _tmpPosRadius = _cursor.getInt(_cursorIndexOfPosRadius);
            }
            final boolean _tmpIsRemoved;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_6 != 0;
            // Each row builds a new entity, with arguments in the table's column order.
            _item = new DeviceEntity(_tmpId,_tmpIsCheckGps,_tmpIsOn,_tmpRegNo,_tmpName,_tmpLastUpdate,_tmpSleepTimeRequested,_tmpSleepTimeCurrent,_tmpBatteryLevel,_tmpTemperature,_tmpVoltage,_tmpPosTime,_tmpPosSensorType,_tmpPosLat,_tmpPosLng,_tmpPosRadius,_tmpIsRemoved);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once this Callable is collected, as in the single-row loads.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
