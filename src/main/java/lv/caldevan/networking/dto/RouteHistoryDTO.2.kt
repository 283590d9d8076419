package lv.caldevan.networking.dto

/**
 * A null routes list, or a route with null stoppings, yields an empty list rather than null; order
 * follows routes, then each route's stoppings.
 */
fun RouteHistoryDTO.flatMapStoppings(): List<StoppingDTO> {
    return routes?.map { it.stoppings.orEmpty() }?.flatten() ?: emptyList()
}

/**
 * Same null handling as stoppings: missing routes or drives contribute nothing.
 */
fun RouteHistoryDTO.flatMapDrives(): List<DrivingDTO> {
    return routes?.map { it.drives.orEmpty() }?.flatten() ?: emptyList()
}

fun RouteHistoryDTO.flatMapDataLosses(): List<DataLossDTO> {
    return routes?.map { it.dataLoss.orEmpty() }?.flatten() ?: emptyList()
}
