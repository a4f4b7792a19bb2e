/*
 * Screen that lists creation options and users, driven by a CreateEntityViewModel, and sends taps
 * on to other screens. onCreate sets up the toolbar, a swipe-to-refresh that reloads users, and a
 * RecyclerView whose scroll listener asks the view model for more users near the end of the list.
 * onStart subscribes on the main thread to the view model's loading, request and list streams, and
 * onStop drops those subscriptions. The adapter calls back through the Listener methods, which
 * open channel creation, contact invitation, admin controls or a conversation. Any RESULT_OK
 * returned to this screen closes it.
 */
package io.wellanor.modulo.activity.entity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.base.BaseActivity
import io.wellanor.modulo.activity.channel.ConversationActivity
import io.wellanor.modulo.activity.channel.CreateChannelActivity
import io.wellanor.modulo.model.CreateEntityOption
import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.viewmodel.CreateEntityViewModel
import io.wellanor.modulo.viewmodel.CreateEntityViewModel.RequestState
import io.wellanor.wellanorSdk.WellaNorUser
import javax.inject.Inject

class CreateEntityActivity : BaseActivity(),
                             CreateEntityAdapter.Listener {

    companion object {

        /**
         * Number of positions past the first visible item within which the end of the list must
         * come before more users are requested.
         */
        const val LOAD_THRESHOLD = 20

        /**
         * onActivityResult never compares request codes, so either screen returning RESULT_OK
         * closes this one.
         */
        const val REQUEST_CREATE_CHANNEL = 1000

        const val REQUEST_INVITE_CONTACT = 2000

    }

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private lateinit var mViewModel: CreateEntityViewModel

    private lateinit var mAdapter: CreateEntityAdapter

    private lateinit var refreshLayout: SwipeRefreshLayout

    private val disposables = CompositeDisposable()

    override fun onCreate(bundle: Bundle?) {

        // Must run before factory is read below, because reading the lateinit field uninitialised
        // throws.
        AndroidInjection.inject(this)

        super.onCreate(bundle)

        setContentView(R.layout.activity_create_entity)

        mViewModel = ViewModelProvider(this, factory).get(CreateEntityViewModel::class.java)

        setSupportActionBar(findViewById(R.id.toolbar))

        val supportActionBar = supportActionBar

        if (supportActionBar != null) {

            supportActionBar.setDisplayHomeAsUpEnabled(true)

            // The title depends only on the admin flag; the layout is the same for both.
            when (mViewModel.isAdmin) {

                true -> supportActionBar.setTitle(R.string.activity_create_entity_label_admin)

                false -> supportActionBar.setTitle(R.string.activity_create_entity_label_user)

            }

        }

        mAdapter = CreateEntityAdapter()
        mAdapter.listener = this

        refreshLayout = findViewById(R.id.layout_swipe_refresh)

        refreshLayout.setOnRefreshListener {

            mViewModel.fetchUsers(true)

        }

        findViewById<RecyclerView>(R.id.rv_options).let {

            it.setHasFixedSize(true)

            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            it.adapter = mAdapter

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    super.onScrolled(recyclerView, dx, dy)

                    val childCount: Int = recyclerView.childCount

                    val itemCount: Int = recyclerView.layoutManager?.itemCount ?: 0

                    val firstVisibleItemPosition: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    // Example: 100 items, 10 attached children, first visible at 70 gives 90 <=
                    // 90, so a fetch is made if the view model still reports more data.
                    if (itemCount - childCount <= firstVisibleItemPosition + LOAD_THRESHOLD) {

                        if (mViewModel.isMoreDataAvailable) {

                            mViewModel.fetchAdditionalUsers()

                        }

                    }

                }

            })

        }

        // The first load runs after the refresh and scroll listeners are in place.
        mViewModel.fetchUsers()

    }

    override fun onStart() {

        super.onStart()

        // Results are moved to the main thread because every handler touches views.
        disposables.add(
            mViewModel.loading
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadingStateUpdated)
        )

        disposables.add(
            mViewModel.request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestStateUpdated)
        )

        disposables.add(
            mViewModel.listModel.entries
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onListUpdated)
        )

    }

    override fun onStop() {

        // clear rather than dispose keeps the container usable, so onStart can add new
        // subscriptions after a restart.
        disposables.clear()

        super.onStop()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            finish()

        }

    }

    private fun onLoadingStateUpdated(isLoading: Boolean) {

        // Only turns the spinner off; the swipe gesture is what turns it on.
        if (!isLoading) {

            refreshLayout.isRefreshing = false

        }

    }

    private fun onRequestStateUpdated(state: RequestState) {

        if (state == RequestState.ERROR) {

            // Only ERROR shows feedback; other request states are ignored here.
            Toast.makeText(this, R.string.create_entity_error_direct_channel, Toast.LENGTH_LONG).show()

        }

    }

    private fun onListUpdated(items: List<SectionedAdapterEntry<*>>) {

        mAdapter.onDataChanged(items)

    }

    override fun onOptionSelected(option: CreateEntityOption) {

        // Options other than these three are ignored.
        when (option) {

            CreateEntityOption.CHANNEL -> onCreateChannelSelected()

            CreateEntityOption.CONTACT -> onInviteContactsSelected()

            CreateEntityOption.ADMIN_CONTROLS -> onAdminControlsSelected()

            else -> return

        }

    }

    override fun onUserSelected(user: WellaNorUser) {

        Intent(this, ConversationActivity::class.java).also {

            it.putExtra("ConversationActivity.extra.user", user)

            startActivity(it)

        }

    }

    override fun onRetrySelected() {

        // Retry continues paging with fetchAdditionalUsers rather than reloading from the start.
        mViewModel.fetchAdditionalUsers()

    }

    private fun onCreateChannelSelected() {

        startActivityForResult(Intent(this, CreateChannelActivity::class.java), REQUEST_CREATE_CHANNEL)

    }

    private fun onInviteContactsSelected() {

        // Only admins reach the invite screen; other users get a dialog instead.
        when (mViewModel.isAdmin) {

            true -> startActivityForResult(Intent(this, InviteContactActivity::class.java), REQUEST_INVITE_CONTACT)

            false -> AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage(R.string.create_entity_error_contact_admin)
                .setPositiveButton("Dismiss") { dialog, _ ->

                    dialog.dismiss()

                }
                .show()

        }

    }

    private fun onAdminControlsSelected() {

        Intent(this, AdminControlsActivity::class.java).also {

            startActivity(it)

        }

    }

}
