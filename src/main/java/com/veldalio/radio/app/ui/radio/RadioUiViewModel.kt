package com.veldalio.radio.app.ui.radio

import androidx.lifecycle.ViewModel

/**
 * Bound in the app module without dependencies; the radio screen reads its data through
 * RadioViewModel and RadioDataViewModel, so this one holds no state.
 */
class RadioUiViewModel : ViewModel()
