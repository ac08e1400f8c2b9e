/*
 * Login entry that passes category C0001 in place of the default C0004.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.OneTrustCategory

class UserLoggedInEvent : LoggerUserEvent("user_logged_in", OneTrustCategory.C0001)
