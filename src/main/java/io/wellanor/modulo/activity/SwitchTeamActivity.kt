/*
 * Switches the app to an already obtained session. It logs the current client out, shuts down the
 * voice service, then installs the new session in the shared client and preferences and opens the
 * next screen. The session arrives as a Gson JSON extra and is saved again to instance state so it
 * survives recreation. Logout and shutdown form one Rx chain started in onCreate; the new session
 * is applied only after both finish, and any failure ends the activity with a toast. isNewTeam
 * picks the destination: an invitation screen for a newly created team, otherwise the main screen.
 */
package io.wellanor.modulo.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.auth.InvitationActivity
import io.wellanor.modulo.service.WellaNorService
import io.wellanor.modulo.utility.ClientBindings
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorSession

class SwitchTeamActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    private lateinit var session : WellaNorSession
    private var isNewTeam : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_switch_team)

        // A null bundle means a fresh launch, so values come from the intent. After recreation
        // they come from what onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            session = Gson().fromJson(intent.getStringExtra(EXTRA_SESSION), WellaNorSession::class.java)
            isNewTeam = intent.getBooleanExtra(EXTRA_NEW_TEAM, false)
        } else {
            session = Gson().fromJson(savedInstanceState.getString(EXTRA_SESSION), WellaNorSession::class.java)
            isNewTeam = savedInstanceState.getBoolean(EXTRA_NEW_TEAM, false)
        }

        val title : TextView = findViewById(R.id.tv_title)
        title.text = getString(R.string.switch_team_activiy_title, session.app.name)

        // flatMap waits for logout to emit before binding to the service, so the service is shut
        // down only after the old session is logged out.
        disposables.add(ClientBindings.logout(WellaNorClient.getInstance())
                            .flatMap { shutDownVoiceService() }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::onCurrentSessionCleared, this::onClearSessionFailed))
    }

    /**
     * Clearing drops the chain if the activity is destroyed mid-switch, so neither callback runs
     * afterwards.
     */
    override fun onDestroy() {
        disposables.clear()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val gson = Gson()

        outState.putString(EXTRA_SESSION, gson.toJson(session))
        outState.putBoolean(EXTRA_NEW_TEAM, isNewTeam)
    }

    private fun onCurrentSessionCleared(success: Boolean) {
        WellaNorClient.getInstance().configureUserSession(session.user, session.token, session.app.subdomain)

        PreferenceUtility.cacheAuthenticationToken(session.token)
        PreferenceUtility.cacheApplicationDomain(session.app.subdomain)

        val intent =
                if (isNewTeam)  Intent(this, InvitationActivity::class.java)
                else            Intent(this, MainActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun onClearSessionFailed(error: Throwable) {
        Toast.makeText(this, "Unable to complete the team switch. Please check your network connection and try again.", Toast.LENGTH_LONG).show()
        finish()
    }

    private fun shutDownVoiceService() : Single<Boolean> {

        return Single.create<Boolean> { emitter ->

            val serviceIntent = Intent(this, WellaNorService::class.java)

            // Bind only to ask the service to shut down, then release it
            this.bindService(serviceIntent, object: ServiceConnection {
                override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                    (service as? WellaNorService.LocalBinder)?.service?.shutdown()

                    // The connection is released as soon as shutdown is requested, and the Single
                    // then succeeds with true. If the binder is not a LocalBinder, shutdown is
                    // skipped but the Single still succeeds.
                    unbindService(this)
                    emitter.onSuccess(true)
                }

                override fun onServiceDisconnected(componentName: ComponentName?) {}
            }, Context.BIND_AUTO_CREATE)

            startService(serviceIntent)
        }
    }

    companion object {
        const val EXTRA_SESSION = "extra.session"
        const val EXTRA_NEW_TEAM = "extra.new_team"

        /**
         * Omits EXTRA_NEW_TEAM and sets no task flags. For example, a switch started here reads
         * isNewTeam as false and ends on MainActivity, while CreateTeamActivity passes true and
         * ends on InvitationActivity.
         */
        fun start(context : Context, session: WellaNorSession) {
            val intent = Intent(context, SwitchTeamActivity::class.java)
            intent.putExtra(EXTRA_SESSION, Gson().toJson(session))
            context.startActivity(intent)
        }
    }
}
