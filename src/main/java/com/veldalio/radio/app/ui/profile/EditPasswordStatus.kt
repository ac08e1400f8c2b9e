/*
 * Two states for a password edit: idle or in progress.
 */
package com.veldalio.radio.app.ui.profile

enum class EditPasswordStatus
{
    None,
    InProgress
}
