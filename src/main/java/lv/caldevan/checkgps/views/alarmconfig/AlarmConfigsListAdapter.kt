/*
 * Shows alarm configuration rows in a RecyclerView and passes the tapped row to callback. update
 * replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound and no
 * item-level change tracking is kept. onCreateViewHolder inflates each row from the item layout,
 * and onBindViewHolder hands the row at that position to the view holder, which fills in the label
 * and icon and attaches the click listener.
 */
package lv.caldevan.checkgps.views.alarmconfig

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import kotlinx.android.synthetic.main.item_alarm_config.view.*
import lv.caldevan.checkgps.viewmodels.alarmsconfig.AlarmConfigListItem
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.toVisibility

class AlarmConfigsListAdapter(
        val callback: (item: AlarmConfigListItem) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    private var rows: List<AlarmConfigListItem> = listOf()

    fun update(newData: List<AlarmConfigListItem>) {
        this.rows = newData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_alarm_config, parent, false)
        return AlarmConfigItemViewHolder(v)
    }

    override fun getItemCount() = this.rows.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as AlarmConfigItemViewHolder).bind(this.rows[position])
    }

    inner class AlarmConfigItemViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bind(row: AlarmConfigListItem) {
            itemView.item_ca_type.text = row.getLabel(itemView.context)
            // With withGone false, a non-emergency row hides the loud icon but keeps its space, so
            // labels stay aligned.
            itemView.item_ca_is_loud.visibility = row.isEmergency.toVisibility(withGone = false)

            // The listener is set again on each bind, so a recycled view reports the row it now
            // shows, not the row it showed before.
            itemView.setOnClickListener {
                callback.invoke(row)
            }
        }
    }
}
