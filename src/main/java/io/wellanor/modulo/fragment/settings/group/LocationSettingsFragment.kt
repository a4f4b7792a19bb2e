package io.wellanor.modulo.fragment.settings.group

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import dagger.android.support.AndroidSupportInjection

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.LocationSharingSettingFragment
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting
import io.wellanor.modulo.view.adapter.SettingsGroupAdapter
import io.wellanor.modulo.viewmodel.list.LocationSharingSettingViewModel

import javax.inject.Inject

class LocationSettingsFragment : Fragment(), SettingsGroupAdapter.Listener {
    @Inject lateinit var settingsManager: SettingsManager

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rebuilt with the view, so the row's status is current after returning from the detail.
        view.findViewById<RecyclerView>(R.id.rv_settings)?.apply {
            adapter = SettingsGroupAdapter(
                    this@LocationSettingsFragment,
                    listOf(LocationSharingSettingViewModel(settingsManager))
            )
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.settings_location)
    }

    override fun onSettingSelected(setting: Setting) {
        when (setting) {
            Setting.LOCATION -> presentFragment(LocationSharingSettingFragment())
            else -> Unit
        }
    }

    private fun presentFragment(fragment: Fragment) {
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
