package lv.caldevan.core.cgps

/**
 * Source of a position fix. BAD_GPS is a GPS fix too imprecise to trust.
 */
enum class SensorType {
    /**
     * Parsing and writing use these names, for example BAD_GPS is written as "bad_gps" and read
     * back in any case.
     */
    GPS,
    GOOGLE,
    UNWIRED,
    ULOC,
    BAD_GPS
}

/**
 * Reads the portal's sensor type name in any case; an unknown name gives null.
 */
fun String.toSensorType(): SensorType? = SensorType.values().firstOrNull { it.name.equals(this, ignoreCase = true) }

/**
 * The inverse of toSensorType.
 */
fun SensorType.toSerialized(): String = name.lowercase()
