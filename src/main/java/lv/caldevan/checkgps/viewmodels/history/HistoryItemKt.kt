/*
 * Converts a repository HistoryPosition into a view-model HistoryItem.
 */
@file:JvmName("HistoryItemKt")

package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.repositories.history.HistoryPosition

/**
 * The caller supplies number; type becomes sensor and battery becomes batteryLevel.
 */
fun HistoryPosition.toHistoryItem(number: Int) = HistoryItem(
        number,
        type,
        time,
        temperature,
        voltage,
        battery
)
