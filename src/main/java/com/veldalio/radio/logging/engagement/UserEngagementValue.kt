/*
 * Maps engagement choices to integers: like is positive, dislike is negative and neutral is zero.
 */
package com.veldalio.radio.logging.engagement

enum class UserEngagementValue(val value: Int) {
    Like(1),
    Dislike(-1),
    Neutral(0)
}
