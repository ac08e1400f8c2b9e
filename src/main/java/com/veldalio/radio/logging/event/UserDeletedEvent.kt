/*
 * User-deletion entry with action "user_deleted" and the default category C0004 from
 * LoggerUserEvent.
 */
package com.veldalio.radio.logging.event

class UserDeletedEvent : LoggerUserEvent("user_deleted")
