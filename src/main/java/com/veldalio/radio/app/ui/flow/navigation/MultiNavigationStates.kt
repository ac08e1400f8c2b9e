package com.veldalio.radio.app.ui.flow.navigation

/**
 * The property is mutable, so the root navigation state can be replaced after creation.
 */
data class MultiNavigationStates(
    var rootNavigation: MultiNavigationAppState = MultiNavigationAppState(),
)
