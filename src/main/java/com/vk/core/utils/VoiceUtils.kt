package com.vk.core.utils

import android.content.Intent
import android.speech.RecognizerIntent
import com.vk.core.util.AppContextHolder

object VoiceUtils {
    /** Whether the device has a speech recognizer to type by voice. */
    @JvmStatic
    fun isVoiceSearchAvailable(): Boolean = AppContextHolder.context.packageManager
        .queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isNotEmpty()
}
