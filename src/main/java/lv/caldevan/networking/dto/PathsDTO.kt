/*
 * Wraps the list of paths that mapToFlatApiPoints flattens into points.
 */
package lv.caldevan.networking.dto

data class PathsDTO(val lines: List<PathDTO>)
