/*
 * Gathers num elements into PositionDTO objects; they are inline, so no wrapper element encloses
 * them.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList

class PositionsDTO {
    @get:ElementList(inline = true, entry = "num", name = "nums")
    @set:ElementList(inline = true, entry = "num", name = "nums")
    var positions: List<PositionDTO>? = null
}
