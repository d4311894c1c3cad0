/*
 * Feeds a RecyclerView from a list of devices that the caller replaces as a whole through
 * submitList. Each row's binding shows the device name, one icon per supported output and a test
 * button whose click hands that row's device to the onTest callback given at construction.
 */
package fr.alvatro.vibeandseek

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import fr.alvatro.vibeandseek.databinding.ItemDeviceBinding
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientDevice
import io.github.blackspherefollower.buttplug4j.client.ButtplugOutput

/**
 * One row per connected toy: its name, an icon per output it has, and a test button.
 */
class DeviceListAdapter(
    private val onTest: (ButtplugClientDevice) -> Unit
) : RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {

    /**
     * Empty until the first submitList call, so the list shows no rows before then.
     */
    private var devices: List<ButtplugClientDevice> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<ButtplugClientDevice>) {
        // No diff is computed, so every row is rebound after each swap.
        devices = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun getItemCount(): Int = devices.size

    /**
     * Inner so the click listener can reach the adapter's onTest callback.
     */
    inner class ViewHolder(private val binding: ItemDeviceBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(device: ButtplugClientDevice) {
            binding.deviceName.text = device.displayName
            // Each icon is visible only when the device reports that output.
            binding.deviceIconVibrate.isVisible = device.hasOutput(ButtplugOutput.VIBRATE)
            binding.deviceIconRotate.isVisible = device.hasOutput(ButtplugOutput.ROTATE)
            binding.deviceIconOscillate.isVisible = device.hasOutput(ButtplugOutput.OSCILLATE)
            binding.btnTestDevice.setOnClickListener { onTest(device) }
        }
    }
}
