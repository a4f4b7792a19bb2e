/*
 * Feeds a RecyclerView with a Bluetooth scan list made of a fixed option row, a header showing
 * scan state and device count, and then device rows that are either active (with connection
 * status) or inactive. Callers replace the whole entry list through notifyDeviceListChanged, which
 * diffs it against the current list with BluetoothLeDeviceDiffCallback. They toggle scanning
 * through notifyScanning, which rebinds only the header. Row clicks reach the Delegate by looking
 * up the entry at the holder's current position. The header's count and its position both assume
 * every list starts with Option and then Header.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.R
import io.wellanor.modulo.model.bluetooth.BleConnectionState
import io.wellanor.modulo.model.bluetooth.BleDevice
import io.wellanor.modulo.utility.ProgressBarUtility
import io.wellanor.modulo.view.widget.BluetoothStatusView
import io.wellanor.modulo.viewmodel.list.BleDeviceViewModel

class BluetoothDeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_TYPE_OPTION = 1000
        const val VIEW_TYPE_HEADER = 1001
        const val VIEW_TYPE_DEVICE_ACTIVE = 1002
        const val VIEW_TYPE_DEVICE_INACTIVE = 1003
    }

    interface Delegate {
        fun onSupportedDevicesSelected()

        fun onDeviceSelected(device: BleDevice)
    }

    var delegate: Delegate? = null
    /**
     * The initial list holds only the two fixed rows, so the header count starts at 0. Lists
     * passed to notifyDeviceListChanged must keep Option and Header at positions 0 and 1, because
     * the count is entries.size - 2 and notifyScanning targets position 1.
     */
    private var entries: List<ListEntry> = arrayListOf(ListEntry.Option, ListEntry.Header)
    /**
     * Read only when the header binds, and changed only through notifyScanning.
     */
    private var scanning: Boolean = false

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed ListEntry, so any new entry subclass must get a
        // view type here.
        return when (entries[position]) {
            is ListEntry.Option -> VIEW_TYPE_OPTION
            is ListEntry.Header -> VIEW_TYPE_HEADER
            is ListEntry.ActiveDevice -> VIEW_TYPE_DEVICE_ACTIVE
            is ListEntry.InactiveDevice -> VIEW_TYPE_DEVICE_INACTIVE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Click listeners are attached once per holder at creation rather than on each bind. Any
        // view type other than the first three, including VIEW_TYPE_DEVICE_INACTIVE, gets the
        // plain device layout.
        return when (viewType) {
            VIEW_TYPE_OPTION -> {
                val view = inflater.inflate(R.layout.list_item_bluetooth_option, parent, false)
                OptionViewHolder(view).apply {
                    this.itemView.setOnClickListener {
                        delegate?.onSupportedDevicesSelected()
                    }
                }
            }
            VIEW_TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.list_item_bluetooth_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_DEVICE_ACTIVE -> {
                val view = inflater.inflate(R.layout.list_item_bluetooth_device_active, parent, false)
                DeviceActiveViewHolder(view).apply {
                    this.itemView.setOnClickListener {
                        // The position is read at click time, so a holder moved by a diff reports
                        // its current row. An unbound holder yields -1, getOrNull returns null and
                        // the click is dropped; the type check ignores a row whose entry has
                        // changed kind.
                        val position = bindingAdapterPosition
                        val entry = entries.getOrNull(position)
                        if (entry is ListEntry.ActiveDevice) {
                            delegate?.onDeviceSelected(entry.model.device)
                        }
                    }
                }
            }
            else -> {
                val view = inflater.inflate(R.layout.list_item_bluetooth_device, parent, false)
                DeviceViewHolder(view).apply {
                    this.itemView.setOnClickListener {
                        val position = bindingAdapterPosition
                        val entry = entries.getOrNull(position)
                        if (entry is ListEntry.InactiveDevice) {
                            delegate?.onDeviceSelected(entry.model.device)
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is OptionViewHolder -> viewHolder.bind(R.string.bt_option_supported_devices)
            is HeaderViewHolder -> viewHolder.bind(scanning, entries.size - 2)
            is DeviceActiveViewHolder -> {
                // If the entry at this position is not the matching type, the bind returns early
                // and the holder keeps whatever it showed before.
                val entry = entries[position] as? ListEntry.ActiveDevice ?: return
                viewHolder.bind(entry.model, entry.state)
            }
            is DeviceViewHolder -> {
                val entry = entries[position] as? ListEntry.InactiveDevice ?: return
                viewHolder.bind(entry.model)
            }
        }
    }

    fun notifyScanning(isScanning: Boolean) {
        this.scanning = isScanning
        // Position 1 is the header, so only that row rebinds and device rows keep their current
        // views.
        notifyItemChanged(1)
    }

    fun notifyDeviceListChanged(newList: List<ListEntry>) {
        // The diff runs synchronously on the calling thread and must compare against the old
        // entries before they are replaced. Assigning newList first would diff the new list
        // against itself and dispatch no updates.
        val diffResult =
            DiffUtil.calculateDiff(BluetoothLeDeviceDiffCallback(entries, newList))
        entries = newList
        diffResult.dispatchUpdatesTo(this)
    }

    sealed class ListEntry {
        object Option : ListEntry()
        object Header : ListEntry()
        data class InactiveDevice(val model: BleDeviceViewModel) : ListEntry()
        /**
         * Because equality ignores state, the same device moving from Connecting to Connected
         * counts as the same item in areItemsTheSame. areContentsTheSame then catches the state
         * change, so the row rebinds in place instead of being removed and reinserted.
         */
        data class ActiveDevice(val model: BleDeviceViewModel, val state: BleConnectionState) :
            ListEntry() {
            // Identity is the device model only; the state is compared separately.
            override fun equals(other: Any?): Boolean {
                val device = other as? ActiveDevice ?: return false
                return model == device.model
            }
        }
    }

    inner class BluetoothLeDeviceDiffCallback(
        val oldList: List<ListEntry>,
        val newList: List<ListEntry>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldListPosition: Int, newListPosition: Int): Boolean {
            // Option and Header are singletons and match only themselves, InactiveDevice matches
            // on its model and ActiveDevice on its model alone. A device that turns from inactive
            // to active is a different item, so it is removed and inserted rather than updated.
            return oldList[oldListPosition] == newList[newListPosition]
        }

        override fun areContentsTheSame(oldListPosition: Int, newListPosition: Int): Boolean {
            val oldItem = oldList[oldListPosition]
            val newItem = newList[newListPosition]
            return if (oldItem is ListEntry.ActiveDevice &&
                newItem is ListEntry.ActiveDevice) {
                // For the same model, Connecting to Connected gives true && false, so the row is
                // reported changed and rebinds with the new status.
                return oldItem == newItem &&
                    oldItem.state == newItem.state
            } else if (oldItem is ListEntry.Header && newItem is ListEntry.Header) {
                // The header shows the device count, so it only changes with the list size.
                return oldList.size == newList.size
            } else {
                // For Option and inactive devices, content equality is the same check as identity,
                // so once matched these rows never rebind through a diff.
                oldList[oldListPosition] == newList[newListPosition]
            }
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)

        /**
         * The parameter is a string resource id, resolved against the item's resources on every
         * bind.
         */
        fun bind(title: Int) {
            titleView.text = itemView.resources.getString(title)
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val statusView: BluetoothStatusView = itemView.findViewById(R.id.v_bt_status)
        private val statusTextView: TextView = itemView.findViewById(R.id.tv_status)

        fun bind(scanning: Boolean, count: Int) {
            statusView.setAnimating(scanning)
            statusTextView.text = formatStatusText(scanning, count)
        }

        /**
         * With scanning off and no devices, the inactive text is shown, and with scanning on and
         * no devices, the active text. Any count above zero uses the plural regardless of
         * scanning, passing the count both as quantity and as format argument, so 3 picks the
         * plural form for 3 and inserts 3.
         */
        private fun formatStatusText(isScanning: Boolean, deviceCount: Int): String {
            return when {
                !isScanning && deviceCount == 0 -> {
                    itemView.context.getString(R.string.bt_scan_inactive)
                }
                deviceCount == 0 -> {
                    itemView.context.getString(R.string.bt_scan_active)
                }
                else -> {
                    itemView.context.resources.getQuantityString(
                        R.plurals.bt_scan_status,
                        deviceCount,
                        deviceCount
                    )
                }
            }
        }
    }

    /**
     * Open so the active holder can reuse the title binding through super.bind.
     */
    open class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)

        fun bind(model: BleDeviceViewModel) {
            titleView.text = model.name
        }
    }

    class DeviceActiveViewHolder(itemView: View) : DeviceViewHolder(itemView) {
        private val statusView: TextView = itemView.findViewById(R.id.tv_status)
        private val statusProgressView: ProgressBar = itemView.findViewById(R.id.pb_status)

        init {
            // The progress bar tint does not vary per row, so it is applied once when the holder
            // is created.
            val grey = ContextCompat.getColor(itemView.context, R.color.grey_medium)
            ProgressBarUtility.applyProgressBarColor(statusProgressView, grey)
        }

        fun bind(model: BleDeviceViewModel, state: BleConnectionState) {
            super.bind(model)
            val statusResource = getStatusResource(state)
            val progressVisibility = getProgressVisibility(state)

            // Both branches set visibility and text, so a recycled holder never keeps the status
            // of the device it showed before.
            if (statusResource != null) {
                statusView.visibility = View.VISIBLE
                statusView.setText(statusResource)
            } else {
                statusView.visibility = View.GONE
                statusView.text = null
            }

            statusProgressView.visibility = progressVisibility
        }

        @StringRes
        private fun getStatusResource(state: BleConnectionState): Int? {
            // Disconnected without failure yields null, which hides the status line; a failed
            // disconnect shows the error text.
            return when (state) {
                is BleConnectionState.Connecting -> {
                    if (state.reconnecting) R.string.bt_state_retrying
                    else R.string.bt_state_connecting
                }
                is BleConnectionState.Connected -> {
                    R.string.bt_state_connected
                }
                is BleConnectionState.Disconnected -> {
                    if (state.failure) R.string.bt_state_error
                    else null
                }
            }
        }

        private fun getProgressVisibility(state: BleConnectionState): Int {
            // Only the Connecting state shows the spinner, whether or not it is a reconnect.
            return if (state is BleConnectionState.Connecting) View.VISIBLE else View.GONE
        }
    }
}
