// Stand-in for the expandable FAB library's option: a small FAB, hidden until its ExpandableFab opens.
package com.nambimobile.widgets.efab

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabOption(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs) {
    init {
        visibility = GONE
    }
}
