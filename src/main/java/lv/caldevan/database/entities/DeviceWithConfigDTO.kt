package lv.caldevan.database.entities

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Configs are matched by device_id against device id; with no matching rows the list is empty.
 */
data class DeviceWithConfigDTO(
        @Embedded val device: DeviceEntity,

        @Relation(parentColumn = "id", entityColumn = "device_id")
        val configs: List<DeviceConfigEntity>
) {
    // First config of the device, or null when it has none
    val config by lazy { configs.getOrNull(0) }
}
