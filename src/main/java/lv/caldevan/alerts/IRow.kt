/*
 * Marker interface with no members, implemented by AlertRow and HeaderRow.
 */
package lv.caldevan.alerts

internal interface IRow
