/*
 * Result of creating an alarm; success is typed Any, so its value shape is unconstrained.
 */
package lv.caldevan.networking.dto

data class CreateAlarmResponseDTO(
    val success: Any,
    val errorCode: List<ErrorDTO>,
    val alertId: Int?
)
