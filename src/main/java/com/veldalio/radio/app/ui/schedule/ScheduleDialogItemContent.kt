/*
 * Draws one list row per index: it looks up the schedule entry at that position, renders it with
 * ScheduleRow, then adds a full-width divider inset 5 dp on each side.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veldalio.radio.core.models.classes.FirebaseScheduleData

internal class ScheduleDialogItemContent(
    private val items: List<FirebaseScheduleData>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws if index is outside items, so the caller must pass positions below
        // items.size.
        val item = items[index]
        ScheduleRow(item)
        // The divider is drawn after every row, including the last, so the list ends with a
        // divider.
        Divider(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
        )
    }
}
