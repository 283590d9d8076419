// Stand-in for the sticky-headers layout manager library (not served by the registries here): an adapter tells
// which of its rows are headers.
package com.jay.widget

interface StickyHeaders {
    fun isStickyHeader(position: Int): Boolean
}
