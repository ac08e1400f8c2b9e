/*
 * Defines the composables that host the main app's top-level tabs and the bottom bar that switches
 * between them. The Home, Radio and Discovery screens each wrap a content screen in a padded,
 * full-size Box. Each also registers a lifecycle observer that queues prioritized loading tasks on
 * MainAppViewModel whenever the screen's lifecycle owner starts. The Home screen also decides,
 * from collected Settings and a stored key-value, whether to show the new-features view once.
 * BottomNavigation reads the NavController back stack to highlight the active tab and navigates
 * with saved and restored per-tab state.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.discovery.DiscoveryScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root
import com.veldalio.radio.app.ui.home.container.HomeContainerScreen
import com.veldalio.radio.app.ui.home.content.HomeContentViewModel
import com.veldalio.radio.app.ui.radio.RadioScreen
import com.veldalio.radio.app.ui.viewmodels.RadioDataViewModel
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.Settings
import org.koin.androidx.compose.koinViewModel

/**
 * Hosts the Home tab: it queues HOME_CONTENT and then CHANNELS on each start, runs the
 * new-features check whenever settings change, and fills a Scaffold with HomeContainerScreen,
 * forwarding both navigation callbacks unchanged.
 */
@Composable
fun HomeNavScreen(
    mainAppViewModel: MainAppViewModel,
    homeContentViewModel: HomeContentViewModel = koinViewModel(),
    themeColor: Color,
    values: PaddingValues = PaddingValues(),
    onNavigateToPodcast: (podcastId: String, podcastName: String?) -> Unit,
    openWebView: (url: String, name: String?) -> Unit,
) {
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // Reading the StateFlow's value here recomposes this screen on each new Settings emission,
    // which re-keys the feature-view effect below.
    val settings = mainAppViewModel.settings.collectAsState().value

    LaunchedEffectOpenFeatureView(settings = settings, viewModel = mainAppViewModel)

    // Keyed on the lifecycle owner, so a new owner re-registers the observer; onDispose removes it
    // so a disposed screen no longer queues tasks.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    /**
                     * This will be called when [lifecycleOwner] is started.
                     */
                    mainAppViewModel.queueTask(PrioritizedTaskType.HOME_CONTENT)
                    mainAppViewModel.queueTask(PrioritizedTaskType.CHANNELS)
                }
                else -> {}
            }
        }
        // An observer added to a lifecycle that has already started is brought up to the current
        // state, so ON_START also fires right after first composition, not only on a later return
        // to the foreground.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .padding(values),
        content = { scaffoldPadding ->

            Box(
                Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Main content
                HomeContainerScreen(
                    mainAppViewModel = mainAppViewModel,
                    homeContentViewModel = homeContentViewModel,
                    color = themeColor,
                    onNavigateToPodcast = onNavigateToPodcast,
                    openWebView = { url, name ->
                        openWebView(url, name)
                    }
                )
            }
        }
    )
}

@Composable
fun LaunchedEffectOpenFeatureView(settings: Settings?, viewModel: MainAppViewModel) {
    LaunchedEffect(settings) {
        // Settings may still be loading; the effect reruns when a non-null value arrives because
        // it is keyed on settings.
        if (settings == null) return@LaunchedEffect

        val showView = settings.newFeatures?.showView
        val versionList = settings.newFeatures?.targetAppVersions
        if (showView != true) return@LaunchedEffect

        val newFeature = viewModel.appKeyValueRepository.getTheLatestFeaturesShown()
        if (versionList == null || !versionList.contains("7.0.5.21"))
            return@LaunchedEffect
        if (newFeature == "7.0.5.21" || (versionList.contains(newFeature)))
            return@LaunchedEffect

        // The seen marker is written before showing, so later settings emissions that restart this
        // effect do not show the view again.
        viewModel.appKeyValueRepository.seenTheNewFeatures("7.0.5.21")
        viewModel.showNewFeatures()
    }
}

/**
 * Hosts the Radio tab, queuing only the CHANNELS task on each lifecycle start and passing all
 * three view models through to RadioScreen.
 */
@Composable
fun RadioNavScreen(
    themeColor: Color,
    viewModel: RadioViewModel,
    radioDataViewModel: RadioDataViewModel,
    mainAppViewModel: MainAppViewModel,
    values: PaddingValues = PaddingValues()
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    /**
                     * This will be called when [lifecycleOwner] is started.
                     */
                    mainAppViewModel.queueTask(PrioritizedTaskType.CHANNELS)
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // The outer padding is applied here rather than by a Scaffold, so RadioScreen lays out inside
    // it.
    Box(
        Modifier
            .fillMaxSize()
            .padding(values),
        contentAlignment = Alignment.TopStart
    ) {
        RadioScreen(
            themeColor = themeColor,
            radioViewModel = viewModel,
            mainAppViewModel = mainAppViewModel,
            radioDataViewModel = radioDataViewModel
        )
    }
}

