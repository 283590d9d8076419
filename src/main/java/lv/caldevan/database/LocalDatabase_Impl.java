/*
 * Backs the abstract LocalDatabase with a Room SQLite store of three tables: devices,
 * device_configs and alarm_configs. createOpenHelper wraps a delegate in RoomOpenHelper; the
 * delegate creates, drops and checks the schema and passes lifecycle events on to any registered
 * callbacks. onOpen stores the open database and starts the invalidation tracker, which watches
 * the same three tables. Each DAO accessor builds one shared instance on first use, using
 * double-checked locking over a volatile field. clearAllTables empties all three tables in one
 * transaction, then checkpoints the log and vacuums the file.
 */
package lv.caldevan.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import lv.caldevan.database.entities.AlarmConfigDao;
import lv.caldevan.database.entities.AlarmConfigDao_Impl;
import lv.caldevan.database.entities.DeviceConfigDao;
import lv.caldevan.database.entities.DeviceConfigDao_Impl;
import lv.caldevan.database.entities.DeviceDao;
import lv.caldevan.database.entities.DeviceDao_Impl;

public final class LocalDatabase_Impl extends LocalDatabase {
    /**
     * Each DAO field stays null until its accessor first runs; volatile lets a thread that reads
     * outside the lock see a fully built instance.
     */
    private volatile AlarmConfigDao _alarmConfigDao;
    private volatile DeviceConfigDao _deviceConfigDao;
    private volatile DeviceDao _deviceDao;

