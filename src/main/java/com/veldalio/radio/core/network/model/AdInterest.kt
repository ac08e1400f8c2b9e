/*
 * Pairs a non-null numeric id with one interest name.
 */
package com.veldalio.radio.core.network.model

data class AdInterest(
    val id: Int,
    val name: String,
)
