/*
 * Gathers repeated inline line elements, with no wrapper element, into HistoryLineDTO objects.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.ElementList

class HistoryDTO {
    @get:ElementList(inline = true, entry = "line", name="nums")
    @set:ElementList(inline = true, entry = "line", name="nums")
    var lines: List<HistoryLineDTO>? = null
}
