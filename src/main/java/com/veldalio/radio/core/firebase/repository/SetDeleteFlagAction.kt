package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference

internal class SetDeleteFlagAction(
    private val ref: DatabaseReference,
    private val isAccountDeleted: Boolean
) {
    suspend operator fun invoke(): Boolean {
        // Only true is stored; false writes null, which removes the flag node.
        val task = ref.setValue(if (isAccountDeleted) true else null)
        Tasks.await(task)
        return task.isSuccessful
    }
}
