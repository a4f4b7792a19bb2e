package io.wellanor.modulo.activity.auth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.MainActivity
import io.wellanor.modulo.fragment.auth.ContactInvitationFragment
import io.wellanor.modulo.fragment.auth.EmailInvitationFragment
import io.wellanor.modulo.fragment.auth.InvitationFragment
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment

/**
 * Invites teammates into a newly created team, by phone number, email or from the contacts, then
 * goes on to MainActivity. The pages of InvitationFragment report here too, because their context
 * is this activity.
 */
open class InvitationActivity
  : AppCompatActivity(),
    InvitationFragment.Listener,
    PhoneInvitationFragment.Listener,
    EmailInvitationFragment.Listener,
    ContactInvitationFragment.Listener
{

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_initialization)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    // Hidden until the contacts screen shows it.
    supportActionBar?.let { actionBar ->
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.hide()
    }
    if (savedInstanceState == null) {
      supportFragmentManager
          .beginTransaction()
          .replace(R.id.container, createInvitationFragment())
          .commit()
    }
  }

  protected open fun createInvitationFragment() = InvitationFragment.newInstance()

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onContactInvitationsRequested() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, ContactInvitationFragment())
        .addToBackStack(null)
        .commit()
  }

  override fun onContactsInvited() {
    supportFragmentManager.popBackStack()
  }

  override fun onInvitationsCompleted() {
    startActivity(Intent(this, MainActivity::class.java))
    finish()
  }
}
