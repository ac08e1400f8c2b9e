package com.veldalio.radio.app.ui.flow.navigation

/**
 * The property is mutable, so the root navigation state can be replaced after creation.
 */
data class MultiNavigationStates(
    var rootNavigation: MultiNavigationAppState = MultiNavigationAppState(),
)

/**
 * The app's navigation states, set once by AuthenticationFlowNavigationSetUp when the root
 * NavController is remembered and read by the graphs and screens below it.
 */
lateinit var localNavigationState: MultiNavigationStates
