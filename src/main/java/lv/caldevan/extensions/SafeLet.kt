package lv.caldevan.extensions

/**
 * Runs block with the values when none of them is null; otherwise gives null.
 */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/**
 * The JvmName is needed because, on the JVM, the receiver becomes the first parameter, which gives
 * the same signature as the two-value safeLet.
 */
@JvmName("safeLetReceiver")
inline fun <A : Any, B : Any, R> A?.safeLet(b: B?, block: (A, B) -> R): R? = safeLet(this, b, block)

inline fun <A : Any, B : Any, C : Any, D : Any, E : Any, R> safeLet(a: A?, b: B?, c: C?, d: D?, e: E?, block: (A, B, C, D, E) -> R): R? =
    if (a != null && b != null && c != null && d != null && e != null) block(a, b, c, d, e) else null
