/*
 * Runs the sign-in flow by swapping fragments in R.id.container and answering each fragment's
 * listener callback. A fresh start shows InitializationFragment, whose result either goes straight
 * on to the main screen or clears the cached session and shows the welcome screen. The welcome and
 * initialization screens replace the container without a back-stack entry, while later steps slide
 * in and are pushed onto the back stack, so back and up return to the previous step. Successful
 * paths cache the token and subdomain through PreferenceUtility and then call presentMainActivity,
 * which detours to profile configuration while the client's current user has no usable name.
 * Registration goes to InvitationActivity instead, and both hand-offs finish this activity.
 */
package io.wellanor.modulo.activity.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.MainActivity
import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment
import io.wellanor.modulo.fragment.auth.EmailVerificationFragment
import io.wellanor.modulo.fragment.auth.InitializationFragment
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment
import io.wellanor.modulo.fragment.auth.RegistrationFragment
import io.wellanor.modulo.fragment.auth.ResetPasswordFragment
import io.wellanor.modulo.fragment.auth.StartVerificationFragment
import io.wellanor.modulo.fragment.auth.TeamSelectionFragment
import io.wellanor.modulo.fragment.auth.WelcomeFragment
import io.wellanor.modulo.model.PhoneVerificationRequest
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorSession
import io.wellanor.wellanorSdk.WellaNorUser
import io.wellanor.wellanorSdk.WellaNorVerificationResponse

