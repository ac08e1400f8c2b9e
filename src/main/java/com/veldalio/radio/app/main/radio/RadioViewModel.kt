/*
 * Holds a NewMusicServiceConnection for the radio screen and exposes it as a public property.
 */
package com.veldalio.radio.app.main.radio

import androidx.lifecycle.ViewModel
import com.veldalio.radio.core.repositories.NewMusicServiceConnection

class RadioViewModel(
    val musicServiceConnection: NewMusicServiceConnection
) : ViewModel()
