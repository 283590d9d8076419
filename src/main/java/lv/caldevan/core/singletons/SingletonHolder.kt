/*
 * Lazily creates one T with double-checked locking and runs creator at most once; arg is used only
 * by the call that creates the instance.
 */
package lv.caldevan.core.singletons

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            // Rechecked under the lock because another thread may have created the instance
            // meanwhile.
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
