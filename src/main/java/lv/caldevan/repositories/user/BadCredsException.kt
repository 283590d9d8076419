/*
 * Thrown by UserRepository when the server or stored credentials fail authentication.
 */
package lv.caldevan.repositories.user

class BadCredsException : Exception()
