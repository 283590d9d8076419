/*
 * Holds a car's user name and registration number, read from two required XML attributes.
 */
package lv.caldevan.networking.dto

import org.simpleframework.xml.Attribute

class ExtendedCarInfo {

    @get:Attribute
    @set:Attribute
    var carUserName: String? = null

    @get:Attribute
    @set:Attribute
    var carRegNo: String? = null
}
