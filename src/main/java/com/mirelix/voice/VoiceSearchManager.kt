package com.mirelix.voice

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class VoiceSearchManager @Inject constructor(
    @ApplicationContext context: Context
)
