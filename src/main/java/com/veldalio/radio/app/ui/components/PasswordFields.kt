/*
 * Builds the password-change form and the field and message pieces it uses. EditPasswordComponent
 * keeps the three typed passwords and two validation messages in remembered state. It rechecks
 * them through EditPasswordViewModel whenever the new or repeated password changes, and submits
 * them with the model's editPassword from either the button or the keyboard Done action. Two
 * LiveData streams from the model feed back in: passwordChangeStatus decides whether the button is
 * usable or shows a spinner, and editPasswordButtonClickStatus carries the outcome pair that
 * clears the fields and supplies the result message. PasswordTextField and
 * ConfirmPasswordTextField draw masked single-line inputs with a show/hide toggle, and the text
 * components draw coloured messages.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldalio.radio.app.ui.profile.EditPasswordStatus
import com.veldalio.radio.app.ui.profile.EditPasswordViewModel
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import org.koin.androidx.compose.koinViewModel

private const val REGEX_STRONG_PASSWORD = "^.{8,}$"

/**
 * The caller owns the text and must write back what onTextChanged delivers, or typing has no
 * visible effect; only the show/hide flag and the focus gate live here. Focus is observed on the
 * wrapping Column, so the callback reports focus entering or leaving the inner field.
 */
@Composable
fun PasswordTextField(
    text: String,
    modifier: Modifier = Modifier,
    contentDescription: String = "",
    label: String = "",
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    colors: TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = Color.Black,
        cursorColor = Color.Black,
        focusedBorderColor = Color.Black,
        unfocusedBorderColor = Color(0x60000000)
    ),
    onFocusChanged: (focused: Boolean) -> Unit = {},
    onTextChanged: (str: String) -> Unit,
    ) {
    // This flag is remembered per call site, so each field toggles independently and keeps its
    // choice across recompositions, but it resets to hidden if the field leaves the composition.
    val showPassword = remember {
        mutableStateOf(false)
    }

    // This stays false until the first focus callback, and every later focus change is forwarded.
    val firstTimeFocused = remember {
        mutableStateOf(false)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // the first focus event is swallowed
                if (firstTimeFocused.value) {
                    // onFocusChanged is also invoked once with the initial state when the modifier
                    // attaches, so only the second and later callbacks, which are real gains and
                    // losses of focus, reach the caller.
                    onFocusChanged(it.isFocused)
                }
                else {
                    // This consumes the initial-state callback instead of reporting an unfocused
                    // state before the user has touched the field.
                    firstTimeFocused.value = true
                }
            }
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = onTextChanged,
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .testTag("password_edittext")
                .semantics {
                    // With the default empty string, the field's semantics node carries an empty
                    // description.
                    this.contentDescription = contentDescription
                },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            placeholder = {
                Text(
                    text = label,
                    fontSize = 16.sp
                )
            },
            isError = isError,
            visualTransformation = if (showPassword.value) {
                // Masking only changes what is drawn; onTextChanged always receives the raw
                // characters in both modes.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            singleLine = true,
            trailingIcon = {
                val (visibilityIcon, tint) = if (showPassword.value) {
                    // Both branches use the same tint, so only the icon shape tells the two states
                    // apart.
                    Pair(Icons.Filled.Visibility, Color.Black)
                } else {
                    Pair(Icons.Filled.VisibilityOff, Color.Black)
                }
                IconButton(onClick = { showPassword.value = !showPassword.value })
                {
                    // The description stays "show password" in both states, and tapping the button
                    // flips the remembered flag, which recomposes the field with the other
                    // transformation.
                    Icon(
                        imageVector = visibilityIcon,
                        contentDescription = "show password",
                        tint = tint
                    )
                }
            },
            colors = colors
        )
    }
}

/**
 * This field has the same layout, masking and focus gating as PasswordTextField and is used for
 * the repeated entry. It has no test tag, so a lookup by "password_edittext" finds only
 * PasswordTextField instances.
 */
