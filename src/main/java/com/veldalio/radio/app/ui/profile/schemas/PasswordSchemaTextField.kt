/*
 * Renders the password and repeat-password inputs of a registration form, each with a header, an
 * outlined field and an optional error line beneath it. Both fields read their text and errors
 * from state flows held by the view model's registerSchema, and they send every edit back through
 * its update methods. When a field loses focus, the matching schema focus method is called. Any
 * errors it records flow back through collectAsState and redraw the error lines. The keyboard's
 * Next action moves focus down from the first field, and Done on the second clears focus.
 */
package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.ui.components.ConfirmPasswordTextField
import com.veldalio.radio.app.ui.components.PasswordTextField
import com.veldalio.radio.app.ui.components.RegisterErrorTextComponent
import com.veldalio.radio.app.ui.flow.RegisterViewModel

/**
 * Emits its children straight into the caller's layout with no container of its own, so the caller
 * decides how they are arranged.
 */
@Composable
fun PasswordSchemaTextField(
    viewModel: RegisterViewModel,
    focusedBorderColor: Color) {
    val focusManager = LocalFocusManager.current
    // Reading the collected value here makes this composable recompose whenever the schema changes
    // the password text or its error list.
    val password = viewModel.registerSchema.password.collectAsState().value
    val confirmPassword = viewModel.registerSchema.confirmPassword.collectAsState().value

    Text(text = "Passord *",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp),
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis, maxLines = 1)
    Spacer(modifier = Modifier.height(5.dp))
    // isError and the message below both test the same non-empty error list, so the red styling
    // and the text always appear together.
    PasswordTextField(text = password.currentState,
        label = "Passord (minst 8 tegn)",
        isError = password.currentStateErrors.isNotEmpty(),

        keyboardOptions = KeyboardOptions.Default.copy(
            autoCorrectEnabled = true,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(
            onNext = {focusManager.moveFocus(FocusDirection.Down)}
        ),

        colors = TextFieldDefaults.outlinedTextFieldColors(
            textColor = Color.Black,
            cursorColor = Color.Black,
            focusedBorderColor = focusedBorderColor,
            unfocusedBorderColor = Color(0x60000000)
        ),

        onFocusChanged =
        { isFocused ->
            if (!isFocused) {
                // Only losing focus reaches the schema. Gaining focus does nothing, so the schema
                // is called each time the user leaves the field.
                viewModel.registerSchema.onFocusPassword()
            }
        },
        onTextChanged = {viewModel.registerSchema.updatePassword(it)},

        )
    // The 8dp spacer and message are emitted only when errors exist, so the fields below shift
    // down while an error is showing.
    if (password.currentStateErrors.isNotEmpty()) {
        Column {
            Spacer(modifier = Modifier.height(8.dp))
            // Only the first message is shown, even if the schema holds several.
            RegisterErrorTextComponent(password.currentStateErrors.firstOrNull() ?: "")
        }
    }

    Spacer(modifier = Modifier.height(20.dp))
    Text(text = "Gjenta passord *",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp),
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis, maxLines = 1)
    Spacer(modifier = Modifier.height(5.dp))

    // Wired like the password field, except the Done action ends input by clearing focus rather
    // than moving it.
    ConfirmPasswordTextField(text = confirmPassword.currentState,
            label = "Gjenta passord (minst 8 tegn)",
            isError = confirmPassword.currentStateErrors.isNotEmpty(),
            keyboardOptions = KeyboardOptions.Default.copy(
                autoCorrectEnabled = true,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {focusManager.clearFocus()}
            ),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = Color.Black,
                cursorColor = Color.Black,
                focusedBorderColor = focusedBorderColor,
                unfocusedBorderColor = Color(0x60000000)
            ),
            onFocusChanged =
            { isFocused ->
                if (!isFocused) {
                    // The repeat field has its own focus method, separate from the first field's.
                    viewModel.registerSchema.onFocusConfirmedPassword()
                }
            },
            onTextChanged = {viewModel.registerSchema.updateConfirmPassword(it)}
        )
            // Same conditional error line as for the first field, driven by the repeat field's own
            // error list.
            if (confirmPassword.currentStateErrors.isNotEmpty()) {
                Column {
                    Spacer(modifier = Modifier.height(8.dp))
                    RegisterErrorTextComponent(confirmPassword.currentStateErrors.firstOrNull() ?: "")
                    }
                }

}
