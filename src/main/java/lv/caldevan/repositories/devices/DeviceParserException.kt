package lv.caldevan.repositories.devices

/**
 * Carries no message or cause.
 */
class DeviceParserException : Exception()
