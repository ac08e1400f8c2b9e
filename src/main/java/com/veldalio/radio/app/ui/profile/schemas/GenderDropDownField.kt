package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.ui.components.SimpleOutlinedDropDown

/**
 * GenderDropDownField - Required gender selection dropdown
 * 
 * Displays a gender selection dropdown:
 * - Label: "Kjønn *"
 * 
 * @param modifier Compose modifier
 * @param text Not used; the field shows the ViewModel's state
 * @param color Color passed to the dropdown
 * @param schemaViewModel ViewModel managing validation state
 */
@Composable
fun GenderDropDownField(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    schemaViewModel: SchemasValidationViewModel
) {
    // The selection shown is read from the ViewModel, not from the text parameter.
    val uiState = schemaViewModel.uiStateGender.collectAsState().value

    // Extract current state and errors
    val currentState = uiState.currentState
    val currentStateErrors = uiState.currentStateErrors

    // Focus changes are ignored and every selection is passed to updateGender. The errors shown
    // are whatever the gender state holds.
    SimpleOutlinedDropDown(
        modifier = modifier,
        text = currentState,
        label = "Kjønn *",
        isError = currentStateErrors,
        themeColor = color,
        onFocusChanged = {},
        onValueChanged = { schemaViewModel.updateGender(it) }
    )
}
