/*
 * Builds the app's root navigation screen and routes incoming intents to destinations.
 * AuthenticationFlowNavigationSetUp collects settings, images, login state and the settings
 * download status from MainAppViewModel. It shows a loading, retrying or error screen until login
 * state is known and settings report SUCCESS. After that it hosts the splash/login and main-app
 * graphs inside a bottom sheet layout. LaunchedEffectNavigateOnIntent then hands push extras to
 * navigate, which opens episodes, a web view or the news sheet. All navigation goes through the
 * root controller in the shared localNavigationState, which the setup composable assigns before
 * anything reads it.
 */
package com.veldalio.radio.app.ui.flow

import android.content.Intent
import android.graphics.Color.parseColor
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.dialog.WhatsNewPopup
import com.veldalio.radio.app.ui.flow.graphs.root_main.rootMainAppComposable
import com.veldalio.radio.app.ui.flow.graphs.root_splash.rootSplashLoginComposable
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationStates
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import com.veldalio.radio.app.ui.flow.navigation.rememberMultiNavigationAppState
import com.veldalio.radio.app.ui.main.BottomSheet
import com.veldalio.radio.app.ui.main.NewsViewComponent
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.state.NetworkState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import timber.log.Timber

/**
 * Navigates the root controller to the given podcast's episodes route; the options block it passes
 * itself issues a navigation to the podcast tab, configured by the rules below.
 */
