/*
 * Thrown by the sign-up model's validate when the privacy-read flag was not set to true.
 */
package com.veldalio.radio.app.ui.flow.model

class LANCreateUserReadPrivacyException : Exception("read privacy check is not valid")
