/*
 * Shows the device's contacts, lets the user pick one contact method per contact, and sends
 * invitations through ContactInvitationViewModel. Each onStart subscribes on the main thread to
 * the view model's loading, contacts and invitations streams. It then either loads contacts or
 * asks for READ_CONTACTS, and a granted permission result also triggers the load. Each contacts
 * result installs a new ContactsAdapter, whose clicks come back through onContactClick to set or
 * clear a contact's selectedMethod. The floating button appears while anything is selected, and
 * pressing it turns the selections into invitation objects for the view model. Subscriptions are
 * cleared in onStop, so each start subscribes again and reloads the contacts.
 */
package io.wellanor.modulo.fragment.auth

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.ViewAnimator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
import dagger.android.support.AndroidSupportInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.model.Contact.ContactMethod
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.utility.PermissionUtility
import io.wellanor.modulo.utility.ProgressBarUtility
import io.wellanor.modulo.utility.extensions.formattedMessage
import io.wellanor.modulo.view.adapter.ContactsAdapter
import io.wellanor.modulo.viewmodel.ContactInvitationViewModel
import io.wellanor.modulo.viewmodel.list.ContactViewModel
import io.wellanor.wellanorSdk.WellaNorEmailInvitation
import io.wellanor.wellanorSdk.WellaNorInvitation
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.WellaNorPhoneNumberInvitation
import javax.inject.Inject

class ContactInvitationFragment : Fragment(), ContactsAdapter.Listener {
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private lateinit var model: ContactInvitationViewModel
    /**
     * Cleared rather than disposed in onStop, so the same container can take new subscriptions on
     * the next onStart.
     */
    private val disposables = CompositeDisposable()

    private lateinit var viewAnimator: ViewAnimator
    private lateinit var recyclerView: RecyclerView
    /**
     * Null until the first contacts result arrives, and every use is null-safe, so clicks,
     * searches or sends before loading do nothing.
     */
    private var adapter: ContactsAdapter? = null

    lateinit var submitButton: FloatingActionButton