internal fun navigateToEpisode(
    navState: MultiNavigationStates,
    podcast: Podcast
) {
    navState.rootNavigation.getNavController.navigate(
        NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(
            podcast
        ),
    ) {
        navState.rootNavigation.getNavController.navigate(
            NestedScreenItem.Root.RootMainApp.Content.Podcast.route
        ) {
            // popUpTo is applied only when the graph has a start destination route; it pops back
            // to home, keeps home itself (inclusive false) and saves the state of the popped
            // screens.
            if (navState.rootNavigation.getNavController.graph.startDestinationRoute != null)
                popUpTo(NestedScreenItem.Root.RootMainApp.Content.Home.route) {
                    saveState = true
                    inclusive = false
                }
            // launchSingleTop keeps a second copy of the podcast route off the stack when it is
            // already on top, and restoreState brings back state saved earlier by a popUpTo with
            // saveState.
            launchSingleTop = true
            restoreState = true
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AuthenticationFlowNavigationSetUp(
    fragmentManager: FragmentManager,
    intent: Intent?,
    oTPublishersHeadlessSDKClick: () -> Unit,
    oTPublishersShowBannerClick: () -> Unit
) {
    // Reassigned on every recomposition; everything below, including the effects called at the
    // end, reaches the root controller through this shared value, so it must be set first.
    localNavigationState =
        MultiNavigationStates(rememberMultiNavigationAppState(NestedScreenItem.Root.route))

    // Keyed on Unit, so the logging listener is added once when this composable enters composition
    // and removed when it leaves; removal reads localNavigationState again at dispose time, so it
    // must still hold the same controller.
    DisposableEffect(Unit) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            Timber.i("destinationChange: $destination")
        }
        localNavigationState.rootNavigation.getNavController.addOnDestinationChangedListener(listener)
        onDispose {
            localNavigationState.rootNavigation.getNavController.removeOnDestinationChangedListener(
                listener
            )
        }
    }


    val mainViewModel: MainAppViewModel = koinViewModel()
    val mediaRouterViewModel: MediaRouterViewModel = koinViewModel()
    val playerDataViewModel: PlayerDataViewModel = koinViewModel()
    val settings: Settings? by mainViewModel.settings.collectAsState()
    val splashBackground = mainViewModel.splashScreen.collectAsState().value
    val headerImageBackground = mainViewModel.headerImage.collectAsState().value
    val neutralLightBackgroundImage = mainViewModel.neutralLightBackgroundImage.collectAsState().value

    val themeColor = settings?.themeColor
    // A null or not-yet-observed value becomes an empty map, so the splash graph always receives a
    // map.
    val pathsForUser: java.util.LinkedHashMap<String, String> =
        mainViewModel.pathsForUser.observeAsState().value ?: linkedMapOf()
    Timber.i("PathsLEtsEEE: $pathsForUser")

    // Created once here and shared by the news sheet, the main graph and the intent effect, so all
    // of them open or hide the same sheet.
    val modalSheetState =
        rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    // A null theme color and a string that parseColor rejects (it throws on a bad format) both
    // fall back to the same fixed hex color; e.g. "#12ab34" parses, "blue-ish" falls back.
    val brandColor =
        if (themeColor != null) {
            try {
                Color(parseColor(themeColor))
            } catch (e: Exception) {
                Color(parseColor("#c6168d"))
            }
        } else {
            Color(parseColor("#c6168d"))
        }


    val newsMessage = mainViewModel.newsMessage.observeAsState().value
    val showNewFeatures by mainViewModel.showNewFeatures.observeAsState()
    // Walks up from the current destination through its parent graphs and keeps the first route
    // that is the content graph, the web view or the splash/login graph; e.g. a screen nested in
    // the content graph yields the content route. It is null before any back stack entry exists.
    val mainAppRoute: String? =
        localNavigationState.rootNavigation.getNavController.currentBackStackEntryAsState().value
            ?.destination
            ?.hierarchy?.firstOrNull { navDestination ->
                navDestination.route == NestedScreenItem.Root.RootMainApp.Content.route ||
                        navDestination.route == NestedScreenItem.Root.RootMainApp.WebView.route ||
                        navDestination.route == NestedScreenItem.Root.RootSplashLogin.route
            }?.route

    // Null means login state is not known yet, which keeps the loading gate below closed.
    val loggedInSession: Boolean? = mainViewModel.firstStartDestinationLoggedIn.observeAsState().value

    // Starts as AVAILABLE until the repository emits its first value.
    val networkState by mainViewModel.networkStateRepository.observeNetworkConnectivity()
        .collectAsState(initial = NetworkState.AVAILABLE)
    // Null until the download status flow emits; the gate treats that as still loading.
    val statusSettings by mainViewModel.appRepository.getStatusDownloadWork(PrioritizedTaskType.SETTINGS)
        .collectAsState(initial = null)


    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The graphs are shown only when login state is known and the settings download reports
        // SUCCESS; FAILED shows an error with a reload button, RETRYING shows a message with a
        // spinner, and any other status, including null, shows a bare spinner.
        if (loggedInSession == null || statusSettings?.status != "SUCCESS") {
            if (statusSettings?.status == "FAILED") {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Det har skjedd en feil prøv igjen!")
                    Spacer(modifier = Modifier.height(10.dp))
                    // Restarts the prioritized download; this screen changes only when
                    // statusSettings emits a new status.
                    Button(
                        onClick = { mainViewModel.prioritizedDownloadController.start() },
                        colors = ButtonDefaults.buttonColors(backgroundColor = brandColor)
                    ) {
                        Text("Reload Settings")
                    }
                }
            } else if (statusSettings?.status == "RETRYING") {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Vennligst vent vi prøver å koble til på nytt...")
                    Spacer(modifier = Modifier.height(10.dp))
                    CircularProgressIndicator(color = brandColor)
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = brandColor)
                }
            }
        } else {
            // The sheet shows the current news message and stays hidden until a newsbreak payload
            // makes navigate or getStartDestination call open() on modalSheetState.
            ModalBottomSheetLayout(
                modifier = Modifier.fillMaxSize(),
                sheetContent = {
                    NewsViewComponent(
                        title = newsMessage?.title,
                        body = newsMessage?.description
                    )
                },
                sheetState = modalSheetState,
                sheetShape = RoundedCornerShape(10.dp),
            ) {
                BottomSheet(
                    appState = localNavigationState.rootNavigation,
                    hideBottomBar = if (mainAppRoute == NestedScreenItem.Root.RootMainApp.Content.route) {
                        false
                    } else {
                        true
                    },
                    viewModel = mainViewModel,
                    viewModelData = playerDataViewModel,
                    mediaRouterViewModel = mediaRouterViewModel,
                    fragmentManager = fragmentManager
                ) { paddingValues ->
                    // The start destination must be a direct child of this graph: the main app
                    // graph, which opens its content graph from its entry destination.
                    NavHost(
                        navController = localNavigationState.rootNavigation.getNavController,
                        startDestination = if (loggedInSession == true) NestedScreenItem.Root.RootMainApp.route else NestedScreenItem.Root.RootSplashLogin.route,
                        modifier = Modifier.fillMaxSize(),
                        enterTransition = {
                            fadeIn()
                        },
                        exitTransition = {
                            fadeOut()
                        },
                        popEnterTransition = {
                            fadeIn()
                        },
                        popExitTransition = {
                            fadeOut()
                        }
                    ) {
                        // Nav graphs are added for every intent, including VIEW intents.
                        run {
                            // Both graphs are registered in either branch and only their order
                            // differs: splash/login comes first when logged out, main app first
                            // when logged in; null cannot reach here because of the gate above.
                            if (loggedInSession == false) {
                                rootSplashLoginComposable(
                                    themeColor = brandColor,
                                    mainAppViewModel = mainViewModel,
                                    splashScreenUrl = splashBackground,
                                    headerImageUrl = headerImageBackground,
                                    neutralImageUrl = neutralLightBackgroundImage,
                                    userLoggedIn = loggedInSession,
                                    paths = pathsForUser,
                                    onChosenRadioChannel = {},
                                    oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick
                                )
                                // The main graph receives the banner consent callback, while the
                                // splash graph receives the headless one.
                                rootMainAppComposable(
                                    themeColor = brandColor,
                                    paddingValues = paddingValues,
                                    mainAppViewModel = mainViewModel,
                                    intent = intent,
                                    modalSheetState = modalSheetState,
                                    oTPublishersHeadlessSDKClick = oTPublishersShowBannerClick,
                                    featuresPopupClick = { mainViewModel.showNewFeatures() }
                                )
                            } else {
                                rootMainAppComposable(
                                    themeColor = brandColor,
                                    paddingValues = paddingValues,
                                    mainAppViewModel = mainViewModel,
                                    intent = intent,
                                    modalSheetState = modalSheetState,
                                    oTPublishersHeadlessSDKClick = oTPublishersShowBannerClick,
                                    featuresPopupClick = { mainViewModel.showNewFeatures() }
                                )
                                rootSplashLoginComposable(
                                    themeColor = brandColor,
                                    mainAppViewModel = mainViewModel,
                                    splashScreenUrl = splashBackground,
                                    headerImageUrl = headerImageBackground,
                                    neutralImageUrl = neutralLightBackgroundImage,
                                    userLoggedIn = loggedInSession,
                                    paths = pathsForUser,
                                    onChosenRadioChannel = {},
                                    oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick
                                )
                            }

                        }
                    }
                }
            }

            // Shown only while showNewFeatures is true, with null counted as hidden; dismissing
            // calls closeNewFeatures.
            WhatsNewPopup(showNewFeatures ?: false) {
                mainViewModel.closeNewFeatures()
            }
        }
    }
    // The audiences effect sits outside the Column, so it runs even while the loading or error
    // screen is shown; the intent effect waits until the NavHost is shown.
    LaunchedEffectUpdatingAudiences(viewModel = mainViewModel)

    // Uses the same condition as the gate inside the Column, so intent routing starts only once
    // the NavHost and its graphs exist.
    if (loggedInSession != null && statusSettings?.status == "SUCCESS") {
        LaunchedEffectNavigateOnIntent(intent, mainViewModel, localNavigationState, modalSheetState)
    }
}

