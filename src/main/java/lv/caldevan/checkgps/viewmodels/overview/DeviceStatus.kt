/*
 * Four device states, held by both list items and map markers.
 */
package lv.caldevan.checkgps.viewmodels.overview

enum class DeviceStatus {
    OK,
    OLD,
    REMOVED,
    BATTERY
}
