package io.wellanor.modulo.utility

import android.text.Editable
import android.text.TextWatcher

/**
 * Flag set before the watcher edits the text itself, so the callback that edit triggers returns
 * early instead of being scrubbed again.
 */
class CountryCodeTextWatcher : TextWatcher {
    private var mOwnChange = false

    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) {
            return
        }

        if (mOwnChange) {
            mOwnChange = false
            return
        }

        // The whole text must match: an optional '+', then up to three digits. Empty text also
        // matches, so it becomes "+".
        val countryCodePattern = "^\\+?[0-9]{0,3}"

        when {
            editable.matches(Regex(countryCodePattern)) -> {
                if (!editable.startsWith("+")) {
                    // This insert runs this callback again. The text then starts with '+', so
                    // nothing more is added.
                    editable.insert(0, "+")
                }
            }
            else -> {
                // Remove invalid characters
                val scrubbed = editable
                    .replace("[^0-9+]".toRegex(), "")
                    // Remove any plus signs, unless it is the first character
                    .replace("(?!^)\\+".toRegex(), "")

                mOwnChange = true
                // This clear() triggers the callback that uses up mOwnChange. The insert's callback
                // checks the scrubbed text again, unless it still fails the pattern (more than three
                // digits), which would scrub it again without end.
                editable.clear()
                mOwnChange = !scrubbed.matches(Regex(countryCodePattern))
                editable.insert(0, scrubbed)
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
}
