package lv.caldevan.checkgps.viewmodels.alarmsconfig

/**
 * Alarm kinds; OTHER covers event strings matching neither movement nor fence.
 */
enum class AlarmType {
    MOVEMENT, FENCE, OTHER
}