/**
 * Asks the view model to load a podcast by id and, in its callback, navigates to that podcast's
 * episodes route. The navigation runs on a new MainScope coroutine, which uses the main dispatcher
 * that NavController calls need. launchSingleTop stops the same episodes route from stacking when
 * it is already on top. Exceptions thrown while starting the load are logged and not rethrown.
 */
fun loadEpisodeById(
    podId: String,
    navState: MultiNavigationStates,
    viewModel: MainAppViewModel
) {
    try {
        viewModel.loadPodcastById(podId) { podcast ->
            MainScope().launch {
                val destination =
                    NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(podcast)
                navState.rootNavigation.getNavController.navigate(destination) {
                    launchSingleTop = true
                }
            }
        }
    } catch (e: Exception) {
        Timber.i("MainAppFragment ${e.stackTraceToString()}")
    }
}

@Composable
fun LaunchedEffectOpenFeatureView(
    settings: Settings?,
    viewModel: MainAppViewModel
) {
    LaunchedEffect(settings) {
        if (settings == null) return@LaunchedEffect

        val showView = settings.newFeatures?.showView
        val versions = settings.newFeatures?.targetAppVersions
        if (showView != true) return@LaunchedEffect
        val theLatestVersionFeatures = viewModel.appKeyValueRepository.getTheLatestFeaturesShown()
        if (versions?.contains("7.0.5.21") == true && theLatestVersionFeatures != "7.0.5.21" && versions.contains(
                theLatestVersionFeatures
            ) == false
        ) {
            // Records the version before showing the popup, so a later settings change finds it
            // recorded and does not show the popup again.
            viewModel.appKeyValueRepository.seenTheNewFeatures("7.0.5.21")
            viewModel.showNewFeatures()
        }
    }
}

/**
 * Re-parses the audiences in the event repository whenever the observed list changes; null,
 * meaning not loaded yet, is skipped.
 */
@Composable
fun LaunchedEffectUpdatingAudiences(viewModel: MainAppViewModel) {
    val audiences: List<String>? = viewModel.audiences.observeAsState().value
    LaunchedEffect(audiences) {
        if (audiences != null) {
            viewModel.eventRepository.parseAudiences(audiences)
        }
    }
}

