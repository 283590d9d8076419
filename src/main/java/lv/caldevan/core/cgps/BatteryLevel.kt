package lv.caldevan.core.cgps

/**
 * The constant names are the serialized form in lower case, so renaming one changes what is parsed
 * and written.
 */
enum class BatteryLevel {
    EMPTY,
    LOW,
    MED,
    FULL
}

/**
 * Reads the portal's battery level name in any case; an unknown name gives null.
 */
fun String.toBatteryLevel(): BatteryLevel? = BatteryLevel.values().firstOrNull { it.name.equals(this, ignoreCase = true) }

/**
 * The inverse of toBatteryLevel.
 */
fun BatteryLevel.toSerialized(): String = name.lowercase()
