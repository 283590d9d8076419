/*
 * A save failure subtype that ConfigSaveException handlers also catch.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

class MissingValueException : ConfigSaveException()
