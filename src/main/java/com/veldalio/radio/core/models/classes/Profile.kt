/*
 * Mutable profile record of string fields, each defaulting to empty, with a check for fields still
 * left unfilled.
 */
package com.veldalio.radio.core.models.classes

data class Profile (
    var birthDate: String = "",
    var email: String = "",
    var firstName: String = "",
    var gender: String = "",
    var lastName: String = "",
    var postCode: String = ""
) {
    fun isAnyParametersEmpty(): Boolean {
        // Returns true when any checked field is empty; email is not among the checked fields, so
        // a blank email alone still gives false.
        if (birthDate.isEmpty()
            || firstName.isEmpty()
            || gender.isEmpty()
            || lastName.isEmpty()
            || firstName.isEmpty()
            || postCode.isEmpty()
        ) {
            return true
        }

        return false
    }
}
