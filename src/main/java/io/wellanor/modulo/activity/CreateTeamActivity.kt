/*
 * Lets the user enter a team name, asks CreateTeamViewModel to create that team, and shows
 * progress and errors from the model's RequestState stream. The keyboard action and the submit
 * button both lead into the same request path. The state subscription exists only between onStart
 * and onStop, so states emitted while the activity is stopped are not rendered here. On Complete,
 * the returned session is serialized to JSON and handed to SwitchTeamActivity, which replaces this
 * task.
 */
package io.wellanor.modulo.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import com.google.gson.Gson
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.CreateTeamViewModel
import io.wellanor.modulo.viewmodel.RequestState
import io.wellanor.wellanorSdk.WellaNorSession
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException
import javax.inject.Inject

class CreateTeamActivity : AppCompatActivity() {

    /**
     * Holds the state subscription. onStop clears it rather than disposing it, so the same
     * container can accept a new subscription in the next onStart.
     */
    private val disposables = CompositeDisposable()

    @Inject lateinit var factory: ViewModelProvider.Factory
    private lateinit var model: CreateTeamViewModel

    @BindView(R.id.btn_submit)   lateinit var submitButton: ProgressButton
    @BindView(R.id.et_team)     lateinit var teamInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_team)
        ButterKnife.bind(this)

        model = ViewModelProvider(this, factory)
                .get(CreateTeamViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()

        // Handling moves to the main thread because every handler touches views or shows toasts.
        disposables.add(model.state
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStateChanged))
    }

    override fun onStop() {
        disposables.clear()

        super.onStop()
    }

    @OnEditorAction(R.id.et_team)
    fun onSubmitTeamNameClick() : Boolean {
        onCreateTeamRequested()
        // Returning true marks the editor action as consumed, so the default IME behaviour does
        // not also run.
        return true
    }

    @OnClick(R.id.btn_submit)
    fun onSubmitButtonClick() {
        onCreateTeamRequested()
    }

    private fun onCreateTeamRequested() {
        KeyboardUtility.DismissKeyboard(this)

        val name = teamInput.text.toString()

        // Exceptions thrown synchronously by createTeam, as opposed to errors delivered through
        // state, are shown directly as a toast.
        try {
            model.createTeam(name)
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun onStateChanged(state : RequestState) {
        when (state) {
            is RequestState.Idle            -> onRequestStateIdle()
            is RequestState.InProgress      -> onRequestStateInProgress()
            is RequestState.Error           -> onRequestStateError(state.error)
            is RequestState.Complete        -> onRequestCompleted(state.session)
        }
    }

    private fun onRequestStateIdle() {
        submitButton.setAnimating(false)
    }

    private fun onRequestStateInProgress() {
        submitButton.setAnimating(true)
    }

    private fun onRequestStateError(error: Throwable) {
        // API exceptions carry their own message. Any other failure is treated as a connectivity
        // problem and gets a fixed message.
        if (error is WellaNorApiException)
            Toast.makeText(this, error.localizedMessage, Toast.LENGTH_LONG).show()
        else
            Toast.makeText(this, "Unable to complete the request. Please check your network connection and try again.", Toast.LENGTH_LONG).show()
    }

    private fun onRequestCompleted(session : WellaNorSession) {

        val intent = Intent(this, SwitchTeamActivity::class.java)
        // Clearing the task means Back from the next screen cannot return to this form.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(SwitchTeamActivity.EXTRA_NEW_TEAM, true)
        // The session travels as a JSON string, and SwitchTeamActivity parses it back with Gson.
        intent.putExtra(SwitchTeamActivity.EXTRA_SESSION, Gson().toJson(session))
        startActivity(intent)

        finish()
    }
}
