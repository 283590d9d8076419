/*
 * Single error entry holding a code string, collected in alarm creation responses.
 */
package lv.caldevan.networking.dto

data class ErrorDTO(
    val code: String
)