class InitializationActivity
  :AppCompatActivity(),
    InitializationFragment.Listener,
    WelcomeFragment.Listener,
    StartVerificationFragment.Listener,
    EmailVerificationFragment.Listener,
    ResetPasswordFragment.Listener,
    PhoneVerificationFragment.Listener,
    RegistrationFragment.Listener,
    TeamSelectionFragment.Listener,
    ConfigureProfileFragment.Listener
{

  // Set by ButterKnife.bind in onCreate, so it must not be read before that call.
  @BindView(R.id.toolbar) lateinit var toolbar: Toolbar

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_initialization)
    ButterKnife.bind(this)
    setSupportActionBar(toolbar)
    // The up arrow is enabled, but the bar is hidden from the start.
    supportActionBar?.let { actionBar ->
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.hide()
    }
    // Runs only on first creation: after recreation the fragment manager restores the current
    // step, and another replace here would throw that step away and restart the flow.
    if (savedInstanceState == null) {
      presentInitializationFragment()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        // Pops only when an entry exists; on the first screen the press is still consumed, so up
        // never closes the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
          supportFragmentManager.popBackStackImmediate()
        }
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  // An unrestored session drops any cached token and domain before the welcome screen, so no stale
  // credentials reach later steps.
  override fun onSessionInitialized(restored: Boolean) {
    when (restored) {
      true -> presentMainActivity()
      false -> {
        PreferenceUtility.clearSession()
        PreferenceUtility.clearCachedApplicationDomain()
        presentWelcomeFragment()
      }
    }
  }

  override fun onGetStartedPhoneSelected() {
    presentStartFragment()
  }

  override fun onGetStartedEmailSelected() {
    presentEmailVerificationFragment()
  }

  override fun onTermsOfServiceSelected() {
    presentTermsFragment()
  }

  override fun onPrivacyPolicySelected() {
    presentPrivacyFragment()
  }

  override fun onPhoneAuthenticationRequested(request: PhoneVerificationRequest) {
    presentPhoneVerificationFragment(request)
  }

  override fun onResetPasswordRequested() {
    presentResetPasswordFragment()
  }

  override fun onEmailVerificationCompleted(session: Session) {
    startUserSession(session.token, session.subdomain)
  }

  override fun onPasswordReset() {
    // Looks up the tag set in presentResetPasswordFragment and pops only if that fragment is
    // present; popBackStack is asynchronous and returns to the screen beneath it.
    Toast.makeText(this, "Password reset requested", Toast.LENGTH_LONG).show()
    supportFragmentManager
        .findFragmentByTag(FRAGMENT_PASSWORD)
        ?.run { supportFragmentManager.popBackStack() }
  }

  override fun onUserAccountVerified(response: WellaNorVerificationResponse) {
    // A null or empty sessions list leaves nothing to choose, so registration starts with the
    // verification token; otherwise the team picker gets the whole response.
    when (response.sessions.isNullOrEmpty()) {
      true -> presentRegistrationFragment(response.token)
      false -> presentTeamSelectionFragment(response)
    }
  }

  override fun onUserRegistered(session: Session) {
    // Caches credentials but goes to InvitationActivity rather than presentMainActivity, so the
    // profile-name check is skipped on this path.
    cacheSession(session.token, session.subdomain)
    presentInvitationActivity()
  }

  override fun onSessionSelected(session: WellaNorSession) {
    val user = session.user
    val token = session.token
    val subdomain = session.app.subdomain
    // Must run before presentMainActivity, which reads currentUser from the same client to decide
    // where to go.
    configureSession(user, token, subdomain)
    cacheSession(token, subdomain)
    presentMainActivity()
  }

  override fun onCreateTeamSelected(token: String) {
    presentRegistrationFragment(token)
  }

  private fun configureSession(user: WellaNorUser, token: String, subdomain: String) {
    WellaNorClient.getInstance().configureUserSession(user, token, subdomain)
  }

  private fun cacheSession(token: String, subdomain: String) {
    PreferenceUtility.cacheAuthenticationToken(token)
    PreferenceUtility.cacheApplicationDomain(subdomain)
  }

  // Caches the credentials without calling configureSession, so presentMainActivity then reads
  // whatever current user the client already holds.
  private fun startUserSession(
          token: String,
          subdomain: String) {
    cacheSession(token, subdomain)
    presentMainActivity()
  }

  override fun onUserProfileConfigured() {
    presentMainActivity()
  }

  // A null or blank name, for example "  ", pushes the profile step, and onUserProfileConfigured
  // calls back here afterwards. Otherwise MainActivity starts and finish() removes this activity,
  // so back does not return to sign-in.
  private fun presentMainActivity() {
    val name = WellaNorClient.getInstance().currentUser.name
    if (name == null || name.isBlank()) {
      presentProfileConfigurationFragment()
    } else {
      startActivity(Intent(this, MainActivity::class.java))
      finish()
    }
  }

  private fun presentInvitationActivity() {
    startActivity(Intent(this, InvitationActivity::class.java))
    finish()
  }

  // No animation and no back-stack entry, since this is the first screen.
  private fun presentInitializationFragment() {
    supportFragmentManager
        .beginTransaction()
        .replace(R.id.container, InitializationFragment())
        .commit()
  }

  // Fades in without a back-stack entry, replacing the initialization screen, so back from here
  // leaves the activity.
  private fun presentWelcomeFragment() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out)
        .replace(R.id.container, WelcomeFragment())
        .commit()
  }

  // Despite the name, no fragment is added: the page goes to whichever app handles ACTION_VIEW,
  // and startActivity throws ActivityNotFoundException if none does.
  private fun presentTermsFragment() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms"))
    startActivity(intent)
  }

  private fun presentPrivacyFragment() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy"))
    startActivity(intent)
  }

  // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the other
  // way; the same set is used for every pushed step below.
  private fun presentStartFragment() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, StartVerificationFragment())
        .addToBackStack(null)
        .commit()
  }

  private fun presentPhoneVerificationFragment(
          request: PhoneVerificationRequest) {
    // The request travels through newInstance, so the fragment keeps it across recreation only as
    // far as that factory stores it.
    val fragment = PhoneVerificationFragment.newInstance(request)
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, fragment)
        .addToBackStack(null)
        .commit()
  }

  private fun presentEmailVerificationFragment() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, EmailVerificationFragment())
        .addToBackStack(null)
        .commit()
  }

  private fun presentResetPasswordFragment() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, ResetPasswordFragment(), FRAGMENT_PASSWORD)
        .addToBackStack(null)
        .commit()
  }

  private fun presentRegistrationFragment(token: String) {
    val registrationFragment = RegistrationFragment.newInstance(token)
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, registrationFragment)
        .addToBackStack(null)
        .commit()
  }

  private fun presentTeamSelectionFragment(
          info: WellaNorVerificationResponse) {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, TeamSelectionFragment.newInstance(info))
        .addToBackStack(null)
        .commit()
  }

  private fun presentProfileConfigurationFragment() {
    supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right)
        .replace(R.id.container, ConfigureProfileFragment())
        .addToBackStack(null)
        .commit()
  }

  companion object {
    /**
     * Shared tag linking presentResetPasswordFragment and onPasswordReset.
     */
    private const val FRAGMENT_PASSWORD = "fragment.password"
  }
}
