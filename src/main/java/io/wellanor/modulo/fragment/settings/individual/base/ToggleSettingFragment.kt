package io.wellanor.modulo.fragment.settings.individual.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import dagger.android.support.AndroidSupportInjection

import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager

import javax.inject.Inject

/**
 * A settings screen with one switch. Subclasses name the setting and read and write it through
 * [manager].
 */
abstract class ToggleSettingFragment : Fragment() {
    @Inject lateinit var manager: SettingsManager

    @get:StringRes
    abstract val titleRes: Int

    abstract var isSettingEnabled: Boolean

    protected var toggle: SwitchCompat? = null

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting_toggle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toggle = view.findViewById<SwitchCompat>(R.id.switch_setting).apply {
            setText(titleRes)
            isChecked = isSettingEnabled
            setOnCheckedChangeListener { _, checked -> onToggled(checked) }
        }
    }

    override fun onDestroyView() {
        toggle = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(titleRes)
    }

    /**
     * Writes the switch's new state to the setting.
     */
    protected open fun onToggled(checked: Boolean) {
        isSettingEnabled = checked
    }
}
