/*
 * Holds network, user and device values alongside strings read from the Android build.
 */
package com.veldalio.radio.core.network.logging

import android.os.Build

class BaseProperties(
    val networkType: String,
    val ipAddress: String,
    val userId: String,
    val loggedIn: Boolean,
    val logger: String = "app",
    val deviceId: String,
) {

    var debug: Boolean = false
        private set

    val platform = "Android ${Build.VERSION.RELEASE}"
    val ownership = "p4"
    val appVersion = "7.0.5.21"
    /**
     * Leaves out the manufacturer when the model name already starts with it.
     */
    val deviceModel = if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
        Build.MODEL
    } else {
        "${Build.MANUFACTURER} ${Build.MODEL}"
    }
}
