/*
 * Holds the email and password shared by the login and sign-up models; both start empty and are
 * filled through the setters. The base validate throws nothing, so the subclasses supply the
 * rules.
 */
package com.veldalio.radio.app.ui.flow.model

open class LANUserModel {

    protected var email = ""
    protected var password = ""

    @Throws(
        LANCreateUserEmailException::class,
        LANCreateUserPasswordException::class,
        LANCreateUserReadPrivacyException::class,
    )
    open fun validate() {
    }

    fun setEmailAddress(email: String) {
        this.email = email
    }

    fun setPasswordPP(password: String) {
        this.password = password
    }
}
