/*
 * Shows the invitation screens as tabs over a pager and a skip button that tells the host Listener
 * the invitations are finished. newInstance stores the hide-skip flag in the arguments, and
 * onCreateView reads it back to remove the button.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.wellanor.modulo.R
import io.wellanor.modulo.view.adapter.InvitationsPagerAdapter

class InvitationFragment : Fragment()
{
    // Listener
    interface Listener
    {
        fun onInvitationsCompleted()
    }

    companion object
    {
        // Constants
        const val ARG_HIDE_SKIP = "arg.hide_skip"

        // Factory
        fun newInstance(hideSkip: Boolean = false): InvitationFragment
        {
            // Arguments are used instead of a constructor parameter because the framework
            // recreates fragments through the empty constructor and restores only the arguments
            // bundle.
            val bundle = Bundle()
            bundle.putBoolean(ARG_HIDE_SKIP, hideSkip)

            val fragment = InvitationFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    // Members
    private var listener: Listener? = null

    // lifecycle
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onDetach()
    {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_invitation, container, false)
        // Missing arguments or a missing key both default to false, so the skip button is shown.
        val hideSkip = arguments?.getBoolean(ARG_HIDE_SKIP, false) ?: false

        if (hideSkip) view.findViewById<View>(R.id.btn_skip).visibility = View.GONE

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager is used because the pages are fragments nested inside this one.
        viewPager.adapter = InvitationsPagerAdapter(childFragmentManager)

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // MODE_FIXED gives every tab an equal share of the width instead of making the strip
        // scroll.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.setupWithViewPager(viewPager)

        // The click handler is attached even when the button is GONE, but it cannot be clicked
        // then.
        view.findViewById<Button>(R.id.btn_skip).setOnClickListener { listener?.onInvitationsCompleted() }
    }
}
