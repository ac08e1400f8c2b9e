package com.veldalio.radio.app.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Short screens use the navigation bar inset (at least 25dp); taller screens use a fixed padding.
@Composable
fun bottomPlayControlsPadding(screenHeightDp: Int): Dp {
    var bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // 660 is the same height threshold as in topTextBoxSpacingFromImagePadding; keep both in step.
    if (screenHeightDp < 660) {
        if (bottomPadding < 25.dp) {
            bottomPadding = 25.dp
        }
    } else {
        // Tall screens ignore the system inset; 90dp applies regardless of navigation bar size.
        bottomPadding = 90.dp
    }
    return bottomPadding
}

// Spacing between the image and the text box below it; shorter screens get less spacing.
fun topTextBoxSpacingFromImagePadding(screenHeightDp: Int): Dp {
    return if (screenHeightDp < 660) 12.dp else 25.dp
}
