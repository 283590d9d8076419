/*
 * Room type converters that store lists, ThreeTen dates and BigDecimal as text: lists become
 * comma-joined strings, the date types use their ISO-8601 toString and parse, and BigDecimal uses
 * its decimal string.
 */
package lv.caldevan.database

import androidx.room.TypeConverter
import java.math.BigDecimal
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Year

class CommonConverters {

    @TypeConverter
    fun intListToString(value: List<Int>?) = value?.joinToString(",")

    @TypeConverter
    fun stringToIntList(value: String?) = value?.split(",")
            ?.mapNotNull {
                // Blank pieces are dropped, so an empty list round-trips through "" and "1,,2"
                // reads as [1, 2]; any other piece goes to toInt unchanged and must be a plain
                // integer.
                if (it.isBlank()) null
                else it
            }?.map(String::toInt)

    @TypeConverter
    fun stringListToString(value: List<String>?) = value?.joinToString(",")

    @TypeConverter
    fun stringToStringList(value: String?) = value?.split(",")
            ?.mapNotNull {
                if (it.isBlank()) null
                else it
            }

    @TypeConverter fun dateFromString(value: String?) = value?.let { LocalDate.parse(it) }
    @TypeConverter fun dateToString(value: LocalDate?) = value?.toString()
    @TypeConverter fun dateTimeFromString(value: String?) = value?.let { LocalDateTime.parse(it) }
    @TypeConverter fun dateTimeToString(value: LocalDateTime?) = value?.toString()
    @TypeConverter fun yearFromString(value: String?) = value?.let { Year.parse(it) }
    @TypeConverter fun yearToString(value: Year?) = value?.toString()

    @TypeConverter fun bigDecimalToString(value: BigDecimal?) = value?.toString()
    @TypeConverter fun stringToBigDecimal(value: String?) = value?.let(::BigDecimal)
}
