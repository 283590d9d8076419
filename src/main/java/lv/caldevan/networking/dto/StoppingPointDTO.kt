/*
 * Holds one point element: its text content as value and its required format attribute, both kept
 * as raw strings.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "point", strict = false)
data class StoppingPointDTO @JvmOverloads constructor(
    @field:Text(required = true)
    @param:Text(required = true)
    val value: String? = null,
    @field:Attribute(name = "format", required = true)
    @param:Attribute(name = "format", required = true)
    val format: String? = null
)
