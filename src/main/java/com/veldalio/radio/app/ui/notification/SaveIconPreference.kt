/*
 * Coroutine block that writes one boolean under the given key into a preferences DataStore through
 * a SetIconPreference edit transform.
 */
package com.veldalio.radio.app.ui.notification

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

internal class SaveIconPreference(
    private val prefs: DataStore<Preferences>?,
    private val key: String,
    private val isChecked: Boolean
): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // A null store skips the write silently.
        prefs?.edit(SetIconPreference(key, isChecked))
    }
}