@Composable
fun ConfirmPasswordTextField(
    text: String,
    modifier: Modifier = Modifier,
    contentDescription: String = "",
    label: String = "",
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    colors: TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = Color.Black,
        cursorColor = Color.Black,
        focusedBorderColor = Color.Black,
        unfocusedBorderColor = Color(0x60000000)
    ),
    onFocusChanged: (focused: Boolean) -> Unit = {},
    onTextChanged: (str: String) -> Unit,
    ) {
    val showPassword = remember {
        mutableStateOf(false)
    }

    val firstTimeFocused = remember {
        mutableStateOf(false)
    }
    // This flag marks that the initial focus callback has been consumed, the role firstTimeFocused
    // plays in PasswordTextField.
    val firstTimeTyped = remember {
        mutableStateOf(false)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // the first focus event is swallowed
                if (firstTimeTyped.value) {
                    onFocusChanged(it.isFocused)
                }
                else {
                    firstTimeTyped.value = true
                }
            }
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = onTextChanged,
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .semantics {
                    this.contentDescription = contentDescription
                },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            placeholder = {
                Text(
                    text = label,
                    fontSize = 16.sp
                )
            },
            isError = isError || firstTimeFocused.value,
            visualTransformation = if (showPassword.value) {
                // As in PasswordTextField, the show/hide choice is local to this field and does
                // not affect the other two.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            singleLine = true,
            trailingIcon = {
                val (visibilityIcon, tint) = if (showPassword.value) {
                    Pair(Icons.Filled.Visibility, Color.Black)
                } else {
                    Pair(Icons.Filled.VisibilityOff, Color.Black)
                }
                IconButton(onClick = { showPassword.value = !showPassword.value })
                {
                    Icon(
                        imageVector = visibilityIcon,
                        contentDescription = "show password",
                        tint = tint
                    )
                }
            },
            colors = colors
        )
    }
}

private fun strengthChecker(password: String): StrengthPasswordTypes {
    return when (Regex(REGEX_STRONG_PASSWORD).containsMatchIn(password)) {
        true -> StrengthPasswordTypes.STRONG
        else -> StrengthPasswordTypes.WEAK
    }
}

