/*
 * Maps one route XML element into optional stopping, driving and data-loss lists. Each list is
 * read from repeated elements placed directly inside route.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "route", strict = false)
data class RouteDTO @JvmOverloads constructor(
        @field:ElementList(entry = "route_stopping", inline = true, required = false)
        @param:ElementList(entry = "route_stopping", inline = true, required = false)
        val stoppings: List<StoppingDTO>? = null,
        @field:ElementList(entry = "route_driving", inline = true, required = false)
        @param:ElementList(entry = "route_driving", inline = true, required = false)
        val drives: List<DrivingDTO>? = null,
        @field:ElementList(entry = "route_dataloss", inline = true, required = false)
        @param:ElementList(entry = "route_dataloss", inline = true, required = false)
        val dataLoss: List<DataLossDTO>? = null)
