/*
 * Adds channel icons, program title, name and channel id to player display data, with maxDuration
 * left null.
 */
package com.veldalio.radio.app.main.player

class RadioPlayerGuiData(
    title: String,
    subtitle: String,
    image: String,
    val icon: String,
    val iconSquared: String,
    val programTitle: String,
    val name: String,
    val channelId: Int
) : PlayerGuiData(title, subtitle, image)
