package lv.caldevan.checkgps.views.history

import android.content.Context

import com.google.android.gms.maps.GoogleMap

import lv.caldevan.extensions.dpToPx

internal fun GoogleMap.setPaddingForCollapsed(context: Context) {
    // Top and bottom padding are given in dp and converted to pixels; expanded adds more bottom
    // space.
    setPadding(0, context.dpToPx(50), 0, context.dpToPx(50))
}

internal fun GoogleMap.setPaddingForExpanded(context: Context) {
    setPadding(0, context.dpToPx(50), 0, context.dpToPx(300))
}
