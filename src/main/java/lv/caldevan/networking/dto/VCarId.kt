/*
 * Wraps an element's text content as an optional integer id.
 */
package lv.caldevan.networking.dto

import java.io.Serializable

import org.simpleframework.xml.Text

class VCarId : Serializable {
    @get:Text(required = false)
    @set:Text(required = false)
    var id: Int? = null
}
