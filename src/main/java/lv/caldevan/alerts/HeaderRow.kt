/*
 * IRow kind holding a date label string, visible only within this module.
 */
package lv.caldevan.alerts

internal data class HeaderRow(val dateLabel: String) : IRow
