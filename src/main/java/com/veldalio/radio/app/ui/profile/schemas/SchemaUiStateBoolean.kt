package com.veldalio.radio.app.ui.profile.schemas

/**
 * UI State for boolean schemas
 * containing current state of the schema
 * and errors related to current state.
 */
data class SchemaUiStateBoolean(
    val currentState: Boolean = false,
    val currentStateErrors: MutableList<String> = mutableListOf()
)
