/*
 * Extends the base user model with a password confirmation and a privacy-read flag, both set
 * through setters before validate is called. validate checks the email, then the password, then
 * the privacy flag. It throws the exception for the first check that fails, so each call reports
 * only one problem.
 */
package com.veldalio.radio.app.ui.flow.model

class LANCreateUserModel : LANUserModel() {

    private var confirmedPassword = ""
    private var readPrivacy = false

    fun setConfirmedPassword(password: String) {
        this.confirmedPassword = password
    }

    fun setReadPrivacy(read: Boolean) {
        this.readPrivacy = read
    }

    @Throws(
        LANCreateUserEmailException::class,
        LANCreateUserPasswordException::class,
        LANCreateUserReadPrivacyException::class,
    )
    override fun validate() {
        if (!email.isValidEmail()) {
            throw LANCreateUserEmailException()
        }

        // Blank counts as missing, so "   " fails. With "abc" and "abd" both values are non-blank
        // but differ, so the password exception is thrown.
        if (password.isBlank() || confirmedPassword.isBlank() || password != confirmedPassword) {
            throw LANCreateUserPasswordException()
        }

        // The flag starts as false, so validation fails until setReadPrivacy(true) has been
        // called.
        if (!readPrivacy) {
            throw LANCreateUserReadPrivacyException()
        }
    }
}
