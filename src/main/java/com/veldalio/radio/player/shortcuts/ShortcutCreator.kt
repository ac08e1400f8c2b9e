/*
 * Pushes one dynamic launcher shortcut per radio channel. Each shortcut's ID is "id-" plus the
 * channel ID, and its play intent carries that ID as a string extra.
 */
package com.veldalio.radio.player.shortcuts

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

import com.veldalio.radio.core.models.classes.RadioChannelItem

class ShortcutCreator {

    fun setShortcuts(context: Context, channelList: List<RadioChannelItem>) {

        channelList.forEach { channel ->
            val shortcut = ShortcutInfoCompat.Builder(context, "id-" + channel.id)
                .setShortLabel(channel.name?.takeIf { it.isNotEmpty() } ?: "id-" + channel.id)
                .setLongLabel("spill av ${channel.name}")
                .setIntent(Intent("custom.actions.intent.PLAY_RADIO", Uri.parse("https://www.radiochannel.example")).putExtra("px-channelid", channel.id.toString()))
                .build()
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)

        }
    }
}
