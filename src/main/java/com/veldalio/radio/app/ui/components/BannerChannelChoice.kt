/*
 * Renders the channel picker for the new-app banner as a plain Column, so every channel row is
 * composed at once rather than lazily. No selection state is kept here. The caller passes
 * selectedChannelId in and gets taps back through onToggle, so the caller decides whether a tap
 * selects, clears or switches the choice.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem

/**
 * The list of channels on the new-app banner: one row per channel with its logo and name; the
 * selected channel's row is framed and checked in [color]. Tapping a row calls [onToggle] with the
 * channel's id (channels without an id cannot be chosen).
 */
@Composable
fun BannerChannelChoice(
    items: List<RadioChannelItem>,
    color: Color,
    selectedChannelId: Int?,
    onToggle: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items.forEach { channel ->
            val id = channel.id ?: return@forEach
            // A null selectedChannelId matches no row, so nothing shows as chosen. Channels that
            // share an id would all show as selected.
            val selected = id == selectedChannelId
            // Selection changes the frame: a 2dp border in color when chosen, and 1dp white at 30%
            // alpha otherwise.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) color else Color.White.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .clickable { onToggle(id) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // ContentScale.Fit keeps the whole secondary square logo visible inside the 40dp
                // box.
                AsyncImage(
                    modifier = Modifier.size(40.dp),
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE))
                        .build(),
                    contentDescription = channel.name,
                    contentScale = ContentScale.Fit,
                )
                // weight(1f) gives the name all the width left after the logo and checkbox, which
                // keeps the checkbox at the row's end. A missing name shows as empty text.
                Text(
                    modifier = Modifier.weight(1f),
                    text = channel.name ?: "",
                    color = Color.White,
                )
                // The checkbox ignores the value it is handed and reports the channel id, so
                // tapping it does exactly what tapping the row does.
                Checkbox(
                    checked = selected,
                    onCheckedChange = { onToggle(id) },
                    colors = CheckboxDefaults.colors(
                        checkedColor = color,
                        uncheckedColor = Color.White,
                    ),
                )
            }
        }
    }
}
