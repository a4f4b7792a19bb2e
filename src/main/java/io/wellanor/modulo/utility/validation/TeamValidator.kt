/*
 * Checks that a team name is present and contains only letters, digits, dashes and spaces.
 */
package io.wellanor.modulo.utility.validation

import java.util.Locale

class TeamValidator : Validator() {
    private var team: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (team.isNullOrBlank()) {
            errors.add(ValidationError("team", "Please enter a team name"))
        } else if (containsIllegalCharacters(team = team!!)) {
            errors.add(ValidationError("team", "Team names can only contain letters, numbers and dashes"))
        }

        return errors
    }

    fun validate(team: String?): List<ValidationError> {
        this.team = team
        return validate()
    }

    /**
     * Lowercases the name and turns spaces into dashes before matching, so "My Team-2" passes and
     * "Team_1" fails on the underscore. Accented letters also fail.
     */
    private fun containsIllegalCharacters(team: String): Boolean {
        val regex = Regex("[^a-z0-9-]")
        return team
            .lowercase(Locale.ROOT)
            .replace(" ", "-")
            .contains(regex)
    }
}
