/*
 * Helpers that read Android package metadata and rebuild an Episode from a Bundle. getPackageInfo
 * chooses the PackageManager overload by SDK level. getEpisode maps Bundle keys, which do not
 * always match the Episode property names, onto Episode fields.
 */
package com.veldalio.radio.app.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.veldalio.radio.core.network.model.Episode

/**
 * Both branches use zero flags; an unknown package name throws NameNotFoundException.
 */
@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun Context.getPackageInfo(packageInfoName: String): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageInfoName, PackageManager.PackageInfoFlags.of(0))!!
    } else {
        packageManager.getPackageInfo(packageInfoName, 0)!!
    }

/**
 * Text values are URL-decoded. Numeric ids arrive as strings: a missing one becomes 0, while a
 * non-numeric one throws NumberFormatException. A -1 sentinel for fileSize or inHouseId becomes
 * null, and inHouse is true only when inHouseId is present.
 */
fun Bundle.getEpisode() = Episode(
    description = Uri.decode(this.getString("description", "") ?: ""),
    duration = Integer.parseInt(this.getString("duration", "0") ?: "0"),
    fileSize = this.getInt("fileSize", -1)
        .takeIf { it != -1 },
    id = Integer.parseInt(this.getString("id", "0") ?: "0"),
    podcastId = this.getInt("podcastId", -1),
    podcastTitle = Uri.decode(this.getString("podcastTitle", "") ?: ""),
    publishedDate = Uri.decode(this.getString("date", "") ?: ""),
    publishedDateFriendly = Uri.decode(this.getString("dateFriendly", null)),
    timeStamp = Uri.decode(this.getString("timeStamp")),
    title = Uri.decode(this.getString("title", "") ?: ""),
    type = Uri.decode(this.getString("type")),
    url = Uri.decode(this.getString("url", "")),
    imageUrl = Uri.decode(this.getString("image", "") ?: ""),
    inHouse = this.getInt("inHouseId", -1) != -1,
    inHouseId = this.getInt("inHouseId", -1).takeIf { it != -1 },
    enrichedAdMetadata = this.getBoolean("enrichedAdMetadata"),
    shareUrl = Uri.decode(this.getString("shareUrl"))
)
