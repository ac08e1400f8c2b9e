/*
 * Stores every argument of the profile content composable so Compose can restart it later. On
 * invoke, it replays those values, plus the composer and change bits it receives, into
 * recomposeProfileContent.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.Composer
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.core.models.classes.Profile

class ProfileContentRecomposeLambda(
  val `$color`: Long,
  val `$profile`: Profile,
  val `$preferenceViewModel`: ProfilePreferenceViewModel,
  val `$mainAppViewModel`: MainAppViewModel,
  val `$onClickSettings`: () -> Unit,
  val `$showOffMode`: () -> Unit,
  val `$openTermsOfService`: () -> Unit,
  val `$openPrivacyPolicy`: () -> Unit,
  val `$openLegal`: () -> Unit,
  val `$openExplicitContent`: () -> Unit,
  val `$generalFeedToggle`: () -> Unit,
  val `$configChange`: () -> Unit,
  val `$status`: Function2<Composer, Int, Unit>,
  val `$checkForAppUpdate`: () -> Unit,
  val `$shareProfile`: () -> Unit,
  val `$openAppFeedback`: () -> Unit,
  val `$containerColor`: Int,
  val `$$dirty`: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
    // Many parameters share the () -> Unit type, so a swapped pair would still compile. This order
    // must track recomposeProfileContent's signature, with the captured $$dirty before the
    // composer and the caller's changed value last.
    recomposeProfileContent(`$color`, `$profile`, `$preferenceViewModel`, `$mainAppViewModel`,
        `$onClickSettings`, `$showOffMode`, `$openTermsOfService`, `$openPrivacyPolicy`,
        `$openLegal`, `$openExplicitContent`, `$generalFeedToggle`, `$configChange`, `$status`,
        `$checkForAppUpdate`, `$shareProfile`, `$openAppFeedback`, `$containerColor`, `$$dirty`, composer,
        changed)
  }
}
