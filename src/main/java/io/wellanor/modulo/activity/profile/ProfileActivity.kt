package io.wellanor.modulo.activity.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.utility.UserUtility
import io.wellanor.modulo.view.adapter.ProfileFieldAdapter
import io.wellanor.modulo.view.widget.AvatarView
import io.wellanor.wellanorSdk.WellaNorUser

/**
 * Shows one user: avatar or initials, display name and the contact fields. Tapping the email
 * field writes to it.
 */
class ProfileActivity : AppCompatActivity(), ProfileFieldAdapter.Listener {

    private lateinit var user: WellaNorUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        user = intent.getParcelableExtra(EXTRA_USER)!!
        title = UserUtility.getDisplayName(user)

        val avatar = findViewById<AvatarView>(R.id.avatar)
        if (user.avatarUrl == null) avatar.setText(UserUtility.getInitials(user)) else avatar.loadAvatar(user.avatarUrl)
        findViewById<TextView>(R.id.tv_name).text = UserUtility.getDisplayName(user)

        findViewById<RecyclerView>(R.id.rv_profile_fields).apply {
            layoutManager = LinearLayoutManager(this@ProfileActivity)
            adapter = ProfileFieldAdapter(user).apply { setListener(this@ProfileActivity) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProfileFieldClick(field: ProfileFieldAdapter.ProfileField) {
        when (field) {
            ProfileFieldAdapter.ProfileField.EMAIL -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${user.email}"))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * A WellaNorUser (or WellaNorChannelUser) Parcelable.
         */
        const val EXTRA_USER = "ProfileActivity.extra.user"
    }
}
