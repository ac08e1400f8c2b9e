/*
 * Creates the multi-FAB state holder, starting collapsed. Because of remember, the same
 * MutableState survives recompositions of the calling composable.
 */
@file:JvmName("FabButtonStateKt")

package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun rememberMultiFabState() = remember { mutableStateOf<FabButtonState>(FabButtonState.Collapsed) }
