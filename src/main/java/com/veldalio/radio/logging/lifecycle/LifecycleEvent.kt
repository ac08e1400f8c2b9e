package com.veldalio.radio.logging.lifecycle

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.OneTrustCategory

/**
 * Open base for lifecycle callbacks; every instance logs under consent category C0001.
 */
open class LifecycleEvent(type: String) : BaseLog(type = "lifecycle", category = OneTrustCategory.C0001)
