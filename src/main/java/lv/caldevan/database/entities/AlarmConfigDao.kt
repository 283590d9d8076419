/*
 * Declares alarm configuration storage: reads return Flowable streams, deletes and updates return
 * Completable, and insert and deleteAllImp return nothing.
 */
package lv.caldevan.database.entities

import io.reactivex.Completable
import io.reactivex.Flowable

interface AlarmConfigDao {

    fun load(id: Int): Flowable<AlarmConfigEntity>

    fun loadAll(): Flowable<List<AlarmConfigEntity>>

    fun insert(vararg alarms: AlarmConfigEntity)

    fun deleteAllImp()

    // Replaces all stored alarm configurations with the given ones
    fun deleteAllAndInsertAll(vararg alarms: AlarmConfigEntity) {
        // Clearing runs first, because the reverse order would wipe the freshly inserted rows.
        deleteAllImp()
        insert(*alarms)
    }

    fun delete(id: Int): Completable

    fun deleteAll(): Completable

    fun update(vararg alarms: AlarmConfigEntity): Completable
}
