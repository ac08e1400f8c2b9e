/*
 * Defines one shared lazy-list item lambda that draws a full-width horizontal divider, for use as
 * a separator between items.
 */
package com.veldalio.radio.app.ui.sleeptimer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
        )
    };
