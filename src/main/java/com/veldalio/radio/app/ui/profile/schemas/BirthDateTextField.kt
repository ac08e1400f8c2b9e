package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import com.veldalio.radio.app.ui.components.SimpleOutlinedTextField

/**
 * BirthDateTextField - Date input field
 * 
 * Displays a birth date input field:
 * - Label: "Fødselsdato *"
 * - Numeric keyboard, at most 8 characters
 * - Display formatted by the ViewModel's birth date transformation
 * - Validation runs when the field loses focus
 * 
 * @param modifier Compose modifier
 * @param text Not used; the field shows the ViewModel's state
 * @param color Color passed to the field
 * @param schemaViewModel ViewModel managing validation state
 */
@Composable
fun BirthDateTextField(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    schemaViewModel: SchemasValidationViewModel
) {
    // The field shows the ViewModel's state, not the text parameter; collectAsState recomposes the
    // field on every new emission.
    val uiState = schemaViewModel.uiStateBirthDate.collectAsState().value
    val focusManager = LocalFocusManager.current
    
    // Extract current state and errors
    val currentState = uiState.currentState
    val currentStateErrors = uiState.currentStateErrors
    
    // Raw input is capped at 8 characters. The visual transformation changes only what is drawn,
    // so separators like those in the placeholder never reach updateBirthDate.
    SimpleOutlinedTextField(
        modifier = modifier,
        text = currentState,
        label = "Fødselsdato *",
        themeColor = color,
        maxLength = 8,
        errors = currentStateErrors,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(
            onNext = { focusManager.moveFocus(FocusDirection.Next) }
        ),
        onFocusChanged = { hasFocus ->
            if (!hasFocus) {
                // Validation runs only when focus is lost, not when it is gained.
                schemaViewModel.focusChangedBirthDate()
            }
        },
        onTextChanged = {
            schemaViewModel.updateBirthDate(it)
        },
        visualTransformation = VisualTransformation(schemaViewModel::transformBirthdate),
        placeHolderText = "01.01.2000"
    )
}
