/*
 * Flattens each emitted PathsDTO into one point list, line by line, and drops the colors. Lines of
 * 3 and 2 points yield 5 points.
 */
package lv.caldevan.networking.dto

import io.reactivex.Observable
import io.reactivex.Single

fun Observable<PathsDTO>.mapToFlatApiPoints() = map { it.lines.flatMap { it.points } }

fun Single<PathsDTO>.mapToFlatApiPoints() = map { it.lines.flatMap { it.points } }
