/*
 * Logout entry with an optional user id that is null by default, and category C0004.
 */
package com.veldalio.radio.logging.event

class UserLoggedOutEvent(val userId: String? = null) : LoggerUserEvent("user_logged_out")
