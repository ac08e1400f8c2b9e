/*
 * Builds a Compose screen for editing the user's profile: a Scaffold whose top bar shows the
 * header image from EditProfileViewModel, over a scrolling column of form fields. Profile data
 * comes from EditProfileViewModel's profile flow. It supplies each field's starting text and is
 * also copied once into SchemasValidationViewModel through its update calls. The fields receive
 * that schema view model, and the save button passes the profile email to its saveProfile. The
 * normalEditForm flag chooses between a back-button bar with a save button and a plain bar with an
 * introductory text and no save button.
 */
package com.veldalio.radio.app.ui.profile.schemas

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import org.koin.compose.viewmodel.koinViewModel
import com.veldalio.radio.app.main.profile.edit.EditProfileViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.core.sealed.Success
import com.veldalio.radio.core.sealed.engagement.player.Unknown

@Composable
fun EditProfileScreen(
    title: String,
    themeColor: Color,
    normalEditForm: Boolean = true,
    schemaViewModel: SchemasValidationViewModel,
    onBack: () -> Unit
) {
    // koinViewModel resolves the instance from Koin for the current ViewModelStoreOwner, so
    // recompositions reuse the same view model rather than creating a new one.
    val editViewModel = koinViewModel<EditProfileViewModel>()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // Unknown is the starting value until the flow emits; while the value is anything but Success,
    // the column shows only the top spacing or intro text and no fields.
    val profile = editViewModel.profile.collectAsState(Unknown).value
    // The no-argument collectAsState reads the flow's current value directly, so the header image
    // can appear before the profile has loaded.
    val headerImageUrl = editViewModel.headerImage.collectAsState().value

    Scaffold(
        topBar = {
            if (normalEditForm)
                AppBarWithBackButton(
                    backgroundColor = themeColor,
                    title = title,
                    backgroundImagePath = headerImageUrl
                ) { onBack() }
            else
                AppBar(
                    title = title,
                    backgroundImagePath = headerImageUrl,
                    backgroundColor = themeColor
                )
        },
        content = {
            val state = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp)
                    .verticalScroll(state),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // In the non-normal variant, the explanatory text sits between two 5 dp spacers in
                // place of the single 20 dp top gap.
                if (!normalEditForm) {
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = "Vi trenger bare noen få opplysninger om deg før du kan bruke appen."
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                } else
                    Spacer(modifier = Modifier.height(20.dp))

                if (profile is Success) {
                    // Keyed on Unit, this seeds the schema view model once each time the Success
                    // branch enters composition; later profile emissions while it stays shown do
                    // not reseed it. Null fields become empty strings. Dots are stripped from the
                    // birth date, so "01.02.1990" becomes "01021990", the same form passed to
                    // BirthDateTextField below.
                    LaunchedEffect(Unit) {
                        schemaViewModel.updateBirthDate(profile.profile?.birthDate?.replace(".", "") ?: "")
                        schemaViewModel.updateGender(profile.profile?.gender ?: "")
                        schemaViewModel.updateFirstName(profile.profile?.firstName ?: "")
                        schemaViewModel.updateLastName(profile.profile?.lastName ?: "")
                        schemaViewModel.updatePostCode(profile.profile?.postCode ?: "")
                    }
                    // The text argument is taken from the loaded profile on every recomposition,
                    // while edits go through schemaViewModel.
                    FirstNameTextField(
                        text = profile.profile?.firstName ?: "",
                        color = themeColor,
                        schemaViewModel = schemaViewModel
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    LastNameTextField(
                        text = profile.profile?.lastName ?: "",
                        color = themeColor,
                        schemaViewModel = schemaViewModel
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // Gender and birth date are linked to each other's facing edges with 10 dp
                    // margins and use fillToConstraints, so they split the row width between them.
                    // Linking both top and bottom to the parent centres each field vertically in
                    // the row.
                    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                        val (genderRef, birthdateRef) = createRefs()

                        GenderDropDownField(
                            modifier = Modifier
                                .constrainAs(genderRef) {
                                    start.linkTo(parent.start)
                                    end.linkTo(birthdateRef.start, margin = 10.dp)
                                    bottom.linkTo(parent.bottom)
                                    top.linkTo(parent.top)
                                    width = Dimension.fillToConstraints
                                },
                            text = profile.profile?.gender ?: "",
                            color = themeColor,
                            schemaViewModel = schemaViewModel
                        )
                        BirthDateTextField(
                            modifier = Modifier
                                .constrainAs(birthdateRef) {
                                    start.linkTo(genderRef.end, margin = 10.dp)
                                    end.linkTo(parent.end)
                                    bottom.linkTo(parent.bottom)
                                    top.linkTo(parent.top)
                                    width = Dimension.fillToConstraints
                                },
                            text = profile.profile?.birthDate?.replace(".", "") ?: "",
                            color = themeColor,
                            schemaViewModel = schemaViewModel
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // Unlike the other fields, this one receives no text from the profile; its
                    // only input is schemaViewModel, which was given the post code in the effect
                    // above.
                    PostCodeAndLocationTextField(
                        themeColor = themeColor,
                        schemaViewModel = schemaViewModel
                    )
                    Spacer(modifier = Modifier.height(20.dp))

                    // Only the normal edit form gets a save button.
                    if (normalEditForm)
                        // On click, the profile email (null if the profile has none) goes to
                        // saveProfile. Focus is then cleared so the editing field loses focus. The
                        // toast is shown straight after the call, because this code does not check
                        // any result from saveProfile.
                        Button(
                            onClick = {
                                schemaViewModel.saveProfile(profile.profile?.email)
                                focusManager.clearFocus()
                                try {
                                    Toast.makeText(context, "Profilen er lagret", Toast.LENGTH_SHORT).show()
                                } catch (e: Exception) { }
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = themeColor,
                                contentColor = Color.White
                            )
                        ) {
                            Text("Lagre endringer", Modifier.padding(horizontal = 5.dp, vertical = 2.dp))
                        }
                }
            }
        }
    )
}

@Composable
fun RegisterScreen(
    themeColor: Color,
    schemaViewModel: SchemasValidationViewModel,
    policyUrl: String,
    title: String?,
    headerImageUrl: String?,
    onCreateAccount: () -> Unit,
    onBack: () -> Unit
) {

}
