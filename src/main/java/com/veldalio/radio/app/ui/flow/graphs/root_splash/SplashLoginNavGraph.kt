/*
 * Builds a nested navigation graph for the splash, login and username screens, entered at the
 * splash screen. Each destination gets its view models from Koin, scoped to the parent graph's
 * back stack entry when the destination has a parent route. That way the screens in the graph
 * share one LoginViewModel while the graph stays on the back stack, so a field typed on one screen
 * can be read on the next. Moves between screens go through appState.getNavController. A completed
 * login or account creation is only reported upward through onLogin, and the caller decides where
 * to go next.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.veldalio.radio.app.startup_flow.login.alert_dialog.AlertDialogUtilForLogin
import com.veldalio.radio.app.ui.flow.LoginPasswordScreen
import com.veldalio.radio.app.ui.flow.LoginUsernamePasswordScreen
import com.veldalio.radio.app.ui.flow.LoginUsernameScreen
import com.veldalio.radio.app.ui.flow.LoginViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.RegisterViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.schemas.SchemasValidationViewModel
import com.veldalio.radio.app.ui.splash.SplashScreen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Adds the graph to the receiving NavGraphBuilder. The theme color and image URLs are passed
 * unchanged into the screens, and onLogin is the only way the graph reports success to its caller.
 */
