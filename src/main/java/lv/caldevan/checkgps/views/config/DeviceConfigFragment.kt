package lv.caldevan.checkgps.views.config

/**
 * Keys are intervals in seconds, values their labels; for example 2 * 60 * 60 = 7200 seconds shows
 * as "2h".
 */
val predifinedIntervals = mapOf(
        5 * 60        to "5min",
        10 * 60       to "10min",
        20 * 60       to "20min",
        30 * 60       to "30min",
        40 * 60       to "40min",
        50 * 60       to "50min",
        60 * 60       to "1h",
        2 * 60 * 60   to "2h",
        4 * 60 * 60   to "4h",
        6 * 60 * 60   to "6h",
        8 * 60 * 60   to "8h",
        10 * 60 * 60  to "10h",
        12 * 60 * 60  to "12h",
        14 * 60 * 60  to "14h",
        16 * 60 * 60  to "16h",
        18 * 60 * 60  to "18h",
        20 * 60 * 60  to "20h",
        22 * 60 * 60  to "22h",
        24 * 60 * 60  to "24h",
        48 * 60 * 60  to "2d",
        72 * 60 * 60  to "3d",
        96 * 60 * 60  to "4d",
        120 * 60 * 60 to "5d",
        144 * 60 * 60 to "6d",
        168 * 60 * 60 to "7d"
)
