/*
 * Displays position history as a scrolling list in which each row shows a number badge, date,
 * time, temperature, voltage and the sensor that produced the fix. The caller replaces the whole
 * list through update or empties it through clearData. RecyclerView then inflates rows in
 * onCreateViewHolder and fills them through HistoryItemViewHolder.bind. The badge background comes
 * from the getIconRes extension, and tapping a row passes that row's number to the constructor
 * callback.
 */
package lv.caldevan.checkgps.views.history

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lv.caldevan.checkgps.viewmodels.history.HistoryItem
import lv.caldevan.checkgps.views.R
import lv.caldevan.core.cgps.SensorType

import org.threeten.bp.format.DateTimeFormatter

/**
 * The callback receives HistoryItem.number, not the row's adapter position.
 */
internal class HistoryPostionsListAdapter(val callback: (id: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own backing list; every change to it is followed by notifyDataSetChanged so
     * RecyclerView never reads a stale size.
     */
    private val rows = mutableListOf<HistoryItem>()

    /**
     * HH is a 24-hour clock, so an afternoon time prints as 14:05:09 with no AM/PM marker.
     */
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss")
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /**
     * Copies the items into rows, so later changes to the caller's list do not reach the adapter;
     * every visible row is redrawn without item animations.
     */
    fun update(newData: List<HistoryItem>) {
        rows.clear()
        rows.addAll(newData)
        notifyDataSetChanged()
    }

    fun clearData() {
        rows.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_history_pos_item, parent, false)
        return HistoryItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates HistoryItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HistoryItemViewHolder).bind(rows[position])
    }

    /**
     * Declared inner so bind can reach the adapter's callback and formatters.
     */
    inner class HistoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(row: HistoryItem) {
            itemView.findViewById<TextView>(R.id.item_history_number).text = row.number.toString()
            // The badge background depends on the row's sensor type; see getIconRes.
            itemView.findViewById<TextView>(R.id.item_history_number).setBackgroundResource(row.getIconRes())
            // Three-digit numbers get a smaller font so they fit the icon
            if (row.number > 99)
                // Both branches set the size because a recycled view may keep the reduced size
                // from an earlier row: 100 gets the reduced size, while 99 gets the standard size
                // again.
                itemView.findViewById<TextView>(R.id.item_history_number).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        itemView.resources.getDimension(R.dimen.history_number_font_size_reduced))
            else
                itemView.findViewById<TextView>(R.id.item_history_number).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        itemView.resources.getDimension(R.dimen.history_number_font_size_standard))
            // The same time value is split into separate date and time fields.
            itemView.findViewById<TextView>(R.id.item_history_date).text = dateFormat.format(row.time)
            itemView.findViewById<TextView>(R.id.item_history_time).text = timeFormat.format(row.time)
            // A null temperature or voltage shows the literal text n/a instead of a formatted
            // string resource.
            itemView.findViewById<TextView>(R.id.item_history_temperature).text =
                    row.temperature?.let { itemView.context.getString(R.string.common_temperature_x_c, it) } ?: "n/a"
            itemView.findViewById<TextView>(R.id.item_history_voltage).text =
                    row.voltage?.let { itemView.context.getString(R.string.common_voltage_x_V, it) } ?: "n/a"
            // Only GPS and GOOGLE show an icon and label; every other sensor hides both, and
            // VISIBLE is set again for recycled views.
            if (row.sensor == SensorType.GPS) {
                itemView.findViewById<ImageView>(R.id.item_history_signal_type_icon).setImageResource(R.drawable.ic_satellite_variant_24)
                itemView.findViewById<TextView>(R.id.item_history_signal_type_label).text = itemView.context.getString(R.string.history_gps)
                itemView.findViewById<ImageView>(R.id.item_history_signal_type_icon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_history_signal_type_label).visibility = View.VISIBLE
            } else if (row.sensor == SensorType.GOOGLE) {
                itemView.findViewById<ImageView>(R.id.item_history_signal_type_icon).setImageResource(R.drawable.ic_transmission_tower_24)
                itemView.findViewById<TextView>(R.id.item_history_signal_type_label).text = itemView.context.getString(R.string.history_gsm)
                itemView.findViewById<ImageView>(R.id.item_history_signal_type_icon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_history_signal_type_label).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.item_history_signal_type_icon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.item_history_signal_type_label).visibility = View.GONE
            }
            // The listener is replaced on every bind, so a recycled view reports its current row.
            itemView.setOnClickListener { callback(row.number) }
        }
    }

}
