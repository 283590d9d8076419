/*
 * Reads a route_driving XML element into an immutable record, taking begin_time, end_time,
 * distance and fuel_rate_consumption from the text of the child elements with those names.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Path
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * This has the same layout as the data-loss record plus fuel. fuel_rate_consumption is the only
 * child marked optional, so fuel stays null when that element is absent, while a missing time or
 * distance fails the parse.
 */
@Root(name = "route_driving", strict = false)
data class DrivingDTO @JvmOverloads constructor(
    @field:Path(value = "begin_time") @field:Text(required = true)
    @param:Path(value = "begin_time") @param:Text(required = true) val beginTime: String? = null,
    @field:Path(value = "end_time") @field:Text(required = true)
    @param:Path(value = "end_time") @param:Text(required = true) val endTime: String? = null,
    @field:Path(value = "distance") @field:Text(required = true)
    @param:Path(value = "distance") @param:Text(required = true) val distance: Float? = null,
    @field:Path(value = "fuel_rate_consumption") @field:Text(required = false)
    @param:Path(value = "fuel_rate_consumption") @param:Text(required = false) val fuel: Float? = null,
)
