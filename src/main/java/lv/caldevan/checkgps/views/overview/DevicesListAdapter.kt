/*
 * Adapter for a RecyclerView list of devices; each row shows a status icon drawn at bind time, the
 * device name, a last-data line and an optional battery icon. A tap on a row passes that device's
 * id to `callback`. `update` swaps in a new list and redraws every row.
 */
package lv.caldevan.checkgps.views.overview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import lv.caldevan.checkgps.viewmodels.overview.DeviceItem
import lv.caldevan.checkgps.viewmodels.overview.DeviceStatus
import lv.caldevan.checkgps.views.R
import org.threeten.bp.format.DateTimeFormatter

class DevicesListAdapter(
    private var rows: List<DeviceItem>,
    val callback: (editDeviceId: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Produces hours and minutes followed by day.month.year, all zero-padded.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy")

    /**
     * Replaces the list as a whole, so every visible row is rebound rather than animated.
     */
    fun update(data: List<DeviceItem>) {
        this.rows = data
        notifyDataSetChanged()
    }

    /**
     * Uses the device id as the item id, so the same device keeps its id when its position
     * changes.
     */
    override fun getItemId(position: Int) = rows[position].id.toLong()

    /**
     * Passing false lets RecyclerView attach the row view itself; there is only one view type, so
     * every holder is a DeviceViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_device, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceViewHolder).bind(rows[position])
    }

    override fun getItemCount() = rows.size

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(row: DeviceItem) {
            val bitmap = getIconBitmap(row.status)

            // Icon
            itemView.findViewById<ImageView>(R.id.device_item_icon).setImageBitmap(bitmap)

            // Title
            itemView.findViewById<TextView>(R.id.device_item_title).text = row.name

            // Subtext
            itemView.findViewById<TextView>(R.id.device_item_subtext).text = row.lastData?.let {
                // When `lastData` is null, the subtext is set to an empty string, so a recycled
                // row never keeps the previous device's timestamp.
                val formatted = dateFormatter.format(row.lastData)
                itemView.context.getString(R.string.overview_last_data_x, formatted)
            } ?: ""

            // Battery Icon
            row.battery?.also { battery ->
                val batteryDrawable = ResourcesCompat.getDrawable(itemView.resources, getBatteryResource(battery), null)
                // The battery view is set on both branches because recycled rows may still hold
                // another device's battery state.
                itemView.findViewById<ImageView>(R.id.device_item_battery).setImageDrawable(batteryDrawable)
                itemView.findViewById<ImageView>(R.id.device_item_battery).visibility = View.VISIBLE
            } ?: run {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                // battery data stay aligned.
                itemView.findViewById<ImageView>(R.id.device_item_battery).visibility = View.INVISIBLE
            }

            // The listener is reset on each bind so a recycled view reports the id of the row it
            // shows now.
            itemView.setOnClickListener {
                callback.invoke(row.id)
            }
        }

        /**
         * Draws a solid circle tinted with the status colour at `device_icon_size`, then paints
         * the status glyph in white at half that size in the centre.
         */
        fun getIconBitmap(status: DeviceStatus) : Bitmap {
            val resources = itemView.resources
            val bgColor = ResourcesCompat.getColor(resources, status.getStatusColorId(), null)
            val iconResource = status.getStatusDrawableId()

            // The `!!` throws if the circle resource cannot be loaded as a vector drawable.
            val bgDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_solid_circle_24, null)!!.apply {
                setTint(bgColor)
            }
            val size = resources.getDimensionPixelSize(R.dimen.device_icon_size)
            val bitmap = bgDrawable.toBitmap(size, size, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)
            val icon = VectorDrawableCompat.create(resources, iconResource, null)!!.apply {
                setTint(Color.WHITE)
            }
            // Centres the half-size glyph; with size 48 the glyph is 24 and the offset is
            // (48-24)/2 = 12, and with size 25 the glyph is 12 and the offset is 6.5.
            val offset = ((size - size/2) / 2f)
            canvas.drawBitmap(icon.toBitmap(size/2, size/2, Bitmap.Config.ARGB_8888), offset, offset, null)

            return bitmap
        }
    }
}
