/*
 * Maps one current-position "num" XML element through Simple XML. Position and date attributes
 * stay strings, and nested element objects sit alongside them. strict = false ignores undeclared
 * content.
 */
package lv.caldevan.networking.dto

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "num", strict = false)
class PositionDTO : Serializable {
    @get:Attribute
    @set:Attribute
    var lat: String? = null

    @get:Attribute
    @set:Attribute
    var lon: String? = null

    @get:Attribute
    @set:Attribute
    var udate: String? = null

    @get:Attribute
    @set:Attribute
    var device_removed: String? = null

    /**
     * Uses the default required flag, so a missing vcar_id element fails deserialization. The
     * three optional elements below stay null when absent.
     */
    @get:Element
    @set:Element
    var vcar_id: VCarId? = null

    @get:Element(required = false)
    @set:Element(required = false)
    var extended_car_info: ExtendedCarInfo? = null

    @get:Element(required = false)
    @set:Element(required = false)
    var external_voltage: ExternalVoltage? = null

    @get:Element(required = false)
    @set:Element(required = false)
    var check_gps_data: CheckGpsData? = null
}