    /**
     * Holds the host context only when it implements Listener; otherwise it is null and the
     * success callback is skipped.
     */
    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        listener = context as? Listener

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle("Contacts")
    }

    init {
        // Turns on options-menu callbacks so onCreateOptionsMenu runs and the search field is
        // added.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is keyed to this fragment, so the model lives as long as the fragment's own
        // ViewModelStore.
        model = ViewModelProvider(this, factory)[ContactInvitationViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Paired with hideToolbar in onDestroyView, so the action bar is shown only while this
        // view exists.
        showToolbar()

        return inflater.inflate(R.layout.fragment_contact_invitation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        submitButton = view.findViewById(R.id.fab_submit)
        submitButton.setOnClickListener { onSendInvitationsRequested() }

        viewAnimator = view.findViewById(R.id.view_animator)
        recyclerView = view.findViewById(R.id.rv_contacts)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only a LinearLayoutManager is handled; with any other manager the callback
                // returns without touching the button.
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return

                val totalItems = manager.itemCount
                val lastVisibleItem = manager.findLastCompletelyVisibleItemPosition()

                // With 20 items, a last fully visible position of 19 hides the button; scrolling
                // back to 17 shows it again, but only if something is selected. With no items both
                // sides are -1, so the button is hidden.
                if (totalItems - 1 == lastVisibleItem && submitButton.isShown)
                    submitButton.hide()
                else if (totalItems - 1 != lastVisibleItem && !submitButton.isShown && !adapter?.getSelected().isNullOrEmpty()) {
                    submitButton.show()
                }
            }
        })

        val progressBar = view.findViewById<ProgressBar>(R.id.pb_loading)
        val color = ContextCompat.getColor(requireContext(), R.color.orange)
        ProgressBarUtility.applyProgressBarColor(progressBar, color)
    }

    override fun onStart() {
        super.onStart()

        disposables.add(model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Child 0 is displayed while loading is true and child 1 once it is false.
            viewAnimator.displayedChild = if (!it) 1 else 0
        })

        disposables.add(model.contacts.observeOn(AndroidSchedulers.mainThread()).subscribe {
            processContactsResult(it)
        })

        disposables.add(model.invitations.observeOn(AndroidSchedulers.mainThread()).subscribe {
            processInvitationResult(it)
        })

        // Runs on every start, so contacts are fetched again each time the fragment becomes
        // visible.
        if (isContactsPermissionGranted())
            model.getContacts()
        else
            requestContactsPermission()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        hideToolbar()
        super.onDestroyView()
    }

    private fun isContactsPermissionGranted() = PermissionUtility.isPermissionGranted(
        context,
        Manifest.permission.READ_CONTACTS
    )

    /**
     * Request code 1000 is passed, but onRequestPermissionsResult ignores the code and looks only
     * at the grant results.
     */
    private fun requestContactsPermission() = PermissionUtility.requestPermission(
        this,
        Manifest.permission.READ_CONTACTS,
        1000,
        R.string.permission_read_contacts_reason
    )

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On denial nothing happens, and the list stays empty until a later start asks again.
        if (PermissionUtility.wasPermissionGranted(grantResults)) {
            model.getContacts()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_select_users, menu)

        // Returns early if the menu has no SearchView, leaving search disabled.
        val searchMenuItem =
            menu.findItem(R.id.action_search)?.actionView as? SearchView ?: return
        searchMenuItem.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // The filter is applied on every keystroke and may be null. Returning false leaves
                // the SearchView's default handling in place.
                adapter?.filter = newText
                return false
            }
        })
    }

    /**
     * A selected contact is deselected. A contact with exactly one method gets that method at
     * once. Any other contact opens a chooser dialog.
     */
    override fun onContactClick(contact: ContactViewModel) {
        if (contact.isSelected) {
            contact.selectedMethod = null
            notifyAdapterContactChanged(contact)
        }
        else if (contact.methods.size == 1) {
            contact.selectedMethod = contact.methods.first()
            notifyAdapterContactChanged(contact)
        }
        else {
            showSelectMethodDialog(contact)
        }
    }

    private fun showSelectMethodDialog(contact: ContactViewModel) {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        // The entries are added in the same order as contact.methods, so the position clicked in
        // the dialog indexes straight back into that list.
        val phoneNumberArrayAdapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.list_item_phone_number
        )

        // Each entry reads "value (type)". Phone numbers are formatted in libphonenumber's
        // international style.
        for (contactMethod in contact.methods) {
            when (contactMethod) {
                is ContactMethod.Email -> phoneNumberArrayAdapter.add(String.format("%s (%s)", contactMethod.address, contactMethod.type))
                is ContactMethod.Number -> phoneNumberArrayAdapter.add(String.format("%s (%s)", phoneNumberUtil.format(contactMethod.number, INTERNATIONAL), contactMethod.type))
            }
        }

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle("Select a number:")
        builder.setNegativeButton("Cancel") {dialog, _ ->
            dialog.dismiss()
        }

        // Picking an entry stores that method and refreshes the row. Cancel leaves the contact
        // unselected.
        builder.setAdapter(phoneNumberArrayAdapter) { dialog, position ->
            contact.selectedMethod = contact.methods[position]
            notifyAdapterContactChanged(contact)
            dialog.dismiss()
        }

        builder.show()
    }

    /**
     * Refreshes the contact's row, then shows or hides the button based on whether any contact
     * remains selected.
     */
    private fun notifyAdapterContactChanged(contact: ContactViewModel) {
        adapter?.let {
            it.notifyItemChanged(contact)

            // Let's update the state of the FAB
            if (it.getSelected().isEmpty())
                submitButton.hide()
            else
                submitButton.show()
        }
    }

    private fun onSendInvitationsRequested() {
        KeyboardUtility.DismissKeyboard(activity)

        // A contact without a selected method is skipped by the continue, so only contacts with a
        // chosen method become invitations.
        adapter?.getSelected()?.let { selectedContacts ->
            val firsts = ArrayList<WellaNorInvitation>()

            for (contact in selectedContacts) {
                when (val selectedMethod = contact.selectedMethod ?: continue) {
                    is ContactMethod.Email -> firsts.add(WellaNorEmailInvitation(selectedMethod.address, contact.name))
                    is ContactMethod.Number -> {
                        // The parsed number is split for the SDK. For example, country code 44
                        // with national number 2079460000 gives 44 and the string "2079460000".
                        val countryCode = selectedMethod.number.countryCode
                        val nationalNumber = selectedMethod.number.nationalNumber.toString()
                        firsts.add(WellaNorPhoneNumberInvitation(WellaNorPhoneNumber(countryCode, nationalNumber), contact.name))
                    }
                }
            }

            // Only exceptions thrown synchronously by requestInvitation are caught here; results
            // and their errors come back through the invitations stream.
            try {
                model.requestInvitation(firsts)
            }
            catch (ex: Exception) {
                Toast.makeText(context, ex.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Every successful result builds a new adapter that replaces the previous one on the
     * RecyclerView.
     */
    private fun processContactsResult(data: Data<List<ContactViewModel>>) {
        val contacts = data.data
        if (contacts != null) {
            val adapter = ContactsAdapter(contacts, this)
            this.adapter = adapter

            recyclerView.adapter = adapter

            return
        }

        // A result without data shows its error text instead.
        Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }

    private fun processInvitationResult(data: Data<WellaNorInvitationResponse>) {
        val response = data.data
        if (response != null) {
            val hasUsers = !response.users.isNullOrEmpty()

            // With no errors every invitation succeeded, the user count is shown and the host is
            // told. For example, 3 users and no errors reads "Successfully invited 3 user(s)".
            if (response.errors.isNullOrEmpty()) {
                Toast.makeText(
                    context,
                    "Successfully invited ${response.users.size} user(s)",
                    Toast.LENGTH_LONG
                ).show()

                listener?.onContactsInvited()
                return
            }
            else if (hasUsers) {
                // For partial success the total is users plus errors, so 3 users and 2 errors
                // reads "Successfully invited 3 of 5 users", and the host is not notified.
                val usersTotal = response.users.size + response.errors.size
                Toast.makeText(
                    context,
                    "Successfully invited ${response.users.size} of $usersTotal users",
                    Toast.LENGTH_LONG
                ).show()

                return
            }
            else {
                // This branch means errors exist and no users came back, so only the first error's
                // formatted message is shown.
                Toast.makeText(context,
                    response.errors.first().formattedMessage(),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }

        Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }

    private fun showToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    private fun hideToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    /**
     * Implemented by the host activity, which is called once after a fully successful invitation.
     */
    interface Listener {
        fun onContactsInvited()
    }
}
