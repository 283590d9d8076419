/*
 * An IndoorBuildingEvent subtype that holds the IndoorBuilding passed to it.
 */
package com.torvoto.rxgooglemap.events

import com.google.android.gms.maps.model.IndoorBuilding

class IndoorLevelActivatedEvent(val indoorBuilding: IndoorBuilding) : IndoorBuildingEvent()
