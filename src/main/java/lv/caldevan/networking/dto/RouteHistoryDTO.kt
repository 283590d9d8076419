/*
 * Reads the skyfms root's route elements and adds helpers that join one kind of entry across all
 * routes.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "skyfms", strict = false)
data class RouteHistoryDTO(
        @field:ElementList(entry = "route", inline = true, required = false)
        @param:ElementList(entry = "route", inline = true, required = false)
        val routes: List<RouteDTO>? = null
)

/**
 * Null routes give an empty list, and a route's null list counts as empty. Routes with 2 and 3
 * stoppings therefore yield 5, in route order.
 */
fun RouteHistoryDTO.flatMapStoppings(): List<StoppingDTO> {
    return routes?.map { it.stoppings.orEmpty() }?.flatten() ?: emptyList()
}

fun RouteHistoryDTO.flatMapDrives(): List<DrivingDTO> {
    return routes?.map { it.drives.orEmpty() }?.flatten() ?: emptyList()
}

fun RouteHistoryDTO.flatMapDataLosses(): List<DataLossDTO> {
    return routes?.map { it.dataLoss.orEmpty() }?.flatten() ?: emptyList()
}
