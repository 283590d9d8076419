/*
 * Holds one group's positions and picks the one with the smallest radius.
 */
package lv.caldevan.repositories.history

data class HistoryPositionGroup(val groupNumber: Int,
                                val positions: List<HistoryPosition>) {

    fun getBestPosition(): HistoryPosition? {
        positions.let {
            var bestResult: HistoryPosition? = null
            var smallestRadius: Int? = null
            for (pos in it) {
                // Strict less-than keeps the earliest of equal radii; an empty list returns null.
                if (smallestRadius == null || pos.radius < smallestRadius) {
                    smallestRadius = pos.radius
                    bestResult = pos
                }
            }

            return bestResult
        }
    }

}
