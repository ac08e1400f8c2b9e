/*
 * Renders the login password input as a one-line label above a masked field. The field's text and
 * error flag come from the password state flow in the view model's login schema. Each edit goes
 * back through updatePassword, so the field shows whatever the schema holds after that update.
 * Pressing Done on the keyboard clears focus, then calls onFocusPassword on the schema, and only
 * then runs the caller's onDone.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.veldalio.radio.app.ui.components.PasswordTextField

@Composable
fun LoginPasswordTextField(focusedColor: Color, viewModel: LoginViewModel, onDone: () -> Unit) {
    val focusManager = LocalFocusManager.current
    // collectAsState makes this composable recompose on each emission of the password flow. Taking
    // value at once gives the text and the error check below the same snapshot.
    val uiState = viewModel.loginSchema.password.collectAsState().value
    Column(modifier = Modifier
        .semantics {
            // Exposes test tags inside this column as resource ids, so UI automation tools can
            // find the field by tag.
            testTagsAsResourceId = true
        }) {
        Text(
            text = "Passord *",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(5.dp))
        // The field shows as in error whenever currentStateErrors holds at least one entry. An
        // empty list shows the normal colours.
        PasswordTextField(
            uiState.currentState,
            isError = uiState.currentStateErrors.isNotEmpty(),
            keyboardOptions = KeyboardOptions.Default.copy(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                viewModel.loginSchema.onFocusPassword()
                onDone()
            }),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = Color.Black,
                cursorColor = Color.Black,
                focusedBorderColor = focusedColor,
                unfocusedBorderColor = Color(0x60000000)
            ),
            onTextChanged = {
                viewModel.loginSchema.updatePassword(it)
            }
        )
    }
}
