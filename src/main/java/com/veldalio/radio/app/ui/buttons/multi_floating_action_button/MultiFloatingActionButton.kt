/*
 * Draws a main floating action button that flips a shared FabButtonState and, while that state
 * reports isExpanded, fades and slides in a column of smaller buttons above it. The state is a
 * MutableState that is either passed in or remembered by default, so a caller holding it can open
 * or close the menu from outside. Each click on the main button stores state.value.toggleValue()
 * and then passes the new value to onStateChanged. Each mini button hands its own item to
 * onFabItemClicked, and the main and mini buttons share FabButtonSub colours.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

/**
 * Main FloatingActionButton with an expandable list of mini FABs.
 * Acts as a container for the individual mini FAB composables.
 */
@Composable
fun MultiFloatingActionButton(
    modifier: Modifier = Modifier,
    items: List<FabButtonItem>,
    state: MutableState<FabButtonState> = rememberMultiFabState(),
    fabIcon: FabButtonMain,
    sub: FabButtonSub = FabButtonSub(),
    onFabItemClicked: (item: FabButtonItem) -> Unit,
    onStateChanged: (FabButtonState) -> Unit = {},
) {

    // The target angle is iconRotate only when the state equals FabButtonState.Expand, and 0
    // otherwise. For example, an iconRotate of 45f turns the icon to 45 degrees on expand and back
    // to 0 on collapse.
    val rotation by animateFloatAsState(
        targetValue =
        when (state.value == FabButtonState.Expand) {
            // A null iconRotate falls back to 0f, so the icon never turns.
            true -> fabIcon.iconRotate ?: 0f
            false -> 0f
        },
        label = "rotation_animation_fab"
    )

    // The list is declared before the main button, so it appears above it. End alignment lines up
    // the right edges of both.
    Column(
        modifier = modifier
            .wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // Expand/collapse mini fab
        AnimatedVisibility(
            visible = state.value.isExpanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            LazyColumn(
                modifier = Modifier.wrapContentSize(),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalAlignment = Alignment.End
            ) {
                // Adds one MiniFabItem per entry, in list order, each styled with the same sub. An
                // empty list leaves only the trailing spacer.
                items(items) {
                    MiniFabItem(item = it, fabOption = sub, onFabItemClicked = onFabItemClicked)
                }

                // Because the spacer is the last lazy item, the gap above the main button appears
                // and disappears together with the list.
                item {
                    // spacer between main and mini FAB
                    Spacer(modifier = Modifier.height(15.dp))
                }
            }
        }
        // Main fab
        FloatingActionButton(
            onClick = {
                state.value = state.value.toggleValue()
                onStateChanged(state.value)
            },
            containerColor = sub.backgroundTint,
            contentColor = sub.iconTint
        ) {
            // The animated rotation is applied here, so the icon turns smoothly instead of
            // jumping.
            Icon(
                imageVector = fabIcon.iconRes,
                contentDescription = "reaksjons-knapp",
                modifier = Modifier.rotate(rotation),
                tint = sub.iconTint
            )
        }
    }

}


/**
 * Mini FAB for a single item of the multi FAB.
 */
@Composable
fun MiniFabItem(
    item: FabButtonItem,
    fabOption: FabButtonSub,
    onFabItemClicked: (item: FabButtonItem) -> Unit,
) {
    // The end padding insets each mini button by 10dp from the column's right edge.
    Row(
        modifier = Modifier
            .wrapContentSize().padding(end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // mini Button
        FloatingActionButton(
            onClick = {
                onFabItemClicked(item)
            },
            modifier = Modifier
                .size(40.dp),
            containerColor = fabOption.backgroundTint,
            contentColor = fabOption.iconTint
        ) {
            // The icon is tinted with the same iconTint that the button uses as its content
            // colour.
            Icon(
                imageVector = item.iconRes,
                contentDescription = "ikon",
                tint = fabOption.iconTint
            )
        }
    }
}
