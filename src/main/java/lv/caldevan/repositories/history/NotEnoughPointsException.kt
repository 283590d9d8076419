/*
 * A GpxExportException whose message is always "not enough points".
 */
package lv.caldevan.repositories.history

class NotEnoughPointsException : GpxExportException("not enough points") {}
