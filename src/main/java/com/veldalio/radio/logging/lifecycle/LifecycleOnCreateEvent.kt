/*
 * Logs the onCreate callback under the shared lifecycle action and consent category.
 */
package com.veldalio.radio.logging.lifecycle

class LifecycleOnCreateEvent : LifecycleEvent(type = "onCreate")
