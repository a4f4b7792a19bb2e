package io.wellanor.modulo.fragment.settings.individual

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import dagger.android.support.AndroidSupportInjection

import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager

import javax.inject.Inject

/**
 * A switch that overrides the alert volume and a 0..100 percent slider for it, enabled only while
 * the override is on.
 */
class NotificationVolumeSettingFragment : Fragment() {
    @Inject lateinit var settings: SettingsManager

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting_notification_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val label = view.findViewById<TextView>(R.id.tv_volume)
        val slider = view.findViewById<SeekBar>(R.id.seek_volume)
        label.text = "${settings.notificationVolume}%"
        slider.max = 100
        slider.progress = settings.notificationVolume
        slider.isEnabled = settings.isNotificationVolumeOverrideEnabled
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = "$progress%"
                if (fromUser) settings.setNotificationVolume(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })

        view.findViewById<SwitchCompat>(R.id.switch_setting).apply {
            setText(R.string.settings_notification_volume_title)
            isChecked = settings.isNotificationVolumeOverrideEnabled
            setOnCheckedChangeListener { _, checked ->
                settings.setNotificationVolumeOverrideEnabled(checked)
                slider.isEnabled = checked
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.settings_notification_volume_title)
    }
}
