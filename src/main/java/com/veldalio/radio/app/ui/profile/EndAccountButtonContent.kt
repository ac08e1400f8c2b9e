package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class EndAccountButtonContent(
  private val passwordSubmitStatus: EditPasswordStatus,
) : @Composable RowScope.() -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    // Any status other than None, not just one value, swaps the label for a white spinner.
    if (passwordSubmitStatus == EditPasswordStatus.None) {
      Text("Slett bruker", color = Color.White)
    } else  {
      CircularProgressIndicator(color = Color.White)
    }
  }
}
