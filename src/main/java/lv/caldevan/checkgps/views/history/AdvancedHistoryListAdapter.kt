/*
 * Shows a route history as a list of drive and stop rows in a RecyclerView and reports taps.
 * updateRows keeps only DrivePart and StoppingPart items. getItemViewType maps each row to a view
 * type, and onCreateViewHolder inflates the matching layout. onBindViewHolder casts the row and
 * hands it to that holder's bind. Each bound row pushes itself into selectedPart when clicked, and
 * callers subscribe to that subject.
 */
package lv.caldevan.checkgps.views.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.PublishSubject

import lv.caldevan.checkgps.views.R
import lv.caldevan.repositories.history.DrivePart
import lv.caldevan.repositories.history.IRoutePart
import lv.caldevan.repositories.history.StoppingPart
import lv.caldevan.repositories.history.name

import org.threeten.bp.format.DateTimeFormatter

/**
 * The list given here is used as it is and later cleared in place by updateRows and clearData. It
 * is not filtered, so it must hold only DrivePart or StoppingPart items.
 */
class AdvancedHistoryListAdapter(var rows: MutableList<IRoutePart>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_DRIVE = 0
        private const val TYPE_STOPPING = 1
    }

    /**
     * Emits the tapped row on each click. A PublishSubject delivers only to subscribers present at
     * that moment and replays nothing.
     */
    val selectedPart: PublishSubject<IRoutePart> = PublishSubject.create()

    fun updateRows(newRows: List<IRoutePart>) {
        rows.clear()

        // Other IRoutePart kinds are dropped here because getItemViewType and onBindViewHolder
        // throw on them.
        rows.addAll(
            newRows.filter { it is DrivePart || it is StoppingPart }
        )
        notifyDataSetChanged()
    }

    fun clearData() {
        rows.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DRIVE -> DrivePartViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_history_drive, parent, false)
            )
            TYPE_STOPPING -> StoppingPartViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_history_stopping, parent, false)
            )
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only rows passed to the constructor can reach the else branch, since updateRows filters
        // out other kinds.
        return when (rows[position]) {
            is DrivePart -> TYPE_DRIVE
            is StoppingPart -> TYPE_STOPPING
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder.itemViewType) {
            // The cast relies on getItemViewType choosing TYPE_DRIVE only for DrivePart rows.
            TYPE_DRIVE -> onBindDrivePart(holder, rows[position] as DrivePart)
            TYPE_STOPPING -> onBindStoppingPart(holder, rows[position] as StoppingPart)
            else -> throw IllegalArgumentException()
        }
    }

    private fun onBindDrivePart(holder: RecyclerView.ViewHolder, row: DrivePart) {
        (holder as DrivePartViewHolder).bind(row)

        // The listener is set again on every bind, so a recycled view reports its current row
        // rather than the row it showed before.
        holder.itemView.setOnClickListener {
            selectedPart.onNext(row)
        }
    }

    private fun onBindStoppingPart(holder: RecyclerView.ViewHolder, row: StoppingPart) {
        (holder as StoppingPartViewHolder).bind(row)

        holder.itemView.setOnClickListener {
            selectedPart.onNext(row)
        }
    }

    override fun getItemCount(): Int = rows.size

    class DrivePartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(row: DrivePart) {
            // Puts the time before the day, e.g. 14:05 03. Mar in an English locale, the reverse
            // of the stop rows.
            val formatter = DateTimeFormatter.ofPattern("HH:mm dd. MMM")

            itemView.findViewById<TextView>(R.id.history_route_part_drive_first_line).text =
                itemView.context.getString(
                    R.string.history_driven_x_km,
                    row.distance
                )
            // ifBlank turns a blank duration text into null so that the elvis operator substitutes
            // < 1 min.
            itemView.findViewById<TextView>(R.id.history_route_part_drive_second_line).text =
                row.getDurationText().ifBlank { null } ?: "< 1 min"
            itemView.findViewById<TextView>(R.id.history_route_part_drive_third_line).text =
                "${formatter.format(row.start)} - ${formatter.format(row.end)}"
        }
    }

    class StoppingPartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(row: StoppingPart) {
            // Puts the day before the time, e.g. 03. Mar 14:05.
            val formatter = DateTimeFormatter.ofPattern("dd. MMM HH:mm")

            itemView.findViewById<TextView>(R.id.history_route_part_stopping_number).text = row.number.toString()
            // Smaller font so three-digit stop numbers still fit
            if (row.number > 99)
                itemView.findViewById<TextView>(R.id.history_route_part_stopping_number).textSize = 20f
            else itemView.findViewById<TextView>(R.id.history_route_part_stopping_number).textSize = 24f
            itemView.findViewById<TextView>(R.id.history_route_part_stopping_first_line).text = row.name
            itemView.findViewById<TextView>(R.id.history_route_part_stopping_second_line).text = row.getDurationText().ifBlank { null } ?: "< 1 min"
            itemView.findViewById<TextView>(R.id.history_route_part_stopping_third_line).text =
                "${formatter.format(row.start)} - ${formatter.format(row.end)}"
        }
    }
}
