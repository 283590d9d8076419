/*
 * Raised when position data has a required field missing or blank.
 */
package lv.caldevan.repositories.devices

class InvalidDataException : DeviceParserException()
