/*
 * Lists push-to-talk, headset and Bluetooth device settings. The first two open detail fragments,
 * and the Bluetooth row starts BluetoothDevicesActivity. Both managers are injected in onAttach,
 * where a single adapter is built and kept for as long as the fragment stays attached. That
 * adapter is set on each new RecyclerView in onViewCreated, removed in onDestroyView, and
 * refreshed in onResume so rows are rebound on every return to this screen.
 */
package io.wellanor.modulo.fragment.settings.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import dagger.android.support.AndroidSupportInjection

import io.wellanor.modulo.R
import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity
import io.wellanor.modulo.fragment.settings.individual.HeadsetControlSettingFragment
import io.wellanor.modulo.fragment.settings.individual.PushToTalkSettingFragment
import io.wellanor.modulo.managers.BleController
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting
import io.wellanor.modulo.view.adapter.SettingsGroupAdapter
import io.wellanor.modulo.viewmodel.list.BluetoothDeviceSettingViewModel
import io.wellanor.modulo.viewmodel.list.HeadsetControlSettingViewModel
import io.wellanor.modulo.viewmodel.list.PushToTalkControlSettingViewModel

import javax.inject.Inject

class ControlSettingsFragment : Fragment(), SettingsGroupAdapter.Listener {
    @Inject lateinit var bluetoothManager: BleController
    @Inject lateinit var settingsManager: SettingsManager

    private lateinit var adapter: SettingsGroupAdapter

    override fun onAttach(context: Context) {
        // Must come before the adapter is built, because its view models take the injected
        // managers.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // Built once per attach rather than once per view, so the same view model instances
        // survive when the view is recreated.
        adapter = SettingsGroupAdapter(
                this,
                listOf(
                        PushToTalkControlSettingViewModel(settingsManager),
                        HeadsetControlSettingViewModel(settingsManager),
                        BluetoothDeviceSettingViewModel(bluetoothManager)
                )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rv_settings)?.apply {
            adapter = this@ControlSettingsFragment.adapter
        }
    }

    override fun onDestroyView() {
        // Detaching the long-lived adapter lets it drop its link to the RecyclerView that is being
        // destroyed.
        view?.findViewById<RecyclerView>(R.id.rv_settings)?.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.settings_controls)
        // Rebinds every row so that values changed while a detail fragment or the Bluetooth
        // activity was shown can appear.
        adapter.notifyDataSetChanged()
    }

    override fun onSettingSelected(setting: Setting) {
        when (setting) {
            Setting.PTT -> presentFragment(PushToTalkSettingFragment())
            Setting.HEADSET -> presentFragment(HeadsetControlSettingFragment())
            // Opens as a separate activity instead of a fragment in the container, so no back
            // stack entry is added here.
            Setting.BLUETOOTH_DEVICE -> startActivity(Intent(context, BluetoothDevicesActivity::class.java))
            else -> Unit
        }
    }

    private fun presentFragment(fragment: Fragment) {
        // Does nothing when there is no activity. The last two animations play when back pops the
        // detail screen and restores this list.
        activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_left,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                )
                ?.replace(R.id.container, fragment)
                ?.addToBackStack(null)
                ?.commit()
    }
}
