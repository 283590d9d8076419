/*
 * Immutable client configuration record whose nullable fields may be absent;
 * counter_reading_enabled can be null, which keeps "not given" apart from false.
 */
package lv.caldevan.networking.dto

data class ClientConfigDTO(
    val company_id: Int,
    val company_name: String?,
    val phone: String?,
    val system: String,
    val fuel_data: Boolean,
    val fuel_menu: Boolean,
    val editing_distance_allowed: Boolean,
    val privacy_policy: String?,
    val counter_reading_enabled: Boolean?,
)
