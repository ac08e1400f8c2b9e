/*
 * Holds user identity fields; unlike the other models here, none is nullable.
 */
package com.veldalio.radio.core.models.classes

data class User(
    val id: String,
    val email: String,
    val displayName: String,
    val isAnonymous: Boolean
)
