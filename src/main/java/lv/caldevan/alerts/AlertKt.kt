/*
 * Converts sent-alert DTOs into Alerts, turning epoch seconds into default-zone local time, and
 * picks each alert's display text.
 */
@file:JvmName("AlertKt")

package lv.caldevan.alerts

import android.content.Context
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun SentAlertDTO.toAlertItem(): Alert = Alert(
    id = id,
    // udate is given in seconds
    time = LocalDateTime.ofInstant(Instant.ofEpochMilli(udate * 1000L), ZoneId.systemDefault()),
    car = reg_no,
    type = alert_type,
    text = alert_text,
)

/**
 * Type checkgps_movement gets a localized string; other types show text, or the type itself when
 * text is null.
 */
fun Alert.getDescription(context: Context): String = when (type) {
    "checkgps_movement" ->
        context.getString(R.string.alert_text_checkgps_movement)
    else ->
        text ?: type
}
