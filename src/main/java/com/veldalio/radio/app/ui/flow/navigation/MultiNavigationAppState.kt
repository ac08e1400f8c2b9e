package com.veldalio.radio.app.ui.flow.navigation

import androidx.navigation.NavHostController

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
