/*
 * Numbered stop holding a map coordinate and a timestamp with its UTC offset.
 */
package lv.caldevan.checkgps.viewmodels.history

import com.google.android.gms.maps.model.LatLng

import org.threeten.bp.OffsetDateTime

data class StoppingMarkerData(
    val number: Int,
    val coord: LatLng,
    val time: OffsetDateTime
)
