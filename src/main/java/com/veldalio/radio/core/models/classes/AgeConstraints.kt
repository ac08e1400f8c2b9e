/*
 * Holds optional upper and lower age limits; either bound may be null.
 */
package com.veldalio.radio.core.models.classes

data class AgeConstraints(val max: Int?, val min: Int?)
