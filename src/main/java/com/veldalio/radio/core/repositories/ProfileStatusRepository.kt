/*
 * Exposes profile status as a StateFlow, so collectors always receive a current value.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.sealed.ProfileStatusState
import kotlinx.coroutines.flow.StateFlow

interface ProfileStatusRepository {
    val profileFlow: StateFlow<ProfileStatusState>
}
