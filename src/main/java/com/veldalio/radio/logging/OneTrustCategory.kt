package com.veldalio.radio.logging

/**
 * Values for OneTrust tracking consent.
 */
enum class OneTrustCategory {
    /**
     * BaseLog uses C0004 as its default category, so keep that entry.
     */
    C0001, // Strictly necessary cookies
    C0002, // Performance cookies
    C0003, // Functional cookies
    C0004, // Targeting cookies
    C0005, // Social media cookies
    C0006, // Sale of data
}
