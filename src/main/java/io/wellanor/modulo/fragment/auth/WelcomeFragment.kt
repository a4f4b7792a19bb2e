/*
 * Shows the welcome screen with phone and email start buttons and a disclaimer whose terms and
 * privacy phrases can be tapped. onAttach captures the host context as Listener, and every button
 * or phrase tap is forwarded to it. Nothing happens while no listener is set. onCreateView binds
 * the views with ButterKnife and builds the styled disclaimer, and onDestroyView releases that
 * binding.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import io.wellanor.modulo.R

class WelcomeFragment : Fragment() {
    /**
     * Set only when the host context implements Listener; if the host does not, this stays null
     * and all taps are ignored.
     */
    private var listener: Listener? = null
    @BindView(R.id.tv_terms) lateinit var termsView: TextView

    private var unbinder: Unbinder? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_welcome, container, false)
        // This must run before termsView is used below, because ButterKnife fills that lateinit
        // field during this binding.
        unbinder = ButterKnife.bind(this, root)

        // Build clickable disclaimer text
        val disclaimerText = SpannableString(getString(R.string.get_started_disclaimer))
        addClickableSpan(disclaimerText, getString(R.string.get_started_terms), ::onTermsTextClick)
        addClickableSpan(disclaimerText, getString(R.string.get_started_privacy), ::onPrivacyTextClick)
        termsView.text = disclaimerText
        // Without a link movement method, the TextView does not route taps to the ClickableSpan
        // objects.
        termsView.movementMethod = LinkMovementMethod.getInstance()
        termsView.highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight

        return root
    }

    override fun onDestroyView() {
        // Releases the binding made in onCreateView; a later onCreateView binds the views again.
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Cleared so that clicks arriving after detach do not call into the old host.
        listener = null
        super.onDetach()
    }

    @OnClick(R.id.btn_get_started_phone) fun onGetStartedPhoneButtonClick() {
        listener?.onGetStartedPhoneSelected()
    }

    @OnClick(R.id.btn_get_started_email) fun onGetStartedEmailButtonClick() {
        listener?.onGetStartedEmailSelected()
    }

    private fun onTermsTextClick() {
        listener?.onTermsOfServiceSelected()
    }

    private fun onPrivacyTextClick() {
        listener?.onPrivacyPolicySelected()
    }

    private fun addClickableSpan(source: SpannableString, text: String, completed: () -> Unit) {
        // Only the first occurrence of the phrase gets the span, and the phrase must appear in
        // source. For example, a 10-character phrase found at index 25 is spanned from 25 to 35,
        // with the end excluded.
        val start = source.indexOf(text)
        val end = start + text.length
        source.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                completed()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The font is applied only while the fragment has a context; the colour and
                // underline are set either way.
                this@WelcomeFragment.context?.let { context ->
                    ds.typeface = ResourcesCompat.getFont(context, R.font.opensans_semibold)
                }
                ds.color = Color.WHITE
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    interface Listener {
        fun onGetStartedPhoneSelected()
        fun onGetStartedEmailSelected()
        fun onTermsOfServiceSelected()
        fun onPrivacyPolicySelected()
    }
}
