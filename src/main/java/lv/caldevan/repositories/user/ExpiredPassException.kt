/*
 * Thrown by UserRepository when an authenticated account's password is expired or not valid.
 */
package lv.caldevan.repositories.user

class ExpiredPassException : Exception()
