/*
 * Alert record used for display; every field except type may be null.
 */
package lv.caldevan.alerts

import java.math.BigInteger
import org.threeten.bp.LocalDateTime

data class Alert(
    val id: BigInteger?,
    val time: LocalDateTime?,
    val car: String?,
    val type: String,
    val text: String?,
)
