/*
 * Reads a route_dataloss XML element whose begin_time, end_time and distance child elements supply
 * the text values, with distance parsed as a Float.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Path
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "route_dataloss", strict = false)
data class DataLossDTO @JvmOverloads constructor(
    @field:Path(value = "begin_time") @field:Text(required = true)
    @param:Path(value = "begin_time") @param:Text(required = true) val beginTime: String? = null,
    @field:Path(value = "end_time") @field:Text(required = true)
    @param:Path(value = "end_time") @param:Text(required = true) val endTime: String? = null,
    @field:Path(value = "distance") @field:Text(required = true)
    @param:Path(value = "distance") @param:Text(required = true) val distance: Float? = null,
)
