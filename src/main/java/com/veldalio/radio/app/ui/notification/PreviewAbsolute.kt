package com.veldalio.radio.app.ui.notification

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview annotation used on the notification settings composables.
 */
@Preview
annotation class PreviewAbsolute
