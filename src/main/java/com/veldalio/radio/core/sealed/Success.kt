/*
 * Profile state whose `Profile` may be null even on success.
 */
package com.veldalio.radio.core.sealed

import com.veldalio.radio.core.models.classes.Profile

data class Success(val profile: Profile?) : ProfileStatusState()
