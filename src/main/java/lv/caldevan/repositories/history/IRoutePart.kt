/*
 * Common type of the drive, data-loss and stopping parts that getRoute returns.
 */
package lv.caldevan.repositories.history

interface IRoutePart {
}
