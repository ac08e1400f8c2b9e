/*
 * Text button whose only behaviour on click is to run the caller's onClick.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

@Composable
fun ForgotPasswordButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("Glemt passord?") }
}
