package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.veldalio.radio.core.network.model.Item

/**
 * Full-width content box: [ContentBox] without its divider. The whole box is one click target.
 */
@Composable
fun ContentBoxFull(
    item: Item,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) = ContentBox(item = item, modifier = modifier, dividerVisible = false, onClick = { onClick() })
