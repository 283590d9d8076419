/*
 * Holds one alarm record that Gson maps to or from JSON, with SerializedName linking snake_case
 * keys to camelCase properties.
 */
package lv.caldevan.networking.dto

import com.google.gson.annotations.SerializedName

/**
 * Properties typed with ? accept JSON null; id, regNumbers and event are declared non-null.
 */
data class AlarmDTO(
    val id: Int,
    @SerializedName("car_reg_nos")
    val regNumbers: List<String>,
    @SerializedName("fence_id")
    val fenceId: Int?,
    val event: String,
    val state: String?,
    @SerializedName("loud_fcm")
    val loudFcm: Boolean?,
    @SerializedName("working_from")
    val workingFrom: Int?,
    @SerializedName("working_to")
    val workingTo: Int?
)
