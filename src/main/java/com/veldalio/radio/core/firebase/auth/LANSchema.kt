/*
 * Base for form schemas: subclasses supply validate and clear, and share a password length check.
 */
package com.veldalio.radio.core.firebase.auth

abstract class LANSchema {

    protected fun validPassword(passwordToValidate: String): Boolean {
        // At least eight characters of any kind.
        val regex = REGEX_STRONG_PASSWORD.toRegex()
        // Seven characters fail, eight pass.
        return regex.containsMatchIn(passwordToValidate)
    }

    abstract fun validate(): Boolean
    abstract fun clear()

    companion object {
        private const val REGEX_STRONG_PASSWORD = "^.{8,}\$"
    }
}
