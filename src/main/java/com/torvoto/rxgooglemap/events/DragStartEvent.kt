/*
 * Marks the start of a marker drag, carrying the dragged marker.
 */
package com.torvoto.rxgooglemap.events

import com.google.android.gms.maps.model.Marker

class DragStartEvent : DragEvent {
    constructor(marker: Marker) : super(marker)
}
