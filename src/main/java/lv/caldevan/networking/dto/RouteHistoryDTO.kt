package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Root "skyfms". Direct "route" children become routes, null when there are none.
 */
@Root(name = "skyfms", strict = false)
data class RouteHistoryDTO(
        @field:ElementList(entry = "route", inline = true, required = false)
        @param:ElementList(entry = "route", inline = true, required = false)
        val routes: List<RouteDTO>? = null
)
