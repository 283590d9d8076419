/*
 * Formats dates and lists of ids as query-string values.
 */
@file:JvmName("PastAlertsApiServiceKt")

package lv.caldevan.alerts

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Zero-padded month, day and four-digit year, with no separators.
 */
fun LocalDate.toQueryString(): String =
    format(DateTimeFormatter.ofPattern("MMddyyyy"))

/**
 * For example, [1, 2, 3] becomes "1,2,3", with no spaces.
 */
fun List<Int>.toQueryString(): String =
    joinToString(",")
