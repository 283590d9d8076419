/*
 * Carries a single required voltage XML attribute, kept as an unparsed string.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Attribute

class ExternalVoltage {

    @get:Attribute
    @set:Attribute
    var voltage: String? = null
}
