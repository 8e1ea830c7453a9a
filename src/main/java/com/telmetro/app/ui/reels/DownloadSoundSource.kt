package com.telmetro.app.ui.reels

import android.content.Context
import com.telmetro.app.data.api.ReelSoundDto
import java.io.File

/** Downloads the sound's audio to a cache file named after its reel. */
suspend fun downloadSoundSource(context: Context, sound: ReelSoundDto): File =
    downloadToCache(context, sound.audioUrl, "sound_${sound.reelId}.src")
