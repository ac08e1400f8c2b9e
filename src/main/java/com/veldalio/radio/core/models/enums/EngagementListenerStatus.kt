/*
 * Kinds of change an engagement listener can report: add, remove or change.
 */
package com.veldalio.radio.core.models.enums

enum class EngagementListenerStatus {
    ADD, REMOVE, CHANGE
}
