/*
 * Converts alarm rules between the network DTO, the database entity and AlarmConfig; the DTO
 * mapping fills a missing loud flag with false and missing times with defaults, while both entity
 * mappings copy every field one to one in the same order.
 */
@file:JvmName("AlarmConfigKt")

package lv.caldevan.repositories.alarmsconfig

import lv.caldevan.database.entities.AlarmConfigEntity
import lv.caldevan.networking.dto.AlarmDTO

// Missing working hours default to the whole day (0..86400 seconds)
fun AlarmDTO.toAlarmConfig(): AlarmConfig = AlarmConfig(
        id,
        regNumbers,
        fenceId,
        event,
        state,
        (loudFcm ?: false),
        (workingFrom ?: 0),
        (workingTo ?: 86400)
)


fun AlarmConfigEntity.toAlarmConfig() = AlarmConfig(
        id,
        regNumbers,
        fenceId,
        event,
        state,
        isLoud,
        activeFrom,
        activeTo
)

fun AlarmConfig.toEntity() = AlarmConfigEntity(
        id,
        regNumbers,
        fenceId,
        event,
        state,
        isLoud,
        activeFrom,
        activeTo
)
