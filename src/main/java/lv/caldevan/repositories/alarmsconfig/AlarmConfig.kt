/*
 * Holds one alarm rule as used between the network DTO and database entity.
 */
package lv.caldevan.repositories.alarmsconfig

data class AlarmConfig(
        val id: Int,
        val regNumbers: List<String>,
        val fenceId: Int?,
        val event: String,
        val state: String?,
        val isLoud: Boolean,
        val activeFrom: Int,
        val activeTo: Int
)
