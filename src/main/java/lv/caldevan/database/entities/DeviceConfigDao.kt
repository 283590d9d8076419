/*
 * Declares device configuration storage: load streams one entry by id, insert returns nothing, and
 * update and the deletes return Completable.
 */
package lv.caldevan.database.entities

import io.reactivex.Completable
import io.reactivex.Flowable

interface DeviceConfigDao {

    fun load(id: Int): Flowable<DeviceConfigEntity>

    fun insert(vararg devices: DeviceConfigEntity)

    fun update(vararg devices: DeviceConfigEntity): Completable

    fun deleteAll(): Completable

    fun delete(id: Int): Completable
}
