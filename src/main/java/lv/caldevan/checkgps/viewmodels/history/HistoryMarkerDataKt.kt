@file:JvmName("HistoryMarkerDataKt")

package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.repositories.history.HistoryPosition

/**
 * Converts a history position to marker data
 */
fun HistoryPosition.toHistoryMarker(number: Int) = HistoryMarkerData(
        lat,
        lng,
        type,
        radius,
        number,
        time
)
