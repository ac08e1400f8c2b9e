/*
 * Renders the required last-name input as a controlled field: the text and error list come from
 * the view model's last-name state, and each edit goes back through updateLastName.
 */
package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

import com.veldalio.radio.app.ui.components.SimpleOutlinedTextField

@Composable
fun LastNameTextField(text: String, color: Color, schemaViewModel: SchemasValidationViewModel) {
    // Reading the StateFlow as Compose state makes every new state the view model emits recompose
    // the field with its latest value and errors.
    val uiState by schemaViewModel.uiStateLastName.collectAsState()
    val focusManager = LocalFocusManager.current

    // Typed text is not held locally; it shows only after updateLastName changes the state read
    // above, and the keyboard's Next action moves focus onward.
    SimpleOutlinedTextField(
        Modifier.fillMaxWidth(),
        uiState.currentState,
        "Etternavn *",
        color,
        errors = uiState.currentStateErrors,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) }),
        placeHolderText = "Nordmann",
        onFocusChanged = { },
        onTextChanged = { schemaViewModel.updateLastName(it) }
    )
}
