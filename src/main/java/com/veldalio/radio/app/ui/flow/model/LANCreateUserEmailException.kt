/*
 * Signals that an email address failed validation in a user model's validate method.
 */
package com.veldalio.radio.app.ui.flow.model

class LANCreateUserEmailException : Exception("Email is not valid")
