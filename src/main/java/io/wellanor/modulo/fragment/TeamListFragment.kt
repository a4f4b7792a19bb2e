/*
 * Shows the user's teams and switches one ViewAnimator between list, loading and error views as
 * TeamListViewModel emits TeamListState values. The state subscription exists only between onStart
 * and onStop, and every start triggers a fresh fetch. Taps on a team or on the create entry are
 * forwarded through SwitchTeamsAdapter.Listener to start the matching activity.
 */
package io.wellanor.modulo.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import dagger.android.support.AndroidSupportInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.CreateTeamActivity
import io.wellanor.modulo.activity.SwitchTeamActivity
import io.wellanor.modulo.view.adapter.SwitchTeamsAdapter
import io.wellanor.modulo.viewmodel.TeamListState
import io.wellanor.modulo.viewmodel.TeamListViewModel
import io.wellanor.wellanorSdk.WellaNorSession

import javax.inject.Inject

class TeamListFragment : Fragment(),
                         SwitchTeamsAdapter.Listener
{
	// Created with the fragment, so the same adapter is reattached whenever the view is recreated.
	private val adapter = SwitchTeamsAdapter( SwitchTeamsAdapter.ListType.Default, this )
	// `clear()` in onStop leaves this container usable, so onStart can add to it again on the next
	// start.
	private val disposables = CompositeDisposable()

	private lateinit var recycler: RecyclerView
	private lateinit var animator: ViewAnimator

	@Inject lateinit var factory: ViewModelProvider.Factory
	lateinit var model: TeamListViewModel

	override fun onAttach( context: Context )
	{
		// Runs before super.onAttach so that `factory` is already set when onCreate reads it.
		AndroidSupportInjection.inject(this)

		super.onAttach( context )
	}

	override fun onCreate( savedInstanceState: Bundle? )
	{
		super.onCreate( savedInstanceState )

		// Scoping the provider to this fragment means the same TeamListViewModel is returned for
		// as long as this fragment's ViewModelStore lives.
		model = ViewModelProvider( this, factory ).get( TeamListViewModel::class.java )
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? )
			: View?
	{
		return inflater.inflate( R.layout.fragment_team_list, container, false )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? )
	{
		super.onViewCreated( view, savedInstanceState )

		animator = view.findViewById( R.id.view_animator )
		recycler = view.findViewById( R.id.rv_teams )
		recycler.adapter = adapter

		// Tapping the error view retries, and its outcome reaches the screen through the same
		// state subscription.
		view.findViewById<TextView>( R.id.tv_error ).setOnClickListener { model.fetchTeams() }
	}

	override fun onStart()
	{
		super.onStart()

		// Switched to the main thread because the handler touches the animator and adapter.
		disposables.add( model.state.observeOn( AndroidSchedulers.mainThread() )
		                             .subscribe( this::onListStateChanged  ) )

		// Called after subscribing, so states emitted by this fetch reach `onListStateChanged`.
		model.fetchTeams()
	}

	override fun onStop()
	{
		disposables.clear()

		super.onStop()
	}

	// Animator children: 0 = team list, 1 = loading, 2 = error
	private fun onListStateChanged( state: TeamListState )
	{
		when ( state )
		{
			is TeamListState.Loading ->
			{
				animator.displayedChild = 1
			}
			is TeamListState.Error ->
			{
				animator.displayedChild = 2
			}
			is TeamListState.Teams ->
			{
				// The teams are loaded into the adapter before the list becomes the visible child.
				adapter.setTeams( state.teams )
				animator.displayedChild = 0
			}
		}
	}

	override fun onTeamClick( team: WellaNorSession )
	{
		// `context` is null once the fragment is detached, so a late tap is ignored.
		context?.let { SwitchTeamActivity.start( it, team ) }
	}

	override fun onCreateTeamClick()
	{
		context?.let { it.startActivity( Intent( it, CreateTeamActivity::class.java ) ) }
	}

}
