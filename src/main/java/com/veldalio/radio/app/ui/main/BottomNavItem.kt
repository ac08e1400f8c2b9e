/*
 * Defines a closed set of five bottom navigation destinations, each pairing a display title, a
 * drawable resource id and a route.
 */
package com.veldalio.radio.app.ui.main

import com.veldalio.radio.app.R

sealed class BottomNavItem(var title:String, var icon:Int, var screen_route:String) {
    /**
     * Each of the five destinations has its own route string.
     */
    object Discovery: BottomNavItem("Oppdag", R.drawable.ic_oppdag_icon,"discovery")

    object Home: BottomNavItem("Home",R.drawable.ic_home,"home")

    object Podcast: BottomNavItem("Podkast", R.drawable.ic_podcasts,"podcast")

    object Radio: BottomNavItem("Radio", R.drawable.ic_radio,"radio")

    object Profile: BottomNavItem("Min side",  R.drawable.ic_profile,"profile")
}
