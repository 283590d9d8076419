@file:JvmName("HttpApiKt")

package lv.caldevan.networking

/**
 * Log tag shared by the files of this package, taken from the API class name.
 */
internal val TAG = HttpApi::class.java.simpleName
