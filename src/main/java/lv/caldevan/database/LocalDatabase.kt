/*
 * Defines the app's Room database over the device, device config and alarm config tables, using
 * CGpsConverters and CommonConverters for non-primitive columns. One shared instance comes from
 * SingletonHolder, and callers reach the tables through the three DAO getters.
 */
package lv.caldevan.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.database.entities.AlarmConfigDao
import lv.caldevan.database.entities.AlarmConfigEntity
import lv.caldevan.database.entities.DeviceConfigDao
import lv.caldevan.database.entities.DeviceConfigEntity
import lv.caldevan.database.entities.DeviceDao
import lv.caldevan.database.entities.DeviceEntity

@Database(
    entities = [
        DeviceEntity::class,
        DeviceConfigEntity::class,
        AlarmConfigEntity::class
    ], version = 3, exportSchema = false
)
@TypeConverters(
    value = [
        CGpsConverters::class,
        CommonConverters::class
    ]
)
abstract class LocalDatabase : RoomDatabase() {

    /**
     * Using the application context keeps the shared instance from holding an Activity. If the
     * file's schema is older than version 3 and no migration exists, Room drops and recreates the
     * tables, losing their rows.
     */
    companion object : SingletonHolder<LocalDatabase, Context>({
        Room
            .databaseBuilder(
                it.applicationContext,
                LocalDatabase::class.java,
                "checkgps.db"
            )
            .fallbackToDestructiveMigration()
            .build()
    })

    abstract fun deviceDao(): DeviceDao
    abstract fun deviceConfigDao(): DeviceConfigDao
    abstract fun alarmConfigDao(): AlarmConfigDao
}
