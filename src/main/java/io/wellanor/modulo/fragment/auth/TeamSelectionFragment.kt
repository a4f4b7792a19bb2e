/*
 * Lists the sessions from a verification response, sorted by app name, and reports to the host
 * either the session the user picks or a request to create a team. The response travels as a Gson
 * JSON string. newInstance puts it in the arguments, onSaveInstanceState writes it back under the
 * same key, and onCreate prefers the saved copy. The support action bar is shown with up
 * navigation off while the view exists, then hidden with up turned back on in onDestroyView.
 * TeamsAdapter reports clicks back through onTeamClick.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.gson.Gson

import io.wellanor.modulo.R
import io.wellanor.modulo.view.adapter.TeamsAdapter
import io.wellanor.wellanorSdk.WellaNorSession
import io.wellanor.wellanorSdk.WellaNorVerificationResponse

import java.util.Locale

class TeamSelectionFragment : Fragment(), TeamsAdapter.Listener {

    @BindView(R.id.rv_teams)
    lateinit var recyclerView: RecyclerView

    private var listener: Listener? = null
    private var info: WellaNorVerificationResponse? = null
    private var unbinder: Unbinder? = null

    init {
        // Calling this in init means menu callbacks apply from the first creation, before any
        // lifecycle callback.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The title is set at attach time, while showToolbar only controls visibility and the up
        // button.
        listener = context as? Listener

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle("Your Teams")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prefer the saved state, otherwise fall back to the fragment arguments
        info = savedInstanceState?.let {
            // Gson returns null for a null string, so a bundle that lacks the key falls through to
            // the arguments.
            Gson().fromJson<WellaNorVerificationResponse>(it.getString(ARG_INFO), WellaNorVerificationResponse::class.java)
        } ?: Gson().fromJson<WellaNorVerificationResponse>(arguments?.getString(ARG_INFO), WellaNorVerificationResponse::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The bar is shown before inflating; hideToolbar in onDestroyView undoes this.
        showToolbar()

        val view = inflater.inflate(R.layout.fragment_team_selection, container, false)
        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated (view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        info?.let {
            // Sorting is case-insensitive in the default locale, so "beta" and "Alpha" appear as
            // Alpha, then beta. If info is null, no adapter is set and the list stays empty.
            recyclerView.adapter = TeamsAdapter(it.sessions.toList().sortedWith(compareBy { session -> session.app.name.lowercase(Locale.getDefault()) }), this)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    override fun onDestroyView() {
        hideToolbar()
        unbinder?.unbind()

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writing under ARG_INFO lets onCreate read the saved state and the arguments the same
        // way.
        outState.putString(ARG_INFO, Gson().toJson(info))
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_select_team, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_create_team) {
            // The response's token goes to the host so it can create a team from this screen.
            listener?.onCreateTeamSelected(info!!.token)
            return true;
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onTeamClick(team: WellaNorSession) {
        // The clicked session is forwarded to the host unchanged.
        listener?.onSessionSelected(team)
    }

    private fun showToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Reverses showToolbar, so the next screen gets up navigation back with the bar hidden.
     */
    private fun hideToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    interface Listener {

        fun onSessionSelected(session: WellaNorSession)

        fun onCreateTeamSelected(token: String)

    }

    companion object {
        /**
         * One key is shared by the arguments bundle and the saved state.
         */
        private const val ARG_INFO = "session_info"

        /**
         * Passing the response through arguments lets the framework restore it when it recreates
         * the fragment.
         */
        fun newInstance(info: WellaNorVerificationResponse): TeamSelectionFragment {
            return TeamSelectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INFO, Gson().toJson(info))
                }
            }
        }
    }

}
