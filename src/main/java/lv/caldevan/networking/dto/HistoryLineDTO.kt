/*
 * Gathers repeated inline num elements into HistoryPositionDTO objects, so each history line is a
 * list of positions.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList

class HistoryLineDTO {
    @get:ElementList(inline = true, entry = "num", name="line")
    @set:ElementList(inline = true, entry = "num", name="line")
    var positions: List<HistoryPositionDTO>? = null
}
