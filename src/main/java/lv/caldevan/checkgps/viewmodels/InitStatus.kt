/*
 * Outcome of initialization: SUCCESS or one of three failure kinds.
 */
package lv.caldevan.checkgps.viewmodels

enum class InitStatus {
    SUCCESS,
    FAILED_CREDS,
    FAILED_DRIVER_CONFIG,
    FAILED_OTHER;
}