@Composable
fun EditPasswordComponent(
    backgroundColor: Color
) {
    // koinViewModel resolves the instance from the current ViewModelStoreOwner, so recompositions
    // keep talking to the same model and its LiveData.
    val model = koinViewModel<EditPasswordViewModel>()
    // These are held with remember rather than rememberSaveable, so typed text is lost when the
    // hosting activity is recreated.
    val oldPasswordText = remember {
        mutableStateOf("")
    }
    val newPasswordText = remember {
        mutableStateOf("")
    }
    val repeatPasswordText = remember {
        mutableStateOf("")
    }

    // An empty string means "no error"; the button, the isError flags and the message blocks all
    // test these strings with isBlank or isNotBlank instead of a separate flag.
    val newPasswordError = remember {
        mutableStateOf("")
    }

    val repeatPasswordError = remember {
        mutableStateOf("")
    }
    // observeAsState yields null until the LiveData emits. A null status is not
    // EditPasswordStatus.None, so until a first value arrives the button stays disabled and shows
    // the spinner.
    val passwordChangeStatus = model.passwordChangeStatus.observeAsState().value

    // This holds a pair of AuthenticationStatus and an optional message, and it is also null
    // before the first emission; every read below goes through ?. or a null check.
    val editPasswordStatus = model.editPasswordButtonClickStatus.observeAsState().value

    val passwordFocusManager = LocalFocusManager.current

    // revalidate both new password fields whenever one of them changes
    LaunchedEffect(key1 = newPasswordText.value, key2 = repeatPasswordText.value) {
        // Blank input is never flagged: with a new password of "" the error becomes "" whatever
        // validPassword returns, so clearing the field also clears its message.
        if (!model.validPassword(newPasswordText.value) && newPasswordText.value.isNotBlank()) {
            newPasswordError.value = "Passord m\u00e5 inneholde 8 tegn."
        } else {
            newPasswordError.value = ""
        }
        // The match check runs again when either text changes, so editing the new password after
        // the repeat updates the mismatch message too. A blank repeat clears the message even when
        // the two differ, for example new "abcdefgh" with repeat "".
        if (!model.validatePasswordsEqual(
                password = newPasswordText.value,
                confirmPassword = repeatPasswordText.value
            )
            && repeatPasswordText.value.isNotBlank()
        ) {
            repeatPasswordError.value = "Passordene matcher ikke"
        } else {
            repeatPasswordError.value = ""
        }
    }

    // This effect is keyed on the whole pair, so it runs once per emitted outcome. Emptying the
    // three texts on success also re-triggers the validation effect, which clears both messages
    // because blank input is never flagged, and it disables the button.
    LaunchedEffect(key1 = editPasswordStatus) {
        if (editPasswordStatus?.first == AuthenticationStatus.Success) {
            oldPasswordText.value = ""
            newPasswordText.value = ""
            repeatPasswordText.value = ""
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        // The form takes 90% of the width and is centred by the outer Column.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f),
            horizontalAlignment = Alignment.CenterHorizontally

        ) {

            Spacer(modifier = Modifier.height(20.dp))
            PasswordTextField(
                text = oldPasswordText.value,
                onTextChanged = {
                    // reset edit btn status messages after a successful change
                    if (editPasswordStatus?.first == AuthenticationStatus.Success) {
                        // Editing any field while the last outcome is Success asks the model to
                        // reset it, so the green message goes away as soon as the user starts
                        // another change. The same check sits in all three text handlers.
                        model.resetEditBtnStatus()
                    }
                    oldPasswordText.value = it
                },
                label = "Gammelt Passord:",
                keyboardOptions = KeyboardOptions.Default.copy(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        passwordFocusManager.moveFocus(FocusDirection.Down)
                    }
                ),
            )

            Spacer(modifier = Modifier.height(10.dp))

            // The field's error outline follows the same string that shows the message below it,
            // so the two always appear and disappear together.
            PasswordTextField(
                text = newPasswordText.value,
                onTextChanged = {
                    newPasswordText.value = it
                    // reset edit btn status messages after a successful change
                    if (editPasswordStatus?.first == AuthenticationStatus.Success) {
                        model.resetEditBtnStatus()
                    }
                },
                isError = newPasswordError.value.isNotBlank(),
                label = "Nytt Passord:",
                keyboardOptions = KeyboardOptions.Default.copy(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        passwordFocusManager.moveFocus(FocusDirection.Down)
                    }
                ),
            )

            // The spacer and message exist only while an error is set, so the fields below shift
            // down when a message appears.
            if (newPasswordError.value.isNotBlank()) {
                Spacer(modifier = Modifier.height(8.dp))
                EditPasswordErrorTextComponent(
                    errorText = newPasswordError.value,
                    contentDescription = "ValidPasswordManager"
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Pressing Done on this last field runs the same model call and focus clearing as the
            // button's click handler.
            ConfirmPasswordTextField(
                text = repeatPasswordText.value,
                onTextChanged = {
                    repeatPasswordText.value = it
                    // reset edit btn status messages after a successful change
                    if (editPasswordStatus?.first == AuthenticationStatus.Success) {
                        model.resetEditBtnStatus()
                    }
                },
                isError = repeatPasswordError.value.isNotBlank(),
                label = "Gjenta Nytt Passord:",
                keyboardOptions = KeyboardOptions.Default.copy(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        model.editPassword(
                            oldPassword = oldPasswordText.value,
                            newPassword = newPasswordText.value,
                            repeatNewPassword = repeatPasswordText.value,
                        )
                        passwordFocusManager.clearFocus()
                    }
                ),
            )

            // This block depends on the repeat text rather than on the error, so while the repeat
            // field has text the component is composed even with an empty message, and the 8dp
            // spacer stays in the layout.
            if (repeatPasswordText.value.isNotBlank()) {
                Spacer(modifier = Modifier.height(8.dp))
                EditPasswordErrorTextComponent(
                    errorText = repeatPasswordError.value,
                    contentDescription = "MatchPasswordManager"
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // clearFocus after submitting takes focus off the last field. That field's focus gate
            // has already passed its first event, so the loss is reported to its onFocusChanged.
            Button(
                onClick = {
                    model.editPassword(
                        oldPassword = oldPasswordText.value,
                        newPassword = newPasswordText.value,
                        repeatNewPassword = repeatPasswordText.value,
                    )
                    passwordFocusManager.clearFocus()
                },

                enabled = passwordChangeStatus == EditPasswordStatus.None &&
                        repeatPasswordError.value.isBlank() &&
                        newPasswordError.value.isBlank() &&
                        oldPasswordText.value.isNotBlank() &&
                        newPasswordText.value.isNotBlank() &&
                        repeatPasswordText.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(backgroundColor = backgroundColor)
            ) {
                // The label shows only for None; any other status, including null, shows a spinner
                // inside the button.
                when (passwordChangeStatus) {
                    EditPasswordStatus.None -> Text(text = "Endre Passord", color = Color.White)
                    else -> CircularProgressIndicator(
                        color = Color.White
                    )
                }
            }

            // The outcome line appears only for a non-null, non-blank message: green when the
            // status is Success and red for any other status.
            if (editPasswordStatus != null) {
                editPasswordStatus.second?.let {
                    if (it.isNotBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // if the edit btn returned status is success: show text in green
                        when (editPasswordStatus.first) {
                            AuthenticationStatus.Success -> {
                                EditPasswordSuccessTextComponent(
                                    errorText = it,
                                    contentDescription = "EditButtonManager"
                                )
                            }
                            else -> EditPasswordErrorTextComponent(
                                errorText = it,
                                contentDescription = "EditButtonManager"
                            )
                        }

                    }
                }

            }
        }
    }
}

/**
 * A blank errorText produces an empty annotated string, so nothing visible is drawn, but the Text
 * still takes its full-width slot. The description is set on this node alone, since
 * mergeDescendants is false.
 */
@Composable
fun EditPasswordErrorTextComponent(
    errorText: String,
    contentDescription: String = "",
    textAlign: TextAlign = TextAlign.Center
) {
    Text(
        text = buildAnnotatedString {
            if (errorText.isNotBlank()) {
                withStyle(
                    style = SpanStyle(
                        color = Color.Red,
                    )
                ) {
                    append(errorText)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .semantics(
                mergeDescendants = false
            ) {
                this.contentDescription = contentDescription
            },
        textAlign = textAlign
    )
}

/**
 * Unlike the other message components, this one uses the theme's error colour and caption style,
 * is start-aligned, cuts long text with an ellipsis and does no blank check on its input.
 */
@Composable
fun RegisterErrorTextComponent(error: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp),
        text = error,
        color = MaterialTheme.colors.error,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.caption
    )
}

/**
 * This mirrors EditPasswordErrorTextComponent but draws in green with fixed centre alignment;
 * errorText here carries the success message passed in by EditPasswordComponent.
 */
@Composable
fun EditPasswordSuccessTextComponent(errorText: String, contentDescription: String = "") {
    Text(
        text = buildAnnotatedString {
            if (errorText.isNotBlank()) {
                withStyle(
                    style = SpanStyle(
                        color = Color.Green
                    )
                ) {
                    append(errorText)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .semantics(
                mergeDescendants = false
            ) {
                this.contentDescription = contentDescription
            },
        textAlign = TextAlign.Center
    )
}
