package io.wellanor.modulo.activity.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.android.AndroidInjection
import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.group.AlertSettingsFragment
import io.wellanor.modulo.fragment.settings.group.ControlSettingsFragment
import io.wellanor.modulo.fragment.settings.group.HelpSettingsFragment
import io.wellanor.modulo.fragment.settings.group.LocationSettingsFragment
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.SettingGroup
import io.wellanor.modulo.view.adapter.SettingsAdapter
import javax.inject.Inject

/**
 * Lists the setting groups. A chosen group is pushed into R.id.container over the list, and the
 * group screens push their own detail screens there too; the list shows again once the back stack
 * is empty.
 */
class SettingsActivity : AppCompatActivity(), SettingsAdapter.Listener {

    @Inject lateinit var settings: SettingsManager

    private lateinit var groupList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        groupList = findViewById(R.id.rv_settings)
        groupList.layoutManager = LinearLayoutManager(this)
        groupList.adapter = SettingsAdapter(this)

        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        onBackStackChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSettingGroupSelected(group: SettingGroup) {
        when (group) {
            SettingGroup.ALERTS -> presentFragment(AlertSettingsFragment())
            SettingGroup.CONTROLS -> presentFragment(ControlSettingsFragment())
            SettingGroup.LOCATION -> presentFragment(LocationSettingsFragment())
            SettingGroup.HELP -> presentFragment(HelpSettingsFragment())
        }
    }

    private fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            groupList.visibility = View.VISIBLE
            supportActionBar?.setTitle(R.string.navigation_option_settings)
        } else {
            groupList.visibility = View.GONE
        }
    }

    private fun presentFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_left,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                )
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }
}
