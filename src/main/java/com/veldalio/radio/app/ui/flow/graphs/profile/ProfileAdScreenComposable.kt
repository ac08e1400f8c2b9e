/*
 * Registers the profile screen for announcement interests as a navigation destination and builds
 * its screen. When the destination is shown, it takes two view models through the nav controller
 * and reads the ad categories and the header image from them. It then marks the screen as visited.
 * It draws a top bar whose back action may save the pending interest selection before returning to
 * the profile screen, with the interest picker as the body.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.flow.navigation.parentSharedViewModel
import com.veldalio.radio.app.ui.interest.InterestView
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

/**
 * The caller supplies the theme colour and the outer padding, which pass straight into the layout.
 */
fun NavGraphBuilder.profileAdScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileAdScreen.route
    ) {
        // `it` is this destination's back stack entry, and `parentSharedViewModel` resolves each
        // view model from it together with the nav controller.
        val confirmUserStepsViewModel: ConfirmUserStepsViewModel = it.parentSharedViewModel(
            appState.getNavController
        )
        val mainAppViewModel: MainAppViewModel = it.parentSharedViewModel(appState.getNavController)
        // `observeAsState` without an initial value yields null until the LiveData has a value, so
        // `InterestView` must accept null categories.
        val adCategoriesFromServer =
            confirmUserStepsViewModel.adCategoriesFromServer.observeAsState().value
        // Because `collectAsState` is called without an initial value, `headerImage` is a
        // StateFlow, and its current value is read on every recomposition.
        val headerImageUri = mainAppViewModel.headerImage.collectAsState().value

        // This call sits directly in composition, so it runs again each time this block
        // recomposes.
        confirmUserStepsViewModel.setVisited("adScreen")

        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Scaffold(
                topBar = {
                    AppBarWithBackButton(
                        backgroundColor = themeColor,
                        title = StringProvider.get(StringProviderKey.ANNOUNCEMENT_PREFERENCE_TITLE),
                        backgroundImagePath = headerImageUri,
                        backButtonClick = remember(
                            confirmUserStepsViewModel,
                            appState
                        ) {
                            {
                                // Store the pending interest selection before leaving the screen
                                if (confirmUserStepsViewModel.pendingInterest.value != null &&
                                    !confirmUserStepsViewModel.adCategoriesFromServer.value.isNullOrEmpty()
                                ) {
                                    // The write happens only when there is a pending interest and
                                    // the categories LiveData currently holds at least one entry.
                                    // It checks live values at click time rather than the composed
                                    // snapshot.
                                    confirmUserStepsViewModel.firebaseRepository.writeInterest(
                                        status = confirmUserStepsViewModel.pendingInterest.value!!
                                    )
                                }
                                // With `inclusive = false`, every entry above the profile screen
                                // is popped and the profile screen stays on top. This runs whether
                                // or not the write above happened.
                                appState.getNavController.popBackStack(
                                    NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,
                                    inclusive = false
                                )
                            }
                        }
                    )
                }
            ) {
                // Zero padding here leaves the outer column's padding as the only inset.
                InterestView(
                    themeColor,
                    adCategoriesFromServer,
                    confirmUserStepsViewModel,
                    padding = PaddingValues(0.dp),
                    mainAppViewModel = mainAppViewModel,
                )
            }
        }
    }
}
