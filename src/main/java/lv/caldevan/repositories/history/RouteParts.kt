/*
 * Converts network DTOs for stops, drives and data-loss gaps into route parts, parsing their ISO
 * offset timestamps with one shared formatter. A stop's site, address and coordinates come from
 * its points list, chosen by format tag. Extension properties then give parts a sort key,
 * durations in seconds and a display name.
 */
package lv.caldevan.repositories.history

import lv.caldevan.networking.dto.DataLossDTO
import lv.caldevan.networking.dto.DrivingDTO
import lv.caldevan.networking.dto.StoppingDTO
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

val routePartsParseTimeFormat: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

/**
 * The sort key is the start instant in epoch seconds, and any other IRoutePart type throws.
 */
val IRoutePart.sortKey: Long
    get()= when(this){
        is DrivePart -> start.toEpochSecond()
        is StoppingPart -> start.toEpochSecond()
        is DataLossPart -> start.toEpochSecond()
        else -> throw Exception("cannot get sort key for unrecognized route part type")
    }

fun StoppingDTO.toStoppingPart(number: Int) : StoppingPart {
    // This throws if no point has the "degrees" format, so every stop needs coordinates.
    val coords = this.coords!!
    return StoppingPart(
        number,
        this.site,
        this.address,
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.beginTime)),
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.endTime)),
        coords.first,
        coords.second
    );
}

/**
 * A missing distance becomes 0.0, and a timestamp that cannot be parsed makes the parse throw.
 */
fun DrivingDTO.toDrivePart(): DrivePart =
    DrivePart(
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.beginTime)),
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.endTime)),
        this.distance?.toDouble() ?: 0.0
    );

fun DataLossDTO.toDataLossPart(): DataLossPart =
    DataLossPart(
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.beginTime)),
        OffsetDateTime.from(routePartsParseTimeFormat.parse(this.endTime)),
        this.distance?.toDouble() ?: 0.0
    );

// Coordinates are serialized as "lat;lng"
private val StoppingDTO.coords: Pair<Double, Double>?
    get() = this.points?.firstOrNull{ x -> x.format == "degrees"}?.value?.coordsFromSerialized()

private val StoppingDTO.site: String?
    get() = this.points?.firstOrNull{ x -> x.format == "object_ref"}?.value

private val StoppingDTO.address: String?
    get() = this.points?.firstOrNull{ x -> x.format == "address"}?.value

/**
 * For "56.9;24.1" this gives (56.9, 24.1), and text without ";" gives the same number twice
 * because the first and last part are the same.
 */
private fun String.coordsFromSerialized(): Pair<Double, Double>{
    val parts = this.split(";")
    return Pair(parts.first().toDouble(), parts.last().toDouble())
}

val StoppingPart.duration: Long get() = this.end.toEpochSecond() - this.start.toEpochSecond()
val DrivePart.duration: Long get() = this.end.toEpochSecond() - this.start.toEpochSecond()

/**
 * The name falls back from site name to address to "lat,lng", for example "56.9,24.1".
 */
val StoppingPart.name: String get() = this.siteName ?: this.address ?: "${this.lat},${this.lng}"
