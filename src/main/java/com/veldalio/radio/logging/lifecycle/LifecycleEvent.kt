package com.veldalio.radio.logging.lifecycle

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.OneTrustCategory

/**
 * Open base for lifecycle callbacks; every instance logs under action "lifecycle" and consent
 * category C0001, with the callback named in type.
 */
open class LifecycleEvent(val type: String) : BaseLog(action = "lifecycle", oneTrustCategory = OneTrustCategory.C0001)
