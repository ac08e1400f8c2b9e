/*
 * Defines a log event whose only data is the fixed action "Pause_event".
 */
package com.veldalio.radio.logging.pause

import com.veldalio.radio.logging.BaseLog

class PauseEvent: BaseLog("Pause_event")
