/*
 * Three overloads draw the same outlined email field over different view models. Each collects the
 * schema's email flow with collectAsState so the field recomposes on every change. Each sends
 * every keystroke to updateEmail and calls onFocusEmail when the field loses focus. They differ in
 * the keyboard action: the nullable login overload moves focus to the next field, the login
 * overload with onDone clears focus and then runs the callback, and the register overload moves
 * focus down.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.veldalio.radio.app.ui.components.SimpleOutlinedTextField

@Composable
fun EmailTextField(color: Color, viewModel: LoginViewModel?)  {
    // A null view model leaves email null, so the field shows an empty string and its focus and
    // text callbacks do nothing; the field can still be drawn without a view model.
    val email = viewModel?.loginSchema?.email?.collectAsState()
    val focusManager = LocalFocusManager.current

    // This overload passes no errors, so only the current text from the schema is shown.
    SimpleOutlinedTextField(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                testTagsAsResourceId = true
                contentDescription = "E-postadresse felt"
            }
        ,
        text = email?.value?.currentState ?: "",
        label = "E-postadresse:",
        themeColor = color,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(
            onNext = {
                focusManager.moveFocus(FocusDirection.Next)
            }
        ),
        placeHolderText = "",
        onFocusChanged = {
            if (!it) viewModel?.loginSchema?.onFocusEmail()
        },
        onTextChanged = {
            viewModel?.loginSchema?.updateEmail(it)
        }
    )
}

/**
 * Clearing focus counts as losing it, so the onFocusChanged handler still calls onFocusEmail on
 * this path before the caller's onDone runs.
 */
@Composable
fun EmailTextField(color: Color, viewModel: LoginViewModel, onDone: () -> Unit) {
    // With a non-null view model, the state is read directly and its currentStateErrors are passed
    // to the field.
    val email = viewModel.loginSchema.email.collectAsState()
    val focusManager = LocalFocusManager.current

    SimpleOutlinedTextField(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                testTagsAsResourceId = true
            }
        ,
        text = email.value.currentState,
        errors = email.value.currentStateErrors,
        label = "E-postadresse:",
        themeColor = color,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
                onDone()
            }
        ),
        placeHolderText = "",
        onFocusChanged = {
            if (!it) viewModel.loginSchema.onFocusEmail()
        },
        onTextChanged = {
            viewModel.loginSchema.updateEmail(it)
        }
    )
}

@Composable
fun EmailTextField(color: Color, viewModel: RegisterViewModel) {
    val email = viewModel.registerSchema.email.collectAsState()
    val focusManager = LocalFocusManager.current

    // FocusDirection.Down moves to the field placed below this one, whereas the nullable login
    // overload uses Next, the following field in traversal order.
    SimpleOutlinedTextField(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                testTagsAsResourceId = true
                contentDescription = "E-postadresse felt"
            }
        ,
        text = email.value.currentState,
        errors = email.value.currentStateErrors,
        label = "E-postadresse:",
        themeColor = color,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(
            onNext = {
                focusManager.moveFocus(FocusDirection.Down)
            }
        ),
        placeHolderText = "",
        onFocusChanged = {
            if (!it) viewModel.registerSchema.onFocusEmail()
        },
        onTextChanged = {
            viewModel.registerSchema.updateEmail(it)
        }
    )
}
