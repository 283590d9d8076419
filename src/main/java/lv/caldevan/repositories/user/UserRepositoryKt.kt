/*
 * Log tag for UserRepository, set to its simple class name.
 */
package lv.caldevan.repositories.user

internal val TAG = UserRepository::class.java.simpleName
