/*
 * Holds a checkbox's value and the error messages shown for it.
 */
package com.veldalio.radio.core.firebase.auth

data class SchemaUiStateBoolean(
    val currentState: Boolean = false,
    val currentStateErrors: MutableList<String> = mutableListOf()
)
