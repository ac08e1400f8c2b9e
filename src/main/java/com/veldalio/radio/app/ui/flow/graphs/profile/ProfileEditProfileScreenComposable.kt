/*
 * Registers the edit-profile destination and renders its screen in a padded column. Unlike the
 * password route, the schema view model comes from the default owner, so it is tied to this
 * destination's own back stack entry and is cleared once that entry is popped. The back callback
 * pops to the profile screen.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.schemas.EditProfileScreen
import com.veldalio.radio.app.ui.profile.schemas.SchemasValidationViewModel
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.profileEditProfileScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEditProfileScreen.route) {
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val schemasValidationViewModel: SchemasValidationViewModel = koinViewModel()
            // Stays the same lambda for a given appState; inclusive = false leaves the profile
            // screen on top, and saveState = false drops the state of the popped edit screen.
            val popToProfile: () -> Unit = remember(appState) {
                {
                    // Returns false and pops nothing when the profile route is absent from the
                    // back stack.
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileMyScreen.route,
                        inclusive = false,
                        saveState = false
                    )
                }
            }

            EditProfileScreen(
                title = "Endre profil",
                themeColor = themeColor,
                schemaViewModel = schemasValidationViewModel,
                onBack = popToProfile
            )
        }
    }
}
