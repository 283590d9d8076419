/*
 * Plain data holder for one sent alert, with nullable email, phone, registration number and text
 * fields.
 */
package lv.caldevan.alerts

import java.math.BigInteger

data class SentAlertDTO(
        val id: BigInteger,
        val device_alert_id: Long,
        val udate: Long,
        val email: String?,
        val phone: String?,
        val web: Boolean,
        val reg_no: String?,
        val alert_type: String,
        val alert_text: String?)
