/*
 * Splits positions into one HistoryPositionGroup per distinct group value, keeping each group's
 * input order.
 */
@file:JvmName("HistoryPositionGroupKt")

package lv.caldevan.repositories.history

fun List<HistoryPosition>.toGroupedPositions(): List<HistoryPositionGroup> {
    val positionGroups = mutableMapOf<Int, MutableList<HistoryPosition>>()
    for (pos in this) {
        if (!positionGroups.containsKey(pos.group)) {
            positionGroups[pos.group] = mutableListOf()
        }
        positionGroups[pos.group]!!.add(pos)
    }
    // mutableMapOf keeps insertion order, so groups follow first appearance.
    return positionGroups.entries.map {
        HistoryPositionGroup(it.key, it.value)
    }
}
