/*
 * Thrown by validate when the password is blank or, on sign-up, does not match its confirmation.
 */
package com.veldalio.radio.app.ui.flow.model

class LANCreateUserPasswordException : Exception("Password is not valid")
