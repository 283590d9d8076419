/*
 * Declares device storage: load by id or regNo, or loadAll, each as a Flowable; update and the
 * deletes return Completable.
 */
package lv.caldevan.database.entities

import io.reactivex.Completable
import io.reactivex.Flowable

interface DeviceDao {

    fun load(id: Int): Flowable<DeviceEntity>

    fun load(regNo: String): Flowable<DeviceEntity>

    fun loadAll(): Flowable<List<DeviceEntity>>

    fun insert(vararg devices: DeviceEntity)

    fun deleteAllImp()

    // Replaces all stored devices with the given ones
    fun deleteAllAndInsertAll(vararg devices: DeviceEntity) {
        // Deleting first keeps the newly inserted devices from being removed.
        deleteAllImp()
        insert(*devices)
    }

    fun update(vararg devices: DeviceEntity): Completable

    fun deleteAll(): Completable

    fun delete(id: Int): Completable
}
