/*
 * Holds one field's text and its error messages, both empty by default.
 */
package com.veldalio.radio.app.ui.profile.schemas

data class SchemaUiState(
    val currentState: String = "",
    val currentStateErrors: List<String> = ArrayList())
