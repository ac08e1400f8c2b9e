/*
 * Stores the settings composable's arguments so Compose can restart it. On invoke, it passes them,
 * plus the composer and change bits, to recomposeProfileSettings.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.Composer

class ProfileSettingsRecomposeLambda(
  val `$title`: String,
  val `$onContinueClick`: () -> Unit,
  val `$checkedBackgroundDataValue`: () -> Unit,
  val `$checkedGeneralFeedValue`: () -> Unit,
  val `$checkedDownloadsValue`: () -> Unit,
  val `$onReportValue`: () -> Unit,
  val `$onToggleBackgroundBehaviour`: () -> Unit,
  val `$downloads`: List<Download>,
  val `$$dirty`: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
    // Six arguments share the () -> Unit type, so this order must match recomposeProfileSettings
    // exactly or callbacks swap without a compile error.
    recomposeProfileSettings(`$title`, `$onContinueClick`, `$checkedBackgroundDataValue`,
        `$checkedGeneralFeedValue`, `$checkedDownloadsValue`, `$onReportValue`,
        `$onToggleBackgroundBehaviour`, `$downloads`, `$$dirty`, composer, changed)
  }
}
