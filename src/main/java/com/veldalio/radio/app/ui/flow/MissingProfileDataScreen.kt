package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.schemas.EditProfileScreen
import com.veldalio.radio.app.ui.profile.schemas.SchemasValidationViewModel
import com.veldalio.radio.core.sealed.Success
import org.koin.compose.viewmodel.koinViewModel

/**
 * Profile step of the start-up flow, shown when the signed-in user's profile lacks data: the
 * profile form without its own save button. The button below saves the form and, once it is saved,
 * moves on to the next step ("parent" ends the flow through onDone).
 */
@Composable
fun MissingProfileDataScreen(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    nextScreen: String?,
    appState: MultiNavigationAppState,
    onDone: () -> Unit
) {
    val schemaViewModel: SchemasValidationViewModel = koinViewModel()
    val profile = mainAppViewModel.profile.collectAsState().value

    Scaffold(
        bottomBar = {
            ButtonBar(
                buttonText = if (nextScreen == NestedScreenItem.Root.RootSplashLogin.Flow.Loading.route) "FERDIG" else "FORTSETT",
                buttonColor = themeColor,
                nextClickAction = {
                    // A refused form stays, its fields showing their errors.
                    if (!schemaViewModel.saveProfile((profile as? Success)?.profile?.email)) return@ButtonBar
                    if (nextScreen == "parent") {
                        onDone()
                    } else {
                        nextScreen?.let {
                            appState.getNavController.navigate(it) {
                                launchSingleTop = true
                            }
                        }
                    }
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            EditProfileScreen(
                title = "Min profil",
                themeColor = themeColor,
                normalEditForm = false,
                schemaViewModel = schemaViewModel,
                onBack = {}
            )
        }
    }
}
