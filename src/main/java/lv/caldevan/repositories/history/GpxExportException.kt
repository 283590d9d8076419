/*
 * Base exception carrying a message; it is open so subclasses can extend it.
 */
package lv.caldevan.repositories.history

open class GpxExportException(message: String) : Exception(message)
