package com.veldalio.radio.core.firebase.auth

import androidx.core.util.PatternsCompat

/**
 * Validates an email based on the regex.
 * @return True if the email is valid indeed; else false.
 */
internal fun String?.isValidEmail(): Boolean =
    !this.isNullOrEmpty() && PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()
