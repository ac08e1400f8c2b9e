/*
 * Semantics block that exposes the Measurer as the node's designInfoProvider, so the measurer's
 * design information can be queried through that node's semantics.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

internal class ScheduleRowDesignInfo(private val measurer:Measurer):(SemanticsPropertyReceiver) -> Unit {
    public override operator fun invoke(receiver:SemanticsPropertyReceiver) {
        receiver.designInfoProvider = measurer
    }
}
