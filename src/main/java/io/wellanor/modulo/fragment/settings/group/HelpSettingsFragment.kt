/*
 * Lists three help actions and hands each one off to another app through an implicit intent.
 * SettingActionAdapter reports the chosen action to onSettingActionSelected. That method builds a
 * view intent for either guide page, or a send-to mail intent for feedback. The fragment has no
 * injected dependencies.
 */
package io.wellanor.modulo.fragment.settings.group

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.R
import io.wellanor.modulo.model.SettingAction
import io.wellanor.modulo.view.adapter.SettingActionAdapter
import io.wellanor.modulo.viewmodel.list.SettingActionViewModel

class HelpSettingsFragment : Fragment(), SettingActionAdapter.Listener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new adapter is built each time the view is created, with the three actions in this
        // order.
        view.findViewById<RecyclerView>(R.id.rv_settings)?.apply {
            adapter = SettingActionAdapter(
                    this@HelpSettingsFragment,
                    listOf(
                            SettingActionViewModel(SettingAction.QUICK_START),
                            SettingActionViewModel(SettingAction.USER_GUIDE),
                            SettingActionViewModel(SettingAction.FEEDBACK)
                    )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.settings_help)
    }

    override fun onSettingActionSelected(action: SettingAction) {
        when (action) {
            SettingAction.QUICK_START -> {
                val quickStartUrl = "https://app.example/user-guide/android-quickstart"
                val quickStartIntent = Intent(Intent.ACTION_VIEW, Uri.parse(quickStartUrl))
                // The activity is started only when some app resolves the intent, which avoids
                // ActivityNotFoundException when no browser is installed; otherwise the tap is
                // ignored.
                if (quickStartIntent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(quickStartIntent)
                }
            }
            SettingAction.USER_GUIDE -> {
                val userGuideUrl = "https://app.example/user-guide/android"
                val userGuideIntent = Intent(Intent.ACTION_VIEW, Uri.parse(userGuideUrl))
                if (userGuideIntent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(userGuideIntent)
                }
            }
            SettingAction.FEEDBACK -> {
                // A mailto URI with ACTION_SENDTO targets email apps only; as with the guide
                // pages, nothing happens if none is installed.
                val feedbackIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"))
                if (feedbackIntent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(feedbackIntent)
                }
            }
            else -> Unit
        }
    }
}
