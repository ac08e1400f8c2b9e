/*
 * Registers the profile destination in a navigation graph and connects its screen to three view
 * models and to the nav controller. Each view model is resolved against the back stack entry of
 * the graph two levels above this destination, so it lives as long as that entry rather than this
 * one; when no such route exists, the default owner is used. Observed LiveData values feed the
 * screen, and a lifecycle observer queues the ad preference and channel tasks each time the screen
 * starts. Click callbacks either push profile sub-routes with launchSingleTop or clear podcast
 * data.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileAdScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileDeveloperPlayerDetails
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileLicensesScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileMyScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileNotificationScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileSoundQuality
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileUrls
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.ProfilePreferenceViewModel
import com.veldalio.radio.app.ui.profile.ProfileScreen
import com.veldalio.radio.app.ui.profile.composeEmail
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.sealed.UserSignedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The two click lambdas are not called here; they are handed unchanged to ProfileScreen, as are
 * themeColor and paddingValues (the latter through the wrapping Column).
 */
fun NavGraphBuilder.profileScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
    oTPublishersHeadlessSDKClick: () -> Unit,
    featuresPopupClick: () -> Unit,
) {
    // Inside the content lambda, it is the NavBackStackEntry for this destination, and the view
    // model lookups below read its parent chain.
    composable(
        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route
    ) {
        // View models are scoped to the back stack entry of the graph two levels up, when there is one
        val confirmUserStepsViewModel: ConfirmUserStepsViewModel =
            it.destination.parent?.parent?.route?.let { route ->
                koinViewModel<ConfirmUserStepsViewModel>(
                    viewModelStoreOwner = remember(it) { appState.getNavController.getBackStackEntry(route) }
                )
            } ?: koinViewModel<ConfirmUserStepsViewModel>()
        // remember(it) is keyed on the entry, so getBackStackEntry runs once per entry instead of
        // on every recomposition; Navigation throws if the route is not on the back stack, so the
        // parent graph entry must still be present.
        val profilePreferenceViewModel: ProfilePreferenceViewModel =
            it.destination.parent?.parent?.route?.let { route ->
                koinViewModel<ProfilePreferenceViewModel>(
                    viewModelStoreOwner = remember(it) { appState.getNavController.getBackStackEntry(route) }
                )
            } ?: koinViewModel<ProfilePreferenceViewModel>()
        // This view model supplies the signed-in user, the task queue, the podcast manager and the
        // repository used by the callbacks below.
        val mainAppViewModel: MainAppViewModel =
            it.destination.parent?.parent?.route?.let { route ->
                koinViewModel<MainAppViewModel>(
                    viewModelStoreOwner = remember(it) { appState.getNavController.getBackStackEntry(route) }
                )
            } ?: koinViewModel<MainAppViewModel>()
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // observeAsState yields null until the LiveData has a value, so currentUser, profile and
        // settings can all be null on the first composition.
        val currentUser = mainAppViewModel.currentUser.observeAsState().value
        val profile = confirmUserStepsViewModel.profile.observeAsState().value
        val settings = confirmUserStepsViewModel.appRepository.settings.observeAsState().value

        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner, the effect removes the observer and adds a fresh one if the
        // owner changes; onDispose also detaches it when the screen leaves composition.
        DisposableEffect(lifecycleOwner) {
            val lifecycleEventsObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    // Adding an observer to a lifecycle that is already started replays ON_START,
                    // so the tasks are queued on first display as well as on each later return to
                    // the started state.
                    Lifecycle.Event.ON_START -> {
                        run {
                            // Ad preference is queued before channels; any priority between them
                            // is decided by queueTask.
                            mainAppViewModel.queueTask(PrioritizedTaskType.AD_PREFERENCE)
                            mainAppViewModel.queueTask(PrioritizedTaskType.CHANNELS)
                        }
                    }
                    else -> {}
                }
            }

            lifecycleOwner.lifecycle.addObserver(lifecycleEventsObserver)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleEventsObserver)
            }
        }

        // This call sits in the composable body rather than in an effect, so it runs again on
        // every recomposition of this destination.
        confirmUserStepsViewModel.setVisited("profileScreen")
        Column(
            modifier = Modifier
                .padding(paddingValues = paddingValues)
        ) {
            // The view models are passed directly, so ProfileScreen can read and change their
            // state itself.
            ProfileScreen(
                themeColor = themeColor,
                profile = profile,
                profilePreference = profilePreferenceViewModel,
                mainAppViewModel = mainAppViewModel,
                oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
                onEmailClick = {
                    if (currentUser is UserSignedIn) {
                        // Only a UserSignedIn value opens the email composer; a null or any other
                        // user state makes the tap do nothing.
                        context.composeEmail(currentUser)
                    }
                },
                onPolicyClick = {
                    appState.getNavController.navigate(
                        route = ProfileUrls.getRouteFormatted(
                            settings?.urls?.policy?.url ?: "",
                            settings?.urls?.policy?.title ?: "",
                        )
                    ) {
                        // While settings is null or has no policy entry, the route is built from
                        // two empty strings: getRouteFormatted("", "") is still called and
                        // navigation still happens.
                        launchSingleTop = true
                    }
                },
                onSupportClick = {
                    appState.getNavController.navigate(
                        route = ProfileUrls.getRouteFormatted(
                            settings?.urls?.support?.url ?: "",
                            settings?.urls?.support?.title ?: "",
                        )
                    ) {
                        // Same fallback as the policy link: missing support data gives an empty
                        // url and title in the route.
                        launchSingleTop = true
                    }
                },
                onMyProfileClick = {
                    appState.getNavController.navigate(
                        route = ProfileMyScreen.route,
                    ) {
                        // launchSingleTop keeps repeated taps from stacking a second copy of a
                        // destination that is already on top of the back stack.
                        launchSingleTop = true
                    }
                },
                onNotificationsClick = {
                    appState.getNavController.navigate(
                        route = ProfileNotificationScreen.route,
                    ) {
                        // Plain route with no arguments, like the profile, ads and licenses
                        // entries.
                        launchSingleTop = true
                    }
                },
                onAdsClick = {
                    appState.getNavController.navigate(
                        route = ProfileAdScreen.route,
                    ) {
                        // The ads screen is pushed on top of this one, so going back returns here
                        // and ON_START queues the ad preference task again.
                        launchSingleTop = true
                    }
                },
                onLicensesClick = {
                    appState.getNavController.navigate(
                        route = ProfileLicensesScreen.route,
                    ) {
                        // Same single-top navigation as the other fixed routes.
                        launchSingleTop = true
                    }
                },
                onSoundQualityClick = { key, title ->
                    appState.getNavController.navigate(
                        route = ProfileSoundQuality.getRouteFormatted(
                            key,
                            title,
                        )
                    ) {
                        // key and title come from ProfileScreen's callback and are formatted into
                        // the route unchanged.
                        launchSingleTop = true
                    }
                },
                featuresPopupClick = featuresPopupClick,
                onDeveloperPlayerDetailsClick = {
                    appState.getNavController.navigate(
                        route = ProfileDeveloperPlayerDetails.route,
                    ) {
                        // Reached only through ProfileScreen's developer callback; whether that
                        // entry is shown is decided there.
                        launchSingleTop = true
                    }
                },
                onClearPodcastFilesClick = {
                    mainAppViewModel.podcastManager.clearAllPodcastFiles()
                    mainAppViewModel.viewModelScope.launch(context = Dispatchers.IO) {
                        // Files are cleared first on the calling thread, then the episode rows are
                        // removed on IO. The scope belongs to the view model, which outlives this
                        // screen, so leaving the screen does not cancel the removal.
                        mainAppViewModel.appRepository.removeAllEpisodes()
                    }
                }
            )
        }
    }
}
