/*
 * Two-argument form of the same holder; only the first creating call's arg1 and arg2 reach
 * creator, and later ones are ignored.
 */
package lv.caldevan.core.singletons

open class TwoArgsSingletonHolder<out T, in A, in B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg1: A, arg2: B): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg1, arg2)
                instance = created
                // Clearing creator releases whatever it captured.
                creator = null
                created
            }
        }
    }
}
