/*
 * Groups support and policy link entries, both of type PolicyForURls and nullable.
 */
package com.veldalio.radio.core.models.classes

data class Urls(
    val support: PolicyForURls?,
    val policy: PolicyForURls?
)
