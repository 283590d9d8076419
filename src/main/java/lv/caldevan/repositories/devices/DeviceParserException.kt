/*
 * Base exception, left open so that more specific parser errors can extend it.
 */
package lv.caldevan.repositories.devices

open class DeviceParserException : Exception()
