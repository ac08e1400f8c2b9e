/*
 * Shows a post code field and a read-only location field side by side in one row, both reading
 * their text and errors from the validation view model's state flows. Typing in the post code
 * field goes only to updatePostCode, and the location field has no input handlers, so its text
 * changes only when the view model's location state changes.
 */
package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.veldalio.radio.app.ui.components.SimpleOutlinedTextField

@Composable
fun PostCodeAndLocationTextField(
    themeColor: Color,
    schemaViewModel: SchemasValidationViewModel
) {

    // collectAsState makes this composable recompose whenever either flow emits, and reading value
    // here takes the current snapshot for this composition.
    val postCode = schemaViewModel.uiStatePostCode.collectAsState().value
    val location = schemaViewModel.uiStateLocation.collectAsState().value
    val focusManager = LocalFocusManager.current

    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {

        // The two fields are linked to each other's start and end edges, so they form a horizontal
        // chain across the parent.
        val (postCodeRef, locationRef) = createRefs()

        SimpleOutlinedTextField(
            modifier = Modifier.constrainAs(postCodeRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                bottom.linkTo(parent.bottom)
                end.linkTo(locationRef.start, margin = 10.dp)
                // With fillToConstraints on both fields, the chain splits the parent's width
                // between them, minus the 10dp margins on the linked edges.
                width = Dimension.fillToConstraints
            },
            text = postCode.currentState,
            // Errors of both fields are shown under the post code field
            errors = postCode.currentStateErrors + location.currentStateErrors,
            label = "Postnr *",
            themeColor = themeColor,
            maxLength = 4,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
            }),
            onFocusChanged = {
            },
            onTextChanged = {
                schemaViewModel.updatePostCode(it)
            }
        )


        SimpleOutlinedTextField(
            modifier = Modifier.constrainAs(locationRef) {

                // The location field is constrained to the post code field's top and bottom, so
                // its vertical span follows that field, which can grow taller when merged error
                // text appears.
                top.linkTo(postCodeRef.top)
                start.linkTo(postCodeRef.end, margin = 10.dp)

                bottom.linkTo(postCodeRef.bottom)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                // A bias of zero pins the location field to the top of that span instead of
                // centering it, keeping both fields level when the post code field grows.
                verticalBias = 0f
            },
            text = location.currentState,
            label = "Sted",
            themeColor = themeColor,
            readOnly = true,
            onFocusChanged = {
            },
            onTextChanged = {
            }
        )

    }
}
