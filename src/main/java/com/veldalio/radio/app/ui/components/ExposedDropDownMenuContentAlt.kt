package com.veldalio.radio.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// One menu item per option; picking it reports the option and closes the menu.
@Composable
internal fun ColumnScope.ExposedDropDownMenuContentAlt(
    options: List<String>,
    onValueChanged: (String) -> Unit,
    expanded: MutableState<Boolean>
) {
    for (item in options) {
        // The choice is reported before the menu closes, so onValueChanged still sees expanded as
        // true. An empty options list shows no items.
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
