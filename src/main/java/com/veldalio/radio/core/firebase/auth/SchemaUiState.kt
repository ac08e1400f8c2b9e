/*
 * Holds one text field's value and the error messages shown for it.
 */
package com.veldalio.radio.core.firebase.auth

data class SchemaUiState(
    val currentState: String = "",
    val currentStateErrors: MutableList<String> = mutableListOf()
)
