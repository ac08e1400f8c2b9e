package com.veldalio.radio.app.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Label of the pop-up's OK button
internal val popUpOkButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "OK", color = Color.White, fontSize = 18.sp)
}
