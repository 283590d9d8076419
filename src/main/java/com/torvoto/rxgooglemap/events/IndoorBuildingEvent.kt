package com.torvoto.rxgooglemap.events

/**
 * Base of the indoor building events.
 */
open class IndoorBuildingEvent
