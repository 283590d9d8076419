/*
 * Enumerates initialization progress steps, from NONE to PRELOAD_DEVICES.
 */
package lv.caldevan.checkgps.viewmodels

enum class InitProgressStep {
    NONE,
    AUTH,
    CLIENT_CONFIG,
    PRELOAD_DEVICES;
}
