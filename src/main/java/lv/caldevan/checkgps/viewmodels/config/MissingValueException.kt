package lv.caldevan.checkgps.viewmodels.config

/**
 * The user has not entered a value into a required field
 */
class MissingValueException : ConfigSaveException()
