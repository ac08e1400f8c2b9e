/*
 * Stores and reads the app version whose new features were last shown.
 */
package com.veldalio.radio.app.utils.storage

interface AppKeyValueRepository {

    fun seenTheNewFeatures(appVersion: String)



    suspend fun getTheLatestFeaturesShown(): String?

}
