package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.veldalio.radio.app.ui.components.SimpleOutlinedTextField

/**
 * FirstNameTextField - Required first name input field
 * 
 * Displays a first name input field:
 * - Label: "Fornavn *"
 * - Full width, capitalizes sentences
 * 
 * @param text Not used; the field shows the ViewModel's state
 * @param color Color passed to the field
 * @param schemaViewModel ViewModel managing validation state
 */
@Composable
fun FirstNameTextField(
    text: String,
    color: Color,
    schemaViewModel: SchemasValidationViewModel
) {
    // The text parameter is ignored; the shown value always comes from the ViewModel's first name
    // state.
    val uiState = schemaViewModel.uiStateFirstName.collectAsState().value
    // The Next action uses this to move focus to the following field.
    val focusManager = LocalFocusManager.current
    
    // Extract current state and errors
    val currentState = uiState.currentState
    val currentStateErrors = uiState.currentStateErrors
    
    // No maxLength is set and focus changes are ignored, so unlike the birth date field nothing
    // runs on focus loss. Errors come only from what updateFirstName puts in the state.
    SimpleOutlinedTextField(
        modifier = Modifier.fillMaxWidth(),
        text = currentState,
        label = "Fornavn *",
        themeColor = color,
        errors = currentStateErrors,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(
            onNext = { focusManager.moveFocus(FocusDirection.Next) }
        ),
        onFocusChanged = {},
        onTextChanged = { schemaViewModel.updateFirstName(it) },
        placeHolderText = "Ola"
    )
}
