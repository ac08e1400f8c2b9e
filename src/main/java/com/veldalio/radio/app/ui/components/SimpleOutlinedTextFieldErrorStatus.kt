/*
 * Enumerates four input outcomes: no error, empty, too short and invalid.
 */
package com.veldalio.radio.app.ui.components

enum class SimpleOutlinedTextFieldErrorStatus {
    NONE, EMPTY, TOO_SHORT, INVALID
}