fun NavGraphBuilder.splashLoginNavGraph(
    themeColor: Color,
    splashScreenUrl: String,
    neutralImageUrl: String,
    headerImageUrl: String,
    appState: MultiNavigationAppState,
    onLogin: () -> Unit
) {
    // The nested route is the one the destinations later find through destination.parent?.route
    // and look up with getBackStackEntry, so that entry owns the shared view models.
    navigation(
        startDestination = NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route,
        route = NestedScreenItem.Root.RootSplashLogin.SplashLogin.route
    ) {
        // Splash screen
        composable(NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route) {
            // View models are scoped to the parent graph's back stack entry when the destination has one
            val loginViewModel: LoginViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    // With no parent route there is no graph entry to share, so the view model
                    // comes from the composition's default owner and lives only as long as that
                    // owner.
                    koinViewModel<LoginViewModel>()
                } else {
                    // remember(it) keys the lookup on this destination's back stack entry, so it
                    // runs once per entry rather than on every recomposition. getBackStackEntry
                    // throws IllegalArgumentException if the route is not on the back stack.
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    // Using the graph entry as the ViewModelStoreOwner gives every screen below
                    // the same instance until the graph is popped.
                    koinViewModel<LoginViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            // The login path clears loginSchema before navigating, because the shared view model
            // keeps the fields from an earlier visit. The register path leaves the fields as they
            // are.
            SplashScreen(
                themeColor = themeColor,
                splashImageUrl = splashScreenUrl,
                backgroundImageUrl = neutralImageUrl,
                onNavigateLogin = {
                    loginViewModel.loginSchema.clear()
                    appState.getNavController.navigate(NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsernamePassword.route) {
                        // launchSingleTop keeps a second tap from stacking a second copy of the
                        // same screen on top.
                        launchSingleTop = true
                    }
                },
                onNavigateRegister = {
                    appState.getNavController.navigate(NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsername.route) {
                        launchSingleTop = true
                    }
                }
            )
        }

        // Login username-password screen
        composable(NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsernamePassword.route) {
            val context = LocalContext.current

            val loginViewModel: LoginViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<LoginViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<LoginViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            // collectAsState recomposes this destination when the email flow emits. The
            // forgot-password lambda therefore captures the value from the latest composition.
            val usernameSchema = loginViewModel.loginSchema.email.collectAsState().value

            // Back pops everything above the splash screen while keeping the splash screen itself,
            // because inclusive is false.
            LoginUsernamePasswordScreen(
                themeColor = themeColor,
                viewModel = loginViewModel,
                backgroundImageUrl = headerImageUrl,
                neutralImageUrl = neutralImageUrl,
                onLogin = { onLogin() },
                onForgotPassword = {
                    AlertDialogUtilForLogin.openDialogBasedOnEmail(
                        context,
                        usernameSchema.currentState
                    )
                },
                onBack = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route, inclusive = false
                    )
                },
            )
        }

        // Login password screen
        composable(NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginPassword.route) {
            val context = LocalContext.current

            val loginViewModel: LoginViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<LoginViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<LoginViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            val usernameSchema = loginViewModel.loginSchema.email.collectAsState().value

            // Back returns to the username screen, not to splash, and the username screen stays on
            // the stack.
            LoginPasswordScreen(
                themeColor = themeColor,
                backgroundImageUrl = headerImageUrl,
                imageUrl = neutralImageUrl,
                viewModel = loginViewModel,
                onLogin = { onLogin() },
                onForgotPassword = {
                    AlertDialogUtilForLogin.openDialogBasedOnEmail(
                        context,
                        usernameSchema.currentState
                    )
                },
                onBack = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsername.route, inclusive = false
                    )
                },
            )
        }

        // Login username screen
        composable(route = NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsername.route) {
            // Resolved the same way as on the other screens, so this screen works on the same
            // login state as the password screens.
            val loginViewModel: LoginViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<LoginViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<LoginViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            // RegisterViewModel uses the same parent-entry scoping, so any screen in this graph
            // that resolves it gets this instance.
            val registerViewModel: RegisterViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<RegisterViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<RegisterViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            // onLogin here only navigates onward to the username-password screen. The outer
            // onLogin is called only after a successful account creation.
            LoginUsernameScreen(
                themeColor = themeColor,
                viewModel = loginViewModel,
                registerViewModel = registerViewModel,
                backgroundImageUrl = headerImageUrl,
                imageUrl = neutralImageUrl,
                onCreateAccount = { isSuccess ->
                    if (isSuccess) {
                        // Clears the shared login fields so that a later visit to the graph starts
                        // empty.
                        loginViewModel.loginSchema.clear()
                        // MainScope() creates a new scope on the main dispatcher. The callback is
                        // dispatched to run later instead of being called inside the lambda.
                        MainScope().launch { onLogin() }
                    }
                },
                onBack = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route,
                        inclusive = false
                    )
                },
                onLogin = {
                    appState.getNavController.navigate(NestedScreenItem.Root.RootSplashLogin.SplashLogin.LoginUsernamePassword.route) {
                        // Pops back to splash while keeping it, so the username screen is removed
                        // before the password screen is pushed. Back from there then lands on
                        // splash.
                        popUpTo(NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route) {
                            inclusive = false
                        }
                        // This stops a duplicate username-password entry when that screen is
                        // already on top.
                        launchSingleTop = true
                    }
                },
            )
        }

        // Register screen
        composable(NestedScreenItem.Root.RootSplashLogin.SplashLogin.Register.route) {
            // The schemas view model follows the same parent-entry scoping rule as the login view
            // models.
            val schemasViewModel: SchemasValidationViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<SchemasValidationViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<SchemasValidationViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            // This is the same shared LoginViewModel instance that the login screens use.
            val loginViewModel: LoginViewModel = it.destination.parent?.route.let { parentRoute ->
                if (parentRoute == null) {
                    koinViewModel<LoginViewModel>()
                } else {
                    val parentEntry = remember(it) { appState.getNavController.getBackStackEntry(parentRoute) }
                    koinViewModel<LoginViewModel>(viewModelStoreOwner = parentEntry)
                }
            }

            val usernameSchema = loginViewModel.loginSchema.email.collectAsState().value
            // observeAsState on the repository's LiveData gives null until the LiveData holds a
            // value.
            val settings = loginViewModel.appRepository.settings.observeAsState().value
            val scope = rememberCoroutineScope()
            val context = LocalContext.current
        }

    }
}
