// Stand-in for the view accessors that the Kotlin Android Extensions plugin (no longer supported) generated
// for the layout item_alarm_config.
package kotlinx.android.synthetic.main.item_alarm_config.view

import android.view.View
import android.widget.TextView
import lv.caldevan.checkgps.views.R

val View.item_ca_type: TextView get() = findViewById(R.id.item_ca_type)
val View.item_ca_is_loud: View get() = findViewById(R.id.item_ca_is_loud)
