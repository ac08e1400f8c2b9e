/*
 * Validates a login as a well-formed email plus a non-blank password. It reuses the sign-up
 * exceptions and checks neither a confirmation nor the privacy flag.
 */
package com.veldalio.radio.app.ui.flow.model

class LANLoginUserModel : LANUserModel() {

    @Throws(LANCreateUserEmailException::class, LANCreateUserPasswordException::class)
    override fun validate() {
        if (!email.isValidEmail()) {
            throw LANCreateUserEmailException()
        }

        if (password.isBlank()) {
            throw LANCreateUserPasswordException()
        }
    }
}
