package com.veldalio.radio.app.ui.schedule

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the schedule screen.
 */
internal object `ComposableSingletons$ScheduleUiKt` {
    // Close icon
    internal val `lambda-1`: @Composable (() -> Unit) = {
        Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null
        )
    }
}
