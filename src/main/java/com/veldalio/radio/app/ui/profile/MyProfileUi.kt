/*
 * Renders the signed-in user's profile screen. It reads the profile and location LiveData from
 * ConfirmUserStepsViewModel, and the header image flow and scroll-to-top flag from
 * MainAppViewModel. The screen shows an app bar, a name heading, labelled info rows and the
 * account action buttons. The click callbacks pass straight through to the buttons unchanged.
 * Scrolling to the top works as a handshake: the view model sets the flag to true, and this screen
 * scrolls and then sets it back to false.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.core.models.classes.Profile

@Composable
fun MyProfileScreen (
    title: String,
    themeColor: Color,
    confirmUserStepsViewModel: ConfirmUserStepsViewModel,
    mainAppViewModel: MainAppViewModel,
    onEditClick: () -> Unit,
    onPasswordEditClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onCancelAccount: () -> Unit,
    backButtonClick: () -> Unit
) {
    // Observed state stays null until the LiveData holds a value, which is why every reader below
    // falls back to an empty string.
    val profile by confirmUserStepsViewModel.profile.observeAsState()
    val location by confirmUserStepsViewModel.location.observeAsState()
    val scrollState = rememberScrollState()
    val scrollToTop by mainAppViewModel.scrollToTop.observeAsState()
    // Starts as null before the flow's first emission, so the app bar gets a null image path on
    // the first frames.
    val headerImage = mainAppViewModel.headerImage.collectAsState(null).value

    // The effect restarts only when scrollToTop changes value. Resetting it to false after
    // scrolling is what lets a later true trigger another scroll. A null or false value does
    // nothing.
    LaunchedEffect(scrollToTop) {
        if (scrollToTop == true) {
            // animateScrollTo suspends until the animation ends, so the flag is cleared only after
            // the scroll has run.
            scrollState.animateScrollTo(0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = title,
                backgroundImagePath = headerImage,
                backButtonClick = { backButtonClick() }
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .verticalScroll(scrollState)
            ) {
                // When the profile or a name is missing, the heading is built from empty strings,
                // so with both names absent it shows a single space.
                val firstName = profile?.firstName ?: ""
                val lastName = profile?.lastName ?: ""
                MyProfileTop(firstName, lastName)
                // The location is passed separately because it comes from its own LiveData, not
                // from the Profile object.
                MyProfileInfo(profile, location)
                MyProfileButtonColumn(
                    onEditClick,
                    onPasswordEditClick,
                    onLogoutClick,
                    onCancelAccount
                )
            }
        }
    )
}

@Composable
fun MyProfileTop(firstName: String, lastName: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 20.dp, end = 10.dp, bottom = 10.dp)
    ) {
        Text(
            text = "$firstName $lastName",
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.h5
        )
    }
}

@Composable
fun MyProfileInfo(
    profile: Profile?,
    location: String?
) {
    // Five rows in a fixed order, each showing a label and the matching field. A null profile or
    // field still shows the label, with an empty value.
    Column (
        modifier = Modifier.padding(start = 10.dp)
    ){
        MyProfileInfoRow(
            type = "Fødselsdato",
            value = profile?.birthDate ?: "")
        MyProfileInfoRow(
            type = "Kjønn",
            value = profile?.gender ?: "")
        MyProfileInfoRow(
            type = "Postnummer",
            value = profile?.postCode ?: "")
        MyProfileInfoRow(
            type = "Sted",
            value = location ?: "")
        MyProfileInfoRow(
            type = "E-postadresse",
            value = profile?.email ?: "")
    }
}

@Composable
fun MyProfileInfoRow(
    type: String,
    value: String
) {
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp, bottom = 5.dp)
    ){
        // The label is gray, followed by a colon and a trailing space. The value Text fills the
        // rest of the row in bold.
        Text(
            text = "$type: ",
            color = Color.Gray,
            style = MaterialTheme.typography.body1
        )
        Text(
            text = value,
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.body1
        )
    }
}

@Composable
fun MyProfileButtonColumn(
    onEditClick: () -> Unit,
    onPasswordEditClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onCancelAccount: () -> Unit
) {
    // The three primary actions share the same black colors and vertical padding. Each onClick
    // only forwards to the caller's callback.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 5.dp)
    ) {
        Button(
            onClick = { onEditClick() },
            modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Black)
        ) { Text("Rediger profil") }

        Button(
            onClick = { onPasswordEditClick() },
            modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Black)
        ) { Text("Endre passord") }

        Button(
            onClick = { onLogoutClick() },
            modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Black)
        ) { Text("Logg ut") }
    }

    // This sits outside the inner Column, so it is laid out by the caller's Column in
    // MyProfileScreen. It therefore appears below the three buttons without the inner Column's
    // start padding.
    TextButton(
        onClick = { onCancelAccount() },
        modifier = Modifier.padding(bottom = 10.dp),
    ) {
        Text(
            "Avslutt konto",
            textDecoration = TextDecoration.Underline
        )
    }
}
