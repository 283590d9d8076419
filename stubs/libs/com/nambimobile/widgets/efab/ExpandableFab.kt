// Stand-in for the expandable FAB library (not served by the registries here): a FAB that, when tapped, shows or
// hides the FabOptions beside it; hide() also closes them.
package com.nambimobile.widgets.efab

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ExpandableFab(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs) {
    private val options get() = (parent as? ViewGroup)?.let { group -> (0 until group.childCount).map { group.getChildAt(it) } }
        .orEmpty().filterIsInstance<FabOption>()

    init {
        setOnClickListener { if (options.any { it.isShown }) close() else options.forEach { it.show() } }
    }

    private fun close() = options.forEach { it.hide() }

    override fun hide() {
        close()
        super.hide()
    }
}
