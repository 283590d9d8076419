/*
 * Adds nothing to CallException; only its type distinguishes it.
 */
package lv.caldevan.checkgps.viewmodels

class NoRegNoException : CallException()
