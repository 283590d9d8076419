/*
 * An open base type, so every save failure can be caught as one.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

open class ConfigSaveException : Exception()