    /**
     * The helper chain is RoomOpenHelper around the delegate below, then the configured factory
     * builds the SupportSQLiteOpenHelper from the context, the file name and that RoomOpenHelper
     * as its callback.
     */
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 18 is the schema version given to the delegate; Room compares it with the version stored
        // in the file to choose between creating, migrating or destructively recreating the
        // tables.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
            public void createAllTables(SupportSQLiteDatabase database) {
                // Columns marked NOT NULL here must match the notNull flags in onValidateSchema,
                // or an existing file is rejected as a different schema.
                database.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`id` INTEGER NOT NULL, `isCheckGps` INTEGER NOT NULL, `isOn` INTEGER NOT NULL, `regNo` TEXT NOT NULL, `name` TEXT NOT NULL, `lastUpdate` TEXT, `sleepTimeRequested` INTEGER, `sleepTimeCurrent` INTEGER, `batteryLevel` TEXT, `temperature` REAL, `voltage` REAL, `posTime` TEXT, `posSensorType` TEXT, `posLat` REAL, `posLng` REAL, `posRadius` INTEGER, `isRemoved` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `device_configs` (`deviceId` INTEGER NOT NULL, `updatePending` INTEGER NOT NULL, `isOn` INTEGER NOT NULL, `isOffFinal` INTEGER NOT NULL, `sleepInterval` INTEGER NOT NULL, `wakeTime` TEXT NOT NULL, `accelIntervalEnabled` INTEGER NOT NULL, `accelConnInterval` INTEGER NOT NULL, `accelAroundTheClock` INTEGER NOT NULL, `accelStart` INTEGER NOT NULL, `accelEnd` INTEGER NOT NULL, `lastUpdate` TEXT, `nextUpdate` TEXT, `timeToNextUpdate` INTEGER, `gpsOnly` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `alarm_configs` (`id` INTEGER NOT NULL, `regNumbers` TEXT NOT NULL, `fenceId` INTEGER, `event` TEXT NOT NULL, `state` TEXT, `isLoud` INTEGER NOT NULL, `activeFrom` INTEGER NOT NULL, `activeTo` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same string passed as the identity hash after the
                // delegate, so later opens can compare the stored value with this code's schema.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '320eb317d00510cc5deaca5f45dd2451')");
            }

            // Runs on a destructive migration: all three tables are dropped first, then each
            // registered callback's onDestructiveMigration gets the emptied database.
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `devices`");
                database.execSQL("DROP TABLE IF EXISTS `device_configs`");
                database.execSQL("DROP TABLE IF EXISTS `alarm_configs`");
                // mCallbacks is null when no callbacks were registered, so every forwarding loop
                // is guarded.
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) LocalDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
                    }
                }

            }

            // Runs after createAllTables on a newly created file and passes the event to the
            // registered callbacks.
            protected void onCreate(SupportSQLiteDatabase database) {
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) LocalDatabase_Impl.this.mCallbacks.get(i)).onCreate(database);
                    }
                }

            }

            // mDatabase is set before the tracker starts, and the tracker starts before the
            // callbacks run, so callback code sees a database that is already tracked.
            public void onOpen(SupportSQLiteDatabase database) {
                LocalDatabase_Impl.this.mDatabase = database;
                LocalDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) LocalDatabase_Impl.this.mCallbacks.get(i)).onOpen(database);
                    }
                }

            }

            // Removes full-text-search sync triggers before any migration step runs.
            public void onPreMigrate(SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            // No work is done after a migration.
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            // The tables are checked in the order devices, device_configs, alarm_configs; the
            // first mismatch returns an invalid result with both shapes in its message, and only
            // three matches give a valid result.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                HashMap devicesColumns = new HashMap(17);
                // The Column arguments are name, type affinity, notNull, primary key position (1
                // means the first key column, 0 means not part of the key) and default value (null
                // means none); id is the sole key column.
                devicesColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                devicesColumns.put("isCheckGps", new TableInfo.Column("isCheckGps", "INTEGER", true, 0, null, 1));
                devicesColumns.put("isOn", new TableInfo.Column("isOn", "INTEGER", true, 0, null, 1));
                devicesColumns.put("regNo", new TableInfo.Column("regNo", "TEXT", true, 0, null, 1));
                devicesColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                // notNull false matches a column declared without NOT NULL; lastUpdate, for
                // example, is plain TEXT in createAllTables.
                devicesColumns.put("lastUpdate", new TableInfo.Column("lastUpdate", "TEXT", false, 0, null, 1));
                devicesColumns.put("sleepTimeRequested", new TableInfo.Column("sleepTimeRequested", "INTEGER", false, 0, null, 1));
                devicesColumns.put("sleepTimeCurrent", new TableInfo.Column("sleepTimeCurrent", "INTEGER", false, 0, null, 1));
                devicesColumns.put("batteryLevel", new TableInfo.Column("batteryLevel", "TEXT", false, 0, null, 1));
                devicesColumns.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, 1));
                devicesColumns.put("voltage", new TableInfo.Column("voltage", "REAL", false, 0, null, 1));
                devicesColumns.put("posTime", new TableInfo.Column("posTime", "TEXT", false, 0, null, 1));
                devicesColumns.put("posSensorType", new TableInfo.Column("posSensorType", "TEXT", false, 0, null, 1));
                devicesColumns.put("posLat", new TableInfo.Column("posLat", "REAL", false, 0, null, 1));
                devicesColumns.put("posLng", new TableInfo.Column("posLng", "REAL", false, 0, null, 1));
                devicesColumns.put("posRadius", new TableInfo.Column("posRadius", "INTEGER", false, 0, null, 1));
                devicesColumns.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
                // Empty sets mean this table is expected to have no foreign keys and no indices.
                HashSet devicesForeignKeys = new HashSet(0);
                HashSet devicesIndices = new HashSet(0);
                TableInfo devicesExpected = new TableInfo("devices", devicesColumns, devicesForeignKeys, devicesIndices);
                // TableInfo.read loads the table's current shape from the open database so that it
                // can be compared with the expected shape.
                TableInfo devicesExisting = TableInfo.read(database, "devices");
                if (!devicesExpected.equals(devicesExisting)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found shapes for diagnosis.
                    return new RoomOpenHelper.ValidationResult(false, "devices(lv.caldevan.database.entities.DeviceEntity).\n Expected:\n" + devicesExpected + "\n" + " Found:\n" + devicesExisting);
                } else {
                    // The map's initial capacity of 15 equals the number of device_configs
                    // columns; devices uses 17 and alarm_configs 8 in the same way.
                    HashMap deviceConfigsColumns = new HashMap(15);
                    // deviceId is the only key column of device_configs, at position 1.
                    deviceConfigsColumns.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 1, null, 1));
                    deviceConfigsColumns.put("updatePending", new TableInfo.Column("updatePending", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("isOn", new TableInfo.Column("isOn", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("isOffFinal", new TableInfo.Column("isOffFinal", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("sleepInterval", new TableInfo.Column("sleepInterval", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("wakeTime", new TableInfo.Column("wakeTime", "TEXT", true, 0, null, 1));
                    deviceConfigsColumns.put("accelIntervalEnabled", new TableInfo.Column("accelIntervalEnabled", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("accelConnInterval", new TableInfo.Column("accelConnInterval", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("accelAroundTheClock", new TableInfo.Column("accelAroundTheClock", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("accelStart", new TableInfo.Column("accelStart", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("accelEnd", new TableInfo.Column("accelEnd", "INTEGER", true, 0, null, 1));
                    deviceConfigsColumns.put("lastUpdate", new TableInfo.Column("lastUpdate", "TEXT", false, 0, null, 1));
                    deviceConfigsColumns.put("nextUpdate", new TableInfo.Column("nextUpdate", "TEXT", false, 0, null, 1));
                    deviceConfigsColumns.put("timeToNextUpdate", new TableInfo.Column("timeToNextUpdate", "INTEGER", false, 0, null, 1));
                    deviceConfigsColumns.put("gpsOnly", new TableInfo.Column("gpsOnly", "INTEGER", true, 0, null, 1));
                    HashSet deviceConfigsForeignKeys = new HashSet(0);
                    HashSet deviceConfigsIndices = new HashSet(0);
                    TableInfo deviceConfigsExpected = new TableInfo("device_configs", deviceConfigsColumns, deviceConfigsForeignKeys, deviceConfigsIndices);
                    TableInfo deviceConfigsExisting = TableInfo.read(database, "device_configs");
                    if (!deviceConfigsExpected.equals(deviceConfigsExisting)) {
                        return new RoomOpenHelper.ValidationResult(false, "device_configs(lv.caldevan.database.entities.DeviceConfigEntity).\n Expected:\n" + deviceConfigsExpected + "\n" + " Found:\n" + deviceConfigsExisting);
                    } else {
                        HashMap alarmConfigsColumns = new HashMap(8);
                        alarmConfigsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        alarmConfigsColumns.put("regNumbers", new TableInfo.Column("regNumbers", "TEXT", true, 0, null, 1));
                        // fenceId and state are the only nullable alarm_configs columns, matching
                        // their declarations without NOT NULL.
                        alarmConfigsColumns.put("fenceId", new TableInfo.Column("fenceId", "INTEGER", false, 0, null, 1));
                        alarmConfigsColumns.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, 1));
                        alarmConfigsColumns.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                        alarmConfigsColumns.put("isLoud", new TableInfo.Column("isLoud", "INTEGER", true, 0, null, 1));
                        alarmConfigsColumns.put("activeFrom", new TableInfo.Column("activeFrom", "INTEGER", true, 0, null, 1));
                        alarmConfigsColumns.put("activeTo", new TableInfo.Column("activeTo", "INTEGER", true, 0, null, 1));
                        HashSet alarmConfigsForeignKeys = new HashSet(0);
                        HashSet alarmConfigsIndices = new HashSet(0);
                        TableInfo alarmConfigsExpected = new TableInfo("alarm_configs", alarmConfigsColumns, alarmConfigsForeignKeys, alarmConfigsIndices);
                        TableInfo alarmConfigsExisting = TableInfo.read(database, "alarm_configs");
                        // This is the last check, so a match here returns a valid result with no
                        // message.
                        return !alarmConfigsExpected.equals(alarmConfigsExisting) ? new RoomOpenHelper.ValidationResult(false, "alarm_configs(lv.caldevan.database.entities.AlarmConfigEntity).\n Expected:\n" + alarmConfigsExpected + "\n" + " Found:\n" + alarmConfigsExisting) : new RoomOpenHelper.ValidationResult(true, null);
                    }
                }
            }
        }, "320eb317d00510cc5deaca5f45dd2451", "c5bc82dd2a591c06c04b9afacf6529a8");
        // The helper configuration takes only the context, the file name and the RoomOpenHelper;
        // the factory from the Room configuration decides which SQLite helper is built.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(helper).build();
        SupportSQLiteOpenHelper openHelper = configuration.sqliteOpenHelperFactory.create(helperConfiguration);
        return openHelper;
    }

    /**
     * No shadow tables or views are used, so both maps are empty and only the three named tables
     * are watched for changes.
     */
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"devices", "device_configs", "alarm_configs"});
    }

    /**
     * Must be called off the main thread, since assertNotMainThread rejects main-thread calls; all
     * three deletes run in one transaction, so either every table is emptied or none is.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `devices`");
            writableDatabase.execSQL("DELETE FROM `device_configs`");
            writableDatabase.execSQL("DELETE FROM `alarm_configs`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction always runs, so the transaction closes even if a delete throws;
            // without setTransactionSuccessful it rolls back.
            super.endTransaction();
            // A FULL checkpoint writes the log's pages back into the main file; the cursor is
            // closed at once because its rows are not needed.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped if an outer transaction is
            // still open on this connection.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }

        }

    }

    /**
     * The fast path reads the volatile field without locking; inside the lock the field is checked
     * again, so two threads racing on the first call still create only one DeviceDao_Impl.
     */
    public DeviceDao deviceDao() {
        if (this._deviceDao != null) {
            return this._deviceDao;
        } else {
            synchronized (this) {
                if (this._deviceDao == null) {
                    this._deviceDao = new DeviceDao_Impl(this);
                }

                return this._deviceDao;
            }
        }
    }

    /**
     * Same lazy, single-instance pattern as deviceDao, locking on the same database object.
     */
    public DeviceConfigDao deviceConfigDao() {
        if (this._deviceConfigDao != null) {
            return this._deviceConfigDao;
        } else {
            synchronized (this) {
                if (this._deviceConfigDao == null) {
                    this._deviceConfigDao = new DeviceConfigDao_Impl(this);
                }

                return this._deviceConfigDao;
            }
        }
    }

    /**
     * Same lazy pattern; all three accessors share one lock, so building one DAO briefly blocks
     * first calls to the others.
     */
    public AlarmConfigDao alarmConfigDao() {
        if (this._alarmConfigDao != null) {
            return this._alarmConfigDao;
        } else {
            synchronized (this) {
                if (this._alarmConfigDao == null) {
                    this._alarmConfigDao = new AlarmConfigDao_Impl(this);
                }

                return this._alarmConfigDao;
            }
        }
    }
}
