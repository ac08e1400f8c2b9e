/*
 * Enumerates two password strength levels as plain constants: strong and weak.
 */
package com.veldalio.radio.app.ui.components

enum class StrengthPasswordTypes {
    STRONG, WEAK
}
