/*
 * Builds labelled outlined text fields and a read-only dropdown with Jetpack Compose. Each comes
 * in two overloads: one takes the theme color as a string and parses it with
 * android.graphics.Color.parseColor on every composition, and the other takes a Compose Color.
 * Each text field stacks a label, the input and, when there are errors, the first error message.
 * It reports every focus change after the first to the caller, and it drops edits longer than
 * maxLength. The dropdowns wrap the matching text field overload, read-only, in an
 * ExposedDropdownMenuBox and hand the picked option to onValueChanged; the caller must pass it
 * back as text for it to show.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import timber.log.Timber

/**
 * The field keeps no text of its own: it always shows text, so a change appears only after the
 * caller stores the value from onTextChanged and recomposes with it. A themeColor string that
 * parseColor cannot read throws IllegalArgumentException while composing.
 */
@Composable
fun SimpleOutlinedTextField(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    themeColor: String,
    readOnly: Boolean = false,
    maxLength: Int? = null,
    errors: List<String> = emptyList(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeHolderText: String = "",
    onFocusChanged: (Boolean) -> Unit,
    onTextChanged:(String) -> Unit
) {
    // Kept across recompositions of this field, so only the very first focus event of its lifetime
    // is swallowed.
    var focusSeen by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .onFocusChanged {
                // Compose delivers a focus event when the modifier is first attached, before the
                // user touches anything; that one only sets the flag, so callers hear of real
                // focus changes only.
                if (focusSeen) {
                    // Logged once for each change passed on, tagged with the label so fields can
                    // be told apart.
                    Timber.i("hasFocusLL$label: ${it.isFocused}")
                    onFocusChanged(it.isFocused)
                } else {
                    // Ignore first focus event
                    focusSeen = true
                }
            },
    ) {
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.height(5.dp))
        // singleLine is false while maxLines is 1, so the input stays one line high.
        OutlinedTextField(
            value = text,
            onValueChange = {
                if (maxLength == null || it.length <= maxLength) {
                    // With maxLength 4 and text "abcd", typing "e" yields "abcde" (length 5),
                    // which is not forwarded, so the field keeps showing "abcd"; a paste that
                    // overshoots is dropped whole, not trimmed.
                    onTextChanged(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth(),
            readOnly = readOnly,
            placeholder = {
                Text(placeHolderText)
            },
            isError = errors.isNotEmpty(),
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = false,
            maxLines = 1,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                focusedBorderColor = Color(android.graphics.Color.parseColor(themeColor)),
                focusedLabelColor = Color(android.graphics.Color.parseColor(themeColor)),
            ),
        )
        Spacer(modifier = Modifier.height(5.dp))
        // Any error also turns the border to the error color through isError above.
        if (errors.isNotEmpty()) {
            // Only the first message is shown; the rest are ignored, and the fallback never
            // applies because the list is known to be non-empty here.
            Text(
                text = errors.firstOrNull() ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
                color = MaterialTheme.colors.error,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.caption,
            )
        }
    }

}

/**
 * Same layout and rules as the string overload, but with a white background, no color parsing, and
 * the same test tag on every instance.
 */
@Composable
fun SimpleOutlinedTextField(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    themeColor: Color,
    readOnly: Boolean = false,
    maxLength: Int? = null,
    errors: List<String> = emptyList(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeHolderText: String = "",
    onFocusChanged: (Boolean) -> Unit,
    onTextChanged:(String) -> Unit
) {
    var focusSeen by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .onFocusChanged {
                if (focusSeen) {
                    Timber.i("hasFocusLL$label: ${it.isFocused}")
                    onFocusChanged(it.isFocused)
                } else {
                    // Ignore first focus event
                    focusSeen = true
                }
            },
    ) {
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.height(5.dp))
        // Every field made by this overload carries "username_edittext", so tests that look it up
        // by tag match all of them.
        OutlinedTextField(
            value = text,
            onValueChange = {
                if (maxLength == null || it.length <= maxLength) {
                    onTextChanged(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("username_edittext"),
            readOnly = readOnly,
            placeholder = {
                Text(placeHolderText)
            },
            isError = errors.isNotEmpty(),
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = false,
            maxLines = 1,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = Color.White,
                focusedBorderColor = themeColor,
                focusedLabelColor = themeColor,
            ),
        )
        Spacer(modifier = Modifier.height(5.dp))
        if (errors.isNotEmpty()) {
            Text(
                text = errors.firstOrNull() ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
                color = MaterialTheme.colors.error,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.caption,
            )
        }
    }

}

/**
 * Shows the current value in a read-only text field and opens a menu of fixed options; the picked
 * option is reported, not stored.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SimpleOutlinedDropDown(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    isError: List<String> = emptyList(),
    themeColor: String,
    onFocusChanged: (Boolean) -> Unit,
    onValueChanged:(String) -> Unit
) {
    // Built again on each composition; each label is shown as-is and is also the exact string
    // passed to onValueChanged.
    val genderOptions = listOf("Mann", "Kvinne", "Ikke-binær")
    // Remembered so the menu stays open or closed across recompositions.
    val expandedState = remember { mutableStateOf(false) }

    // Each expand request flips the state instead of using the value the box passes in, so a tap
    // toggles the menu.
    ExposedDropdownMenuBox(
        expanded = expandedState.value,
        onExpandedChange = { expandedState.value = !expandedState.value},
        modifier = modifier,
    ) {
        // A string themeColor selects the parsing overload. readOnly blocks typing, and the empty
        // onTextChanged makes the menu the only way to change the value.
        SimpleOutlinedTextField(
            text = text,
            label = label,
            themeColor = themeColor,
            readOnly = true,
            errors = isError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            onFocusChanged = onFocusChanged,
            onTextChanged = {},
        )
        // Must sit inside the box scope, which anchors the menu below the text field.
        ExposedDropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = { expandedState.value = false}
        ) {
            // Choosing an option reports it and then closes the menu; dismissing by tapping
            // outside closes it without reporting.
            genderOptions.forEach { option ->
                DropdownMenuItem(
                    onClick = {
                        onValueChanged(option)
                        expandedState.value = false
                    }
                ) {
                    Text(text = option)
                }
            }
        }
    }

}

/**
 * Behaves like the string overload, but passes the Color straight through, so its text field gets
 * the white background and test tag.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SimpleOutlinedDropDown(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    isError: List<String> = emptyList(),
    themeColor: Color,
    onFocusChanged: (Boolean) -> Unit,
    onValueChanged:(String) -> Unit
) {
    val genderOptions = listOf("Mann", "Kvinne", "Ikke-binær")
    val expandedState = remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expandedState.value,
        onExpandedChange = { expandedState.value = !expandedState.value},
        modifier = modifier,
    ) {
        // A Color themeColor selects the non-parsing text field overload.
        SimpleOutlinedTextField(
            text = text,
            label = label,
            themeColor = themeColor,
            readOnly = true,
            errors = isError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            onFocusChanged = onFocusChanged,
            onTextChanged = {},
        )
        ExposedDropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = { expandedState.value = false}
        ) {
            genderOptions.forEach { option ->
                DropdownMenuItem(
                    onClick = {
                        onValueChanged(option)
                        expandedState.value = false
                    }
                ) {
                    Text(text = option)
                }
            }
        }
    }

}
