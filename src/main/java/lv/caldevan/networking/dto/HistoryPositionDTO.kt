/*
 * Maps one history "num" XML element onto string properties through Simple XML. strict = false
 * ignores undeclared attributes and children, and the values stay unparsed strings.
 */
package lv.caldevan.networking.dto

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "num", strict = false)
class HistoryPositionDTO : Serializable {
    /**
     * Every attribute below uses the default required flag, so a document missing any one of them
     * fails to deserialize.
     */
    @get:Attribute
    @set:Attribute
    var lat: String? = null

    @get:Attribute
    @set:Attribute
    var lon: String? = null

    @get:Attribute
    @set:Attribute
    var date: String? = null

    @get:Attribute
    @set:Attribute
    var temperature: String? = null

    @get:Attribute
    @set:Attribute
    var voltage: String? = null

    @get:Attribute
    @set:Attribute
    var radius: String? = null

    @get:Attribute
    @set:Attribute
    var speed: String? = null

    @get:Attribute
    @set:Attribute
    var sensor_type: String? = null

    @get:Attribute
    @set:Attribute
    var null_position: String? = null

    @get:Attribute
    @set:Attribute
    var battery_level: String? = null

    @get:Attribute
    @set:Attribute
    var position_group: String? = null

    @get:Attribute
    @set:Attribute
    var ignore_path: String? = null
}
