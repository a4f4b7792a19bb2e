package io.wellanor.modulo.activity.entity

import android.app.Activity
import io.wellanor.modulo.activity.auth.InvitationActivity
import io.wellanor.modulo.fragment.auth.InvitationFragment

/**
 * The team invitation screens for an admin already signed in: no skip button, and leaving after
 * contacts were invited reports RESULT_OK, which closes CreateEntityActivity as well.
 */
class InviteContactActivity : InvitationActivity() {

    override fun createInvitationFragment() = InvitationFragment.newInstance(hideSkip = true)

    override fun onContactsInvited() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onInvitationsCompleted() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
