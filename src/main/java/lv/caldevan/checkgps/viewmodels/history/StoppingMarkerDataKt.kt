/*
 * Turns a stopping part into marker data, using the part's start as the marker time.
 */
package lv.caldevan.checkgps.viewmodels.history

import lv.caldevan.repositories.history.StoppingPart

fun StoppingPart.toStoppingMarkerData(): StoppingMarkerData {
    return StoppingMarkerData(
        number = number,
        coord = toLatLng(),
        time = start
    )
}
