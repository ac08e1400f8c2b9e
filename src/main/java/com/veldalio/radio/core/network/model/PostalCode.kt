/*
 * Holds postal code fields, each nullable, as plain data.
 */
package com.veldalio.radio.core.network.model

data class PostalCode
(
    val postcode: String?,
    val postoffice: String?,
    val municipalnr: String?,
    val municipalname: String?,
    val category: String?,
)
