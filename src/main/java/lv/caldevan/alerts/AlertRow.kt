/*
 * One of the IRow kinds; this one wraps a single Alert.
 */
package lv.caldevan.alerts

data class AlertRow(val alertItem: Alert) : IRow
