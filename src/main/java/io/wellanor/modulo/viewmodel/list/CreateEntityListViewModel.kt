/*
 * Builds the flat list of adapter rows for a create-entity screen: option rows first, then users
 * under initial-letter headers, then one loading or error row chosen by the load state. Every
 * public callback changes the state or the user list, then pushes a freshly generated list through
 * the entries subject, so a subscriber gets the current list at once and each change after it.
 */
package io.wellanor.modulo.viewmodel.list

import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.model.CreateEntityOption
import io.wellanor.modulo.model.ListState
import io.wellanor.modulo.utility.UserUtility
import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.entry.CreateEntityErrorEntry
import io.wellanor.modulo.view.adapter.entry.CreateEntityLoadingEntry
import io.wellanor.modulo.view.adapter.entry.CreateEntityOptionEntry
import io.wellanor.modulo.view.adapter.entry.CreateEntityUserEntry
import io.wellanor.modulo.view.adapter.entry.SectionHeaderEntry
import io.wellanor.wellanorSdk.WellaNorUser
import java.util.Locale

class CreateEntityListViewModel(isAdmin: Boolean) {

    private var state = ListState.IDLE

    private var users: List<CreateEntityUserViewModel> = mutableListOf()
    /**
     * Fixed at construction: ADMIN_CONTROLS is dropped unless isAdmin is true, and the rest keep
     * the enum's declaration order.
     */
    private var options: List<CreateEntityOptionViewModel> = CreateEntityOption.values()
            .filter { option -> isAdmin || option != CreateEntityOption.ADMIN_CONTROLS }
            .map(::CreateEntityOptionViewModel)

    /**
     * Relies on state, users and options being declared above it, because property initializers
     * run in declaration order and generateEntries reads all three.
     */
    val entries = BehaviorSubject.createDefault<List<SectionedAdapterEntry<*>>>(generateEntries())

    fun onLoadStarted(invalidate: Boolean = false) {
        state = ListState.LOADING
        // With invalidate the loaded users are discarded, so the next onLoadCompleted replaces the
        // list instead of appending a further page.
        users = if (invalidate) mutableListOf() else users
        entries.onNext(generateEntries())
    }

    fun onLoadCompleted(newUsers: List<CreateEntityUserViewModel>) {
        state = ListState.IDLE
        // Appends and keeps duplicates, so a repeated user yields two rows.
        users += newUsers
        entries.onNext(generateEntries())
    }

    fun onLoadFailed() {
        state = ListState.ERROR
        entries.onNext(generateEntries())
    }

    fun onPrepareDirectChannelStarted(user: WellaNorUser) {
        // An unknown user changes nothing but still re-emits; the flag is set on the shared view
        // model in place, and equality ignores it.
        users.firstOrNull { user == it.user }?.isPreparing = true
        entries.onNext(generateEntries())
    }

    fun onPrepareDirectChannelCompleted(user: WellaNorUser) {
        users.firstOrNull { user == it.user }?.isPreparing = false
        entries.onNext(generateEntries())
    }

    private fun generateEntries(): List<SectionedAdapterEntry<*>> {
        return mutableListOf<SectionedAdapterEntry<*>>().apply {
            // Add options
            addAll(options.map(::CreateEntityOptionEntry))

            // Add users
            val sectionHeadersAdded = mutableSetOf<String>()
            // A header is emitted only before the first user with a new initial, so the users are
            // expected to arrive sorted by name; unsorted "alice", "Bob", "amy" gives A, alice, B,
            // Bob, amy.
            for (user in users) {
                val name = UserUtility.getDisplayName(user.user)
                // The display name must be non-empty, since first() throws on an empty string;
                // "bob" and "Bob" both map to header "B".
                val initial = name.first().toString()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

                if (sectionHeadersAdded.add(initial)) {
                    add(SectionHeaderEntry(SectionHeaderModel(initial)))
                }

                add(CreateEntityUserEntry(user))
            }

            // Add loading/error entries
            when (state) {
                ListState.IDLE -> {
                    // Add nothing
                }
                ListState.LOADING -> {
                    add(CreateEntityLoadingEntry(CreateEntityLoadingViewModel()))
                }
                ListState.ERROR -> {
                    add(CreateEntityErrorEntry(CreateEntityErrorViewModel()))
                }
            }
        }
    }
}
