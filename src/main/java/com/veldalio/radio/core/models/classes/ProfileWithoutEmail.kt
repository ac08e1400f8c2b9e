/*
 * Holds the same string fields as Profile except email, each defaulting to empty.
 */
package com.veldalio.radio.core.models.classes

data class ProfileWithoutEmail (
    var birthDate: String = "",
    var firstName: String = "",
    var gender: String = "",
    var lastName: String = "",
    var postCode: String = ""
)
