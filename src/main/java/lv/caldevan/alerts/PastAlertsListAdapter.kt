/*
 * Turns a list of alerts into rows for a RecyclerView. Alerts without a time are dropped, the rest
 * are sorted newest first, and a date header row is inserted whenever the day changes.
 * getItemViewType maps each row to a view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder casts the row at that position and fills the holder. Header rows are
 * reported as sticky, and tapping an alert row passes its alert to the callback.
 */
package lv.caldevan.alerts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.jay.widget.StickyHeaders
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class PastAlertsListAdapter(val callback: (Alert) -> Unit) : RecyclerView.Adapter<ViewHolder>(), StickyHeaders {
    companion object {
        private const val TYPE_ALERT = 0
        private const val TYPE_HEADER = 1
    }

    /**
     * Replaced as a whole by update; every other method reads it by position, so positions stay
     * valid only until the next update.
     */
    private var rows = listOf<IRow>()
    val timeFormat = DateTimeFormatter.ofPattern("HH:mm")
    val dateFormat = DateTimeFormatter.ofPattern("d. MMMM yyyy")

    override fun isStickyHeader(position: Int) = rows[position] is HeaderRow

    fun update(data: List<Alert>) {
        rows = data
            .filter { it.time != null }
            .sortedWith(Comparator { a, b -> compareValues(b.time, a.time) })
            .let {
                // newest first, with a date header row before each new day
                sequence {
                    var lastDate: LocalDate? = null
                    for (alert in it) {
                        // The !! holds because of the filter above. For example, alerts at 10:00
                        // and 08:00 on one day and 23:00 the day before give header, alert, alert,
                        // header, alert.
                        alert.time!!.toLocalDate().let { date ->
                            if (lastDate != date) {
                                lastDate = date
                                yield(HeaderRow(dateFormat.format(date)))
                            }
                        }
                        yield(AlertRow(alert))
                    }
                }
            }.toList()
        // A full refresh is used because the header rows can shift every position.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_ALERT -> LayoutInflater.from(parent.context).inflate(R.layout.list_item_past_alert, parent, false).run { AlertViewHolder(this) }
            TYPE_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.list_item_past_alert_header, parent, false).run { HeaderViewHolder(this) }
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is AlertRow -> TYPE_ALERT
            is HeaderRow -> TYPE_HEADER
            else -> throw IllegalArgumentException()
        }
    }

    private fun bindAlert(holder: ViewHolder, item: AlertRow) {
        (holder as AlertViewHolder).bind(item)
    }

    private fun bindHeader(holder: ViewHolder, item: HeaderRow) {
        (holder as HeaderViewHolder).bind(item.dateLabel)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This dispatches on the holder's type rather than on the row, which works because both
        // come from getItemViewType for the same position.
        when (holder.itemViewType) {
            TYPE_ALERT -> bindAlert(holder, rows[position] as AlertRow)
            TYPE_HEADER -> bindHeader(holder, rows[position] as HeaderRow)
        }
    }

    override fun getItemCount() = rows.size

    inner class AlertViewHolder(itemView: View) : ViewHolder(itemView) {
        fun bind(row: AlertRow) {
            itemView.findViewById<TextView>(R.id.pa_item_time).text = timeFormat.format(row.alertItem.time)
            itemView.findViewById<TextView>(R.id.pa_item_descr).text = row.alertItem.getDescription(itemView.context)
            itemView.findViewById<TextView>(R.id.pa_item_car).text = row.alertItem.car
            // The listener is set again on each bind, so a recycled view reports the alert it now
            // shows.
            itemView.setOnClickListener { callback(row.alertItem) }
        }
    }

    private class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The header layout's root view must itself be a TextView, or this cast fails.
         */
        fun bind(label: String) {
            (itemView as TextView).text = label
        }
    }
}
