package com.veldalio.radio.app.ui.flow.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

class MultiNavigationAppState(
    private var navController: NavHostController? = null,
    private val startDestination: String? = null,
) {

    /**
     * A null start destination throws NullPointerException when the object is created.
     */
    var getStartDestination: String = startDestination!!
        private set

    // Requires a controller at construction, but always reads the current one
    var getNavController: NavHostController = navController!!
        get() {
            return navController!!
        }
        private set

    /**
     * Later reads of getNavController return this controller.
     */
    fun setNavController(newNavController: NavHostController) {
        this.navController = newNavController
    }

    fun setStartDestination(route: String) {
        getStartDestination = route
    }
}

/**
 * Remembers a navigation state holding a new NavHostController and the given start destination.
 */
@Composable
fun rememberMultiNavigationAppState(
    startDestination: String,
    navController: NavHostController = rememberNavController(),
): MultiNavigationAppState = remember(navController, startDestination) {
    MultiNavigationAppState(navController, startDestination)
}
