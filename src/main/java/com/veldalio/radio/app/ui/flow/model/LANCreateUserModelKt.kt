/*
 * Null or empty strings are rejected before the pattern runs. matches() requires the whole string
 * to fit PatternsCompat.EMAIL_ADDRESS, so a trailing space makes it fail.
 */
package com.veldalio.radio.app.ui.flow.model

import androidx.core.util.PatternsCompat

internal fun String?.isValidEmail(): Boolean {
    return !isNullOrEmpty() && PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()
}
