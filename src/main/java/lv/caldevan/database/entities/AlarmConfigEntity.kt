/*
 * Holds one alarm configuration as immutable values, where only fenceId and state may be null.
 */
package lv.caldevan.database.entities

data class AlarmConfigEntity(
        val id: Int,
        val regNumbers: List<String>,
        val fenceId: Int?,
        val event: String,
        val state: String?,
        val isLoud: Boolean,
        val activeFrom: Int,
        val activeTo: Int
)
