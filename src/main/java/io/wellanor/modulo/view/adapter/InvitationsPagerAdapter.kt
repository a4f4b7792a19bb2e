package io.wellanor.modulo.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.wellanor.modulo.fragment.auth.EmailInvitationFragment
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment

/**
 * The two invitation pages: by phone number (0) and by email (1).
 */
class InvitationsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> PhoneInvitationFragment()
        else -> EmailInvitationFragment()
    }

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? = when (position) {
        0 -> "Phone"
        1 -> "Email"
        else -> null
    }
}
