package com.veldalio.radio.logging

/**
 * Class that represents base schema for all logs.
 *
 * @param action Log action.
 * @param oneTrustCategory OneTrust consent category, default: C0004 (Targeting cookies).
 */
open class BaseLog(
    val action: String,
    val oneTrustCategory: OneTrustCategory = OneTrustCategory.C0004,
)
