/*
 * Fills a button row with a white text label when the password submit status is None, and with a
 * white progress spinner for any other status.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.EndAccountButtonContent(
  passwordSubmitStatus: EditPasswordStatus,
) {
  run {
    if (passwordSubmitStatus == EditPasswordStatus.None) {
      Text("Slett bruker", color = Color.White)
    } else  {
      CircularProgressIndicator(color = Color.White)
    }
  }
}
