/*
 * Map marker values for one device: id, title, coordinates and status.
 */
package lv.caldevan.checkgps.viewmodels.overview

data class DeviceMarkerData(
    val id: Int,
    val title: String,
    val lat: Double,
    val lng: Double,
    val status: DeviceStatus
)
