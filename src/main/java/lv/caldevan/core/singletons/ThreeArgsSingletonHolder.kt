/*
 * Three-argument form of the same holder: the volatile instance is read without the lock, then
 * rechecked under it, so creator runs at most once.
 */
package lv.caldevan.core.singletons

open class ThreeArgsSingletonHolder<out T, in A, in B, in C>(creator: (A, B, C) -> T) {
    private var creator: ((A, B, C) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg1: A, arg2: B, arg3: C): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg1, arg2, arg3)
                instance = created
                // Clearing creator releases whatever it captured once the instance exists.
                creator = null
                created
            }
        }
    }
}
