/*
 * Open base for drag events, holding the marker being dragged.
 */
package com.torvoto.rxgooglemap.events

import com.google.android.gms.maps.model.Marker

open class DragEvent(
    val marker: Marker
)
