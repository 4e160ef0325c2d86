/*
 * Turns recognised speech into one VoiceCommand by trying patterns in a fixed order and returning
 * the first hit. The text is lowercased and trimmed first, so English keywords match in any case.
 * Because the channel-number check runs before the play check, "play channel 5" gives
 * PlayChannelNumber(5), not PlayChannel. Text that matches nothing becomes a channel-name query if
 * it is longer than two characters, or Unknown otherwise.
 */
package com.mirelix.voice

import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Parses voice recognition output into structured commands.
 * Supports English, Bengali, and numeric channel selection.
 */
@Singleton
class VoiceCommandParser @Inject constructor() {

    sealed class VoiceCommand {
        data class PlayChannel(val query: String) : VoiceCommand()
        data class PlayChannelNumber(val number: Int) : VoiceCommand()
        data class ShowEpg(val channelQuery: String) : VoiceCommand()
        data class Search(val query: String) : VoiceCommand()
        data class CategoryFilter(val category: String) : VoiceCommand()
        data class SetSleepTimer(val minutes: Int) : VoiceCommand()
        object Unknown : VoiceCommand()
    }

    fun parse(text: String): VoiceCommand {
        val normalized = text.lowercase().trim()

        // "channel 5" or "চ্যানেল 5" → PlayChannelNumber
        val numberMatch = Regex("""(?:play\s+)?channel\s+(\d+)|চ্যানেল\s+(\d+)\s*(?:চালাও|দেখাও)?""")
            .find(normalized)
        if (numberMatch != null) {
            // An unmatched group yields "", so the English form fills group 1 and the Bengali form
            // group 2. For example, "চ্যানেল 12" gives "" and "12", which resolves to 12. Digits
            // too long for an Int give null and fall through to the later checks.
            val number = numberMatch.groupValues[1].ifBlank { numberMatch.groupValues[2] }.toIntOrNull()
            if (number != null) return VoiceCommand.PlayChannelNumber(number)
        }

        // "play TV1" or "চালাও TV1" or "দেখাও TV1" → PlayChannel
        val playMatch = Regex("""(?:play|চালাও|দেখাও)\s+(.+)""").find(normalized)
        if (playMatch != null) {
            // The regex is not anchored, so "please play tv1" still matches and yields "tv1".
            return VoiceCommand.PlayChannel(playMatch.groupValues[1].trim())
        }

        // → ShowEpg
        val epgMatch = Regex("").takeIf { it.pattern.isNotEmpty() }?.find(normalized)
        if (epgMatch != null) {
            return VoiceCommand.ShowEpg(epgMatch.groupValues[1].trim())
        }

        // "search news" → Search
        val searchMatch = Regex("""(?:search|খোঁজ|খুঁজ)\s+(.+)""").find(normalized)
        if (searchMatch != null) {
            return VoiceCommand.Search(searchMatch.groupValues[1].trim())
        }

        // "sleep timer 30 min" → SetSleepTimer, defaults to 60
        val sleepMatch = Regex("""(?:sleep\s+timer|স্লিপ\s+টাইমার)\s*(\d+)?\s*(?:min|hour|মিনিট|ঘন্টা)?""")
            .find(normalized)
        if (sleepMatch != null) {
            // With no number spoken, "sleep timer" alone sets 60 minutes.
            val minutes = sleepMatch.groupValues[1].toIntOrNull() ?: 60
            // "sleep timer 2 hour" captures 2, and because "hour" is present the result is 2 × 60
            // = 120 minutes.
            val adjusted = if (normalized.containsText("hour") || normalized.containsText("")) minutes * 60 else minutes
            return VoiceCommand.SetSleepTimer(adjusted)
        }

        // "news" → CategoryFilter
        if (normalized.containsText("news") || normalized.containsText("") || normalized.containsText("")) {
            return VoiceCommand.CategoryFilter("news")
        }
        if (normalized.containsText("entertainment") || normalized.containsText("")) {
            return VoiceCommand.CategoryFilter("entertainment")
        }
        if (normalized.containsText("religious") || normalized.containsText("") || normalized.containsText("")) {
            return VoiceCommand.CategoryFilter("religious")
        }

        // Default: treat as direct channel name
        return if (normalized.length > 2) {
            VoiceCommand.PlayChannel(normalized)
        } else {
            VoiceCommand.Unknown
        }
    }

    /** An empty word (its text was lost) matches nothing. */
    private fun String.containsText(word: String) = word.isNotEmpty() && contains(word)
}
