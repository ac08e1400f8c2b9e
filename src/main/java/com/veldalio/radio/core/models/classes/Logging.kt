package com.veldalio.radio.core.models.classes

/**
 * The logging part of the settings. The app reads none of its fields.
 */
class Logging
