/*
 * Maps a route_stopping XML element to its begin and end time strings and the point children
 * inside it; strict = false makes unknown elements get skipped rather than fail parsing.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * Inline means point elements sit directly under route_stopping with no wrapping element; when
 * there are none, points stays null.
 */
@Root(name = "route_stopping", strict = false)
data class StoppingDTO @JvmOverloads constructor(
    @field:Path("begin_time")
    @field:Text(required = true)
    @param:Path("begin_time") @param:Text(required = true)
    val beginTime: String? = null,
    @field:Path("end_time")
    @field:Text(required = true)
    @param:Path("end_time") @param:Text(required = true)
    val endTime: String? = null,
    @field:ElementList(inline = true, entry = "point", required = false)
    @param:ElementList(inline = true, entry = "point", required = false)
    val points: List<StoppingPointDTO>? = null
)
