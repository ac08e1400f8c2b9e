package com.veldalio.radio.app.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import org.koin.compose.koinInject

/**
 * Colour of the bar beside a schedule row: the main colour of the programme's channel (looked up
 * by channelId among the stored channels), or the app's accent colour while that channel or its
 * colour is not known.
 */
@Composable
fun FirebaseScheduleData.getStationColor(): Color {
    val appRepository: AppRepository = koinInject()
    val channels by remember(appRepository) { appRepository.channelsByFlow }.collectAsState(initial = emptyList())
    val mainColor = channels.find { it.id == channelId }?.mainColor
    return Color(android.graphics.Color.parseColor(mainColor ?: "#c6168d"))
}
