/*
 * One path point: latitude and longitude as doubles, plus a date string.
 */
package lv.caldevan.networking.dto

data class PathPointDTO(val lat: Double,
                        val lon: Double,
                        val date: String)
