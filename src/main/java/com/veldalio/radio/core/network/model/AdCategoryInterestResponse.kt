/*
 * A category of ad interests; every field is nullable.
 */
package com.veldalio.radio.core.network.model

data class AdCategoryInterestResponse(
    val categoryId: Int?,
    val categoryName: String?,
    val items: List<AdInterest>?,
)
