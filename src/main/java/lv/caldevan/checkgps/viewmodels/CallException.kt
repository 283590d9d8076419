/*
 * Open, message-less exception type that other call errors can extend.
 */
package lv.caldevan.checkgps.viewmodels

open class CallException : Exception()
