/*
 * Form state for editing a profile: one state flow per field, each pairing the field's text with
 * its error messages, written by the update and focus methods and read by the UI. A complete post
 * code starts a background lookup that fills the location state, and a late answer for an older
 * code is dropped. The birth date stays bare digits, and dots are added only for display and when
 * saving. saveProfile validates every field again and writes to FirebaseRepository only when none
 * has errors.
 */
package com.veldalio.radio.app.ui.profile.schemas

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.models.classes.ProfileWithoutEmail
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the profile form fields (first and last name, gender, birth date, post code and the
 * location looked up from it), validates them and saves them to the user's profile.
 * The birth date is kept as its 8 digits (ddMMyyyy) and shown as dd.MM.yyyy.
 */
class SchemasValidationViewModel(
    private val apiRepository: ApiRepository,
    private val firebaseRepository: FirebaseRepository,
    private val oneTrustRepository: OneTrustRepository
) : ViewModel() {

    /**
     * Each field has a private mutable flow written only by this class and a read-only StateFlow
     * exposed to the UI.
     */
    private val _uiStateFirstName = MutableStateFlow(SchemaUiState())
    val uiStateFirstName: StateFlow<SchemaUiState> = _uiStateFirstName

    private val _uiStateLastName = MutableStateFlow(SchemaUiState())
    val uiStateLastName: StateFlow<SchemaUiState> = _uiStateLastName

    private val _uiStateGender = MutableStateFlow(SchemaUiState())
    val uiStateGender: StateFlow<SchemaUiState> = _uiStateGender

    private val _uiStateBirthDate = MutableStateFlow(SchemaUiState())
    val uiStateBirthDate: StateFlow<SchemaUiState> = _uiStateBirthDate

    private val _uiStatePostCode = MutableStateFlow(SchemaUiState())
    val uiStatePostCode: StateFlow<SchemaUiState> = _uiStatePostCode

    private val _uiStateLocation = MutableStateFlow(SchemaUiState())
    val uiStateLocation: StateFlow<SchemaUiState> = _uiStateLocation

    /**
     * First name, last name and gender only have to be non-blank; their errors are recomputed on
     * every change.
     */
    fun updateFirstName(firstName: String) {
        _uiStateFirstName.value = SchemaUiState(firstName, requiredErrors(firstName))
    }

    fun updateLastName(lastName: String) {
        _uiStateLastName.value = SchemaUiState(lastName, requiredErrors(lastName))
    }

    fun updateGender(gender: String) {
        _uiStateGender.value = SchemaUiState(gender, requiredErrors(gender))
    }

    /**
     * Keeps digits only, at most 8. Errors are shown once the field loses focus (see
     * [focusChangedBirthDate]); typing clears them.
     */
    fun updateBirthDate(birthDate: String) {
        // Non-digits are dropped before truncating, so pasting "01.02.2000" keeps "01022000".
        val digits = birthDate.filter { it.isDigit() }.take(BIRTH_DATE_LENGTH)
        _uiStateBirthDate.value = SchemaUiState(digits)
    }

    /**
     * Validates whatever digits are held. For example, six digits get the invalid-date error and
     * an empty value gets the required error.
     */
    fun focusChangedBirthDate() {
        val current = _uiStateBirthDate.value.currentState
        _uiStateBirthDate.value = SchemaUiState(current, birthDateErrors(current))
    }

    /**
     * Keeps digits only, at most 4. A full post code is looked up to fill in the location.
     */
    fun updatePostCode(postCode: String) {
        // For example "12a345" becomes "1234", which is complete and starts a lookup.
        val digits = postCode.filter { it.isDigit() }.take(POST_CODE_LENGTH)
        _uiStatePostCode.value = SchemaUiState(digits, postCodeErrors(digits))
        // A shorter code clears the location, so a location found for an earlier code never sits
        // beside a changed one.
        if (digits.length == POST_CODE_LENGTH) {
            lookUpLocation(digits)
        } else {
            _uiStateLocation.value = SchemaUiState()
        }
    }

    private fun lookUpLocation(postCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = apiRepository.getPostalCode(postCode)) {
                is ResultWrapper.Success -> {
                    // Prefers the entry whose postcode matches exactly, otherwise the first entry.
                    // An empty list gives null, which is then shown as an unknown post code.
                    val location = result.value.firstOrNull { it.postcode == postCode }?.postoffice
                        ?: result.value.firstOrNull()?.postoffice
                    // Only the answer for the post code still in the field is kept.
                    if (_uiStatePostCode.value.currentState == postCode) {
                        _uiStateLocation.value = if (location.isNullOrBlank()) {
                            SchemaUiState("", listOf(UNKNOWN_POST_CODE))
                        } else {
                            SchemaUiState(location)
                        }
                    }
                }
                else -> {
                    // A failed call is shown the same way as an unknown post code, under the same
                    // check that the code is still current.
                    if (_uiStatePostCode.value.currentState == postCode) {
                        _uiStateLocation.value = SchemaUiState("", listOf(UNKNOWN_POST_CODE))
                    }
                }
            }
        }
    }

    /**
     * Shows the 8 birth date digits as dd.MM.yyyy; the cursor offsets are mapped across the dots.
     */
    fun transformBirthdate(text: AnnotatedString): TransformedText {
        // "01022000" becomes "01.02.2000". A dot follows the second and fourth digits only when
        // another digit comes after it, so "010" shows as "01.0" and "01" has no trailing dot.
        val digits = text.text.take(BIRTH_DATE_LENGTH)
        val out = StringBuilder()
        digits.forEachIndexed { index, c ->
            out.append(c)
            if ((index == 1 || index == 3) && index < digits.length - 1) out.append('.')
        }
        val offsetMapping = object : OffsetMapping {
            // Offsets up to 2 stay put, 3 and 4 move one right past the first dot, and later ones
            // move two; offset 8 maps to 10. The result is capped at the shown length.
            override fun originalToTransformed(offset: Int): Int = when {
                offset <= 2 -> offset
                offset <= 4 -> offset + 1
                else -> offset + 2
            }.coerceAtMost(out.length)

            // The inverse mapping: shown offsets 3 to 5 lose one and later ones lose two, so 10
            // maps back to 8, kept within the digit count.
            override fun transformedToOriginal(offset: Int): Int = when {
                offset <= 2 -> offset
                offset <= 5 -> offset - 1
                else -> offset - 2
            }.coerceIn(0, digits.length)
        }
        return TransformedText(AnnotatedString(out.toString()), offsetMapping)
    }

    /**
     * Validates every field and, when all are valid, writes the profile under the given email.
     * Returns whether the profile was saved.
     */
    fun saveProfile(email: String?): Boolean {
        // Validating again here gives errors to fields the user never touched, which would
        // otherwise have none yet.
        updateFirstName(_uiStateFirstName.value.currentState)
        updateLastName(_uiStateLastName.value.currentState)
        updateGender(_uiStateGender.value.currentState)
        focusChangedBirthDate()
        val postCode = _uiStatePostCode.value.currentState
        _uiStatePostCode.value = SchemaUiState(postCode, postCodeErrors(postCode))

        // The location state is part of the check, so an unknown post code blocks saving.
        val states = listOf(
            _uiStateFirstName.value, _uiStateLastName.value, _uiStateGender.value,
            _uiStateBirthDate.value, _uiStatePostCode.value, _uiStateLocation.value
        )
        // A null email also stops the save: nothing is written and false is returned.
        if (email == null || states.any { it.currentStateErrors.isNotEmpty() }) return false

        // Validation guarantees 8 digits here, so the substrings are in range; "01022000" becomes
        // "01.02.2000".
        val birthDate = _uiStateBirthDate.value.currentState
        firebaseRepository.updateUserProfile(
            ProfileWithoutEmail(
                birthDate = "${birthDate.substring(0, 2)}.${birthDate.substring(2, 4)}.${birthDate.substring(4)}",
                firstName = _uiStateFirstName.value.currentState.trim(),
                gender = _uiStateGender.value.currentState,
                lastName = _uiStateLastName.value.currentState.trim(),
                postCode = postCode
            ),
            email
        )
        // true only means validation passed and updateUserProfile was called.
        return true
    }

    private fun requiredErrors(value: String): List<String> =
        if (value.isBlank()) listOf(REQUIRED) else emptyList()

    private fun postCodeErrors(value: String): List<String> = when {
        value.isBlank() -> listOf(REQUIRED)
        value.length != POST_CODE_LENGTH -> listOf(INVALID_POST_CODE)
        else -> emptyList()
    }

    /**
     * Checks run in order: empty, wrong length, not a real date, then in the future. Strict
     * parsing makes an impossible date such as "31022000" fail rather than roll over into the next
     * month.
     */
    private fun birthDateErrors(value: String): List<String> {
        if (value.isBlank()) return listOf(REQUIRED)
        if (value.length != BIRTH_DATE_LENGTH) return listOf(INVALID_BIRTH_DATE)
        val format = SimpleDateFormat("ddMMyyyy", Locale.ROOT).apply { isLenient = false }
        val date = try {
            format.parse(value)
        } catch (e: java.text.ParseException) {
            null
        } ?: return listOf(INVALID_BIRTH_DATE)
        // Compared with the current moment, so today's date passes and any later day fails.
        return if (date.after(java.util.Date())) listOf(INVALID_BIRTH_DATE) else emptyList()
    }

    /**
     * Field lengths used for digit filtering and validation, and the error texts placed in each
     * state's error list.
     */
    companion object {
        private const val BIRTH_DATE_LENGTH = 8
        private const val POST_CODE_LENGTH = 4
        private const val REQUIRED = "Feltet må fylles ut"
        private const val INVALID_BIRTH_DATE = "Ugyldig dato, bruk formatet dd.mm.åååå"
        private const val INVALID_POST_CODE = "Postnummeret må ha 4 siffer"
        private const val UNKNOWN_POST_CODE = "Fant ikke sted for postnummeret"
    }
}
