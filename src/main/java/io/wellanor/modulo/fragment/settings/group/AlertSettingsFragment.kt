/*
 * Lists four alert-related settings and opens the matching detail screen when a row is picked.
 * SettingsManager is injected in onAttach and passed to each row's view model.
 * SettingsGroupAdapter calls back onSettingSelected, which maps the setting to a fragment. That
 * fragment is then swapped into the activity's container with slide animations and a back stack
 * entry.
 */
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
import io.wellanor.modulo.fragment.settings.individual.AutoPlaySettingFragment
import io.wellanor.modulo.fragment.settings.individual.BackgroundAudioSettingFragment
import io.wellanor.modulo.fragment.settings.individual.MuteSpeakerSettingFragment
import io.wellanor.modulo.fragment.settings.individual.NotificationVolumeSettingFragment
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting
import io.wellanor.modulo.view.adapter.SettingsGroupAdapter
import io.wellanor.modulo.viewmodel.list.AutoPlaySettingViewModel
import io.wellanor.modulo.viewmodel.list.BackgroundAudioSettingViewModel
import io.wellanor.modulo.viewmodel.list.MuteSpeakerSettingViewModel
import io.wellanor.modulo.viewmodel.list.NotificationVolumeSettingViewModel

import javax.inject.Inject

class AlertSettingsFragment : Fragment(), SettingsGroupAdapter.Listener {
    @Inject lateinit var settingsManager: SettingsManager

    override fun onAttach(context: Context) {
        // Injection runs before super so that settingsManager is set before onViewCreated builds
        // the view models.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rv_settings)?.apply {
            // A fresh adapter and set of view models is built each time the view is created. This
            // includes returning from a detail screen through the back stack, because replace
            // destroys this fragment's view.
            adapter = SettingsGroupAdapter(
                    this@AlertSettingsFragment,
                    listOf(
                            AutoPlaySettingViewModel(settingsManager),
                            BackgroundAudioSettingViewModel(settingsManager),
                            NotificationVolumeSettingViewModel(settingsManager),
                            MuteSpeakerSettingViewModel(settingsManager)
                    )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.settings_alerts)
    }

    override fun onSettingSelected(setting: Setting) {
        when (setting) {
            Setting.AUTO_PLAY -> presentFragment(AutoPlaySettingFragment())
            Setting.BACKGROUND_AUDIO -> presentFragment(BackgroundAudioSettingFragment())
            Setting.NOTIFICATION_VOLUME -> presentFragment(NotificationVolumeSettingFragment())
            Setting.MUTE_SPEAKER -> presentFragment(MuteSpeakerSettingFragment())
            else -> Unit
        }
    }

    private fun presentFragment(fragment: Fragment) {
        // Does nothing when the fragment has no activity. The four animations are enter, exit, pop
        // enter and pop exit, and addToBackStack(null) lets the back button return to this list.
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
