package com.veldalio.radio.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// One menu item per option; picking it reports the option and closes the menu.
@Composable
internal fun ColumnScope.ExposedDropDownMenuContent(
    options: List<String>,
    onValueChanged: (String) -> Unit,
    expanded: MutableState<Boolean>
) {
    // An empty list gives an empty menu. Duplicate strings give separate items that report the
    // same value, so callers cannot tell them apart.
    for (item in options) {
        DropdownMenuItem(
            onClick = {
                onValueChanged(item)
                expanded.value = false
            }, content = {
                Text(text = item)
            }
        )
    }
}
