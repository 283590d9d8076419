/*
 * Standalone extension helpers for activities, views and contexts. None share state or need a call
 * order, and each acts only on its receiver and arguments.
 */
package lv.caldevan.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * While FLAG_TRANSLUCENT_STATUS is set, content can draw behind the status bar.
 */
fun Activity.makeTransparentStatusBar(isTransparent: Boolean) {
    if (isTransparent) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

/**
 * By default false maps to GONE, which frees the layout space; withGone=false gives INVISIBLE,
 * which keeps it.
 */
fun Boolean.toVisibility(withGone: Boolean = true) =
    if (this) { View.VISIBLE } else if (withGone) { View.GONE } else { View.INVISIBLE }

fun Context.vectorToBitmap(@DrawableRes id: Int, @ColorInt color: Int): Bitmap? {
    // Mutated, so the tint below stays off other views that show this resource.
    val vectorDrawable = ResourcesCompat.getDrawable(resources, id, null)?.mutate()
    // The bitmap takes the drawable's intrinsic size, and the bounds below cover the whole canvas,
    // so the drawable is drawn unscaled.
    val bitmap = Bitmap.createBitmap(
        vectorDrawable!!.intrinsicWidth,
        vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
    DrawableCompat.setTint(vectorDrawable, color)
    vectorDrawable.draw(canvas)
    return bitmap
}

fun EditText.onTextChanged(onTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {}
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        // Fires on every edit with the whole current text, not just the changed range.
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) =
            onTextChanged.invoke(p0.toString())
    })
}

// Re-applies the checked state to every chip the group reports as checked
fun ChipGroup.fixSelectedChip() {
    val selectedIds: List<Int> = checkedChipIds
    for (i in 0 until childCount) {
        // The safe cast skips children that are not chips.
        val chip = getChildAt(i) as? Chip
        if (chip != null && selectedIds.contains(chip.id)) {
            chip.isChecked = true
        }
    }
}

/**
 * The result is truncated: at density 2.75, 5 dp gives 13.75, which is returned as 13.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

fun Context.pxToDp(px: Int): Int = (px / resources.displayMetrics.density).toInt()
