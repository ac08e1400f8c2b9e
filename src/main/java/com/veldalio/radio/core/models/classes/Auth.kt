/*
 * Wraps age constraints in a nullable field that may be absent.
 */
package com.veldalio.radio.core.models.classes

data class Auth(val ageConstraints: AgeConstraints?)