@Composable
fun LaunchedEffectNavigateOnIntent(
    intent: Intent?,
    viewModel: MainAppViewModel,
    navState: MultiNavigationStates,
    modalSheetState: ModalBottomSheetState
) {
    // Keyed on the intent object, so a new intent reruns the routing; a plain launcher start (MAIN
    // action with the LAUNCHER category) returns early and also skips the carousel reload.
    LaunchedEffect(intent) {
        if (intent?.action == "android.intent.action.MAIN"
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        ) {
            return@LaunchedEffect
        }
        // A missing intent or extra gives null; navigate picks the route from type, url and id.
        val url = intent?.getStringExtra("px-url")
        val type = intent?.getStringExtra("px-type")
        val id = intent?.getStringExtra("px-id")
        val title = intent?.getStringExtra("title")
        val message = intent?.getStringExtra("message")
        val channelId = intent?.getStringExtra("px-channelid")
        if (intent != null) {
            Timber.i("URLEXTRAS: ${intent.extras}")
        }
        navigate(id, type, url, title, message, viewModel, navState, modalSheetState)
        val reloadCarouselItem = intent?.getStringExtra("HomeContentContainerReloadCarousel")
        // An explicit reload extra wins. Otherwise a channel push reloads "radio-" plus its
        // channel id, e.g. type "channel" with channel id "p4" gives "radio-p4"; every other case
        // passes null.
        viewModel.reloadHomeCarousel(
            reloadCarouselItem ?: if (type == "channel") "radio-$channelId" else null
        )
    }
}

/**
 * Routes one push payload. Any type other than newsbreak first loads the podcast when the type is
 * podcast and an id is present, and then opens the web view if a url is set. A newsbreak fills and
 * opens the news sheet. With no type, only a url opens the web view, and with neither nothing
 * happens. Navigation errors are logged, not rethrown.
 */
suspend fun navigate(
    id: String?,
    type: String?,
    url: String?,
    title: String?,
    message: String?,
    viewModel: MainAppViewModel,
    navState: MultiNavigationStates,
    modalSheetState: ModalBottomSheetState
) {
    when {
        type != null && type != "newsbreak" -> {
            when (type) {
                "podcast" -> {
                    if (id != null) {
                        loadEpisodeById(id, navState, viewModel)
                    }
                }
            }
            try {
                if (url != null) {
                    navState.rootNavigation.getNavController.navigate(
                        NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, url)
                    ) {
                        // Pops any existing web view, inclusive, before pushing the new one, so
                        // repeated typed pushes with urls leave a single web view on the stack;
                        // the untyped url branch below does not pop.
                        popUpTo(NestedScreenItem.Root.RootMainApp.WebView.route) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            } catch (e: Exception) {
                Timber.i("NavigationError: ${e.message}")
            }
        }
        type == "newsbreak" -> {
            viewModel.setNewsMessage(title, message)
            modalSheetState.open()
        }
        url != null -> {
            try {
                navState.rootNavigation.getNavController.navigate(
                    NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, url)
                ) {
                    launchSingleTop = true
                }
            } catch (e: Exception) {
                Timber.i("NavigationError: ${e.cause}")
            }
        }
    }
}

/**
 * Maps the same payload as navigate to one route string instead of navigating. A podcast with an
 * id suspends on loadPodcastById and returns its episodes route, or the content route when no
 * podcast comes back. Otherwise a url gives the web view route, and no url gives the content
 * route. A newsbreak still sets the news message and opens the sheet before returning the content
 * route.
 */
suspend fun getStartDestination(
    id: String?,
    type: String?,
    url: String?,
    title: String?,
    message: String?,
    viewModel: MainAppViewModel,
    modalSheetState: ModalBottomSheetState
): String {
    return when {
        type != null && type != "newsbreak" -> {
            when (type) {
                "podcast" -> {
                    if (id != null) {
                        val podcast = viewModel.loadPodcastById(id)
                        podcast?.let {
                            NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it)
                        }
                            ?: NestedScreenItem.Root.RootMainApp.Content.route
                    } else {
                        url?.let { NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, it) }
                            ?: NestedScreenItem.Root.RootMainApp.Content.route
                    }
                }
                else -> {
                    url?.let { NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, it) }
                        ?: NestedScreenItem.Root.RootMainApp.Content.route
                }
            }
        }
        type == "newsbreak" -> {
            viewModel.setNewsMessage(title, message)
            modalSheetState.open()
            NestedScreenItem.Root.RootMainApp.Content.route
        }
        else -> {
            url?.let {
                NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, it)
            } ?: NestedScreenItem.Root.RootMainApp.Content.route
        }
    }
}

/**
 * Shows the sheet only while it is hidden, so a sheet that is already visible is not shown again;
 * it suspends until show finishes.
 */
suspend fun ModalBottomSheetState.open() {
    if (currentValue == ModalBottomSheetValue.Hidden) show()
}
