/*
 * Maps the attributes of a check_gps_data XML element onto mutable string properties using Simple
 * XML. Because the root is not strict, attributes or children that no property names are skipped
 * instead of failing the parse. Each value stays a raw string, so callers must parse numbers and
 * times themselves. An optional attribute that is absent leaves its property null.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "check_gps_data", strict = false)
class CheckGpsData {

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var voltage: String? = null

    /**
     * This is the only attribute here left as required, so a check_gps_data element without
     * sensor_type fails to deserialize instead of yielding null.
     */
    @get:Attribute
    @set:Attribute
    var sensor_type: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var radius: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var temperature: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var battery_level: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var current_button_config: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var current_sleep_time: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var last_update: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var last_position_time: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var user_sleep_time: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var accelerometer_sleep_time: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var current_accelerometer_wakeupconfig: String? = null
}
