/*
 * One colored path: a color string and its ordered list of points.
 */
package lv.caldevan.networking.dto

data class PathDTO(val color: String,
                   val points: List<PathPointDTO>)
