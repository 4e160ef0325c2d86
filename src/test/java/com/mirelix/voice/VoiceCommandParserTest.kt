/*
 * Checks VoiceCommandParser on English and Bengali phrases for channel numbers, channel names,
 * searches, sleep timers and category words. Anything it cannot match must become Unknown rather
 * than throw.
 */
package com.mirelix.voice

import com.mirelix.voice.VoiceCommandParser.VoiceCommand
import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceCommandParserTest {

    private val parser = VoiceCommandParser()

    @Test
    fun parsesCommandsAndNeverThrows() {
        assertEquals(VoiceCommand.PlayChannelNumber(5), parser.parse("Play channel 5"))
        assertEquals(VoiceCommand.PlayChannelNumber(12), parser.parse("চ্যানেল 12"))
        // Channel names come back lower-cased.
        assertEquals(VoiceCommand.PlayChannel("somoy tv"), parser.parse("play Somoy TV"))
        assertEquals(VoiceCommand.Search("cricket"), parser.parse("search cricket"))
        assertEquals(VoiceCommand.SetSleepTimer(30), parser.parse("sleep timer 30 min"))
        // Hours become minutes, so 2 hours gives 120. A timer with no number defaults to 60.
        assertEquals(VoiceCommand.SetSleepTimer(120), parser.parse("sleep timer 2 hour"))
        assertEquals(VoiceCommand.SetSleepTimer(60), parser.parse("sleep timer"))
        assertEquals(VoiceCommand.CategoryFilter("news"), parser.parse("news"))
        assertEquals(VoiceCommand.CategoryFilter("entertainment"), parser.parse("entertainment"))
        assertEquals(VoiceCommand.CategoryFilter("religious"), parser.parse("religious"))
        // A single word that is not a category is taken as a channel name. "ok" and empty text
        // both give Unknown.
        assertEquals(VoiceCommand.PlayChannel("somoy"), parser.parse("somoy"))
        assertEquals(VoiceCommand.Unknown, parser.parse("ok"))
        assertEquals(VoiceCommand.Unknown, parser.parse(""))
    }
}
