/*
 * Holds a team's app name and an avatar text made from up to two leading initials.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.wellanorSdk.WellaNorSession
import java.util.Locale

class TeamViewModel(val team: WellaNorSession) {

    val name: String = team.app.name
    val initials: String

    /**
     * Words come from splitting on single spaces and dropping blank pieces, so "road  crew west"
     * gives "RC", and a blank name gives "".
     */
    init {
        val nameInitial = name.takeIf { it.trim().isNotEmpty() }
        val initials = nameInitial?.split(" ")
        val firstLetters = initials
                ?.filter(String::isNotBlank)
                ?.map(String::first)
        val initial = firstLetters?.take(2)?.joinToString(separator = "")
        this.initials = initial?.uppercase(Locale.ROOT) ?: ""
    }
}
