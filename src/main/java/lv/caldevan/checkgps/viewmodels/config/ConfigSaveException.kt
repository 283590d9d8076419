/*
 * Open exception with no message or cause, extendable by subclasses.
 */
package lv.caldevan.checkgps.viewmodels.config

open class ConfigSaveException : Exception()