/**
 * Hosts the Discovery tab, queuing DISCOVERY_CONTENT on each start and passing the podcast and
 * web-view callbacks straight to DiscoveryScreen.
 */
@Composable
fun DiscoveryNavScreen(
    mainAppViewModel: MainAppViewModel,
    themeColor: Color,
    values: PaddingValues = PaddingValues(),
    onNavigateToPodcast: (podcastId: String, podcastName: String?) -> Unit,
    openWebView: (url: String, name: String?) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    /**
                     * This will be called when [lifecycleOwner] is started.
                     */
                    mainAppViewModel.queueTask(PrioritizedTaskType.DISCOVERY_CONTENT)
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(values),
        contentAlignment = Alignment.TopStart
    ) {
        DiscoveryScreen(
            mainAppViewModel = mainAppViewModel,
            themeColor = themeColor,
            onNavigateToPodcast = onNavigateToPodcast,
            openWebView = openWebView
        )
    }
}

/**
 * Renders five fixed tabs in list order and also reacts to the view model's carousel reload
 * signal; with a null viewModel, neither the reload navigation nor scroll-to-top requests happen.
 */
@Composable
fun BottomNavigation(
    modifier: Modifier = Modifier,
    navController: NavController,
    backgroundColor: Color = Color.Gray,
    contentColor: Color = Color.Black,
    viewModel: MainAppViewModel? = null,
) {
    val items = listOf(
        Root.RootMainApp.Content.Home,
        Root.RootMainApp.Content.Radio,
        Root.RootMainApp.Content.Podcast,
        Root.RootMainApp.Content.Discovery,
        Root.RootMainApp.Content.Profile
    )
    // add default if we change from carousel to home
    val shouldReload = viewModel?.reloadCarousel?.observeAsState()?.value

    // Keyed on the observed value, so it runs only when that value changes to something non-null;
    // emitting the same value twice does not navigate again.
    LaunchedEffect(shouldReload) {
        if (shouldReload != null) {
            navController.navigate(Root.RootMainApp.Content.Home.route) {
                // Pops back to the graph's start destination, saving its state, so Home is reached
                // without stacking copies; if the graph has no start route, nothing is popped.
                navController.graph.startDestinationRoute?.let {
                    popUpTo(it) {
                        saveState = true
                    }
                }
                launchSingleTop = true
            }
        }
    }


    // keep current visible nav bottom item state
    BottomNavigation(modifier = modifier,
            backgroundColor = backgroundColor) {
        // Walks the current destination and its parent graphs and takes the first one whose route
        // is a tab route, so a screen nested inside a tab's graph still highlights that tab; with
        // no match, no tab is selected.
        val currentRoute = navController.currentBackStackEntryAsState().value?.destination
            ?.hierarchy
            ?.firstOrNull { route ->
                items.any { it.route == route.route }
            }?.route

        items.forEach { screen ->
            BottomNavigationItem(
                selected = currentRoute == screen.route,
                onClick = {
                    val currentRoute = navController.currentDestination?.parent?.route
                    if (currentRoute == Root.RootMainApp.Content.Home.route && screen.route == Root.RootMainApp.Content.Podcast.route
                    ) {
                        // Tapping Podcast while the current destination's parent graph is Home
                        // requests scroll-to-top; otherwise scroll-to-top is requested only when
                        // the tapped tab is already the current destination.
                        viewModel?.setScrollTop(true) // Trigger scroll to top
                    } else {
                        if (navController.currentDestination?.route == screen.route && viewModel != null) {
                            viewModel.setScrollTop(true)
                        }
                    }
                    navController.navigate(screen.route) {
                        // Popping to Home with saveState, combined with restoreState, keeps at
                        // most Home plus one tab on the stack and brings back each tab's saved
                        // stack when it is reselected; launchSingleTop avoids a duplicate when the
                        // tab is already on top.
                        popUpTo(Root.RootMainApp.Content.Home.route) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = {
                    NavItemIcon(screen)
                },
                modifier = Modifier
                    .navigationBarsPadding(),
                label = { NavItemLabel(screen) },
                alwaysShowLabel = true,
                selectedContentColor = contentColor,
                unselectedContentColor = Color.Black.copy(alpha = 0.4f))

        }
    }
}

/**
 * The tab's drawable icon; a screen without an icon shows none.
 */
@Composable
fun NavItemIcon(screen: NestedScreenItem) {
    // painterResource expects a drawable resource id, so icon must be one.
    screen.icon?.let { icon ->
        Icon(
            painter = painterResource(id = icon),
            contentDescription = screen.title
        )
    }
}

/**
 * The tab's title as its label.
 */
@Composable
fun NavItemLabel(screen: NestedScreenItem) {
    // A null title becomes empty text, and the label is clipped to one line.
    Text(
        text = screen.title ?: "",
        maxLines = 1
    )
}
