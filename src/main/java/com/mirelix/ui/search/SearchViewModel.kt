/*
 * Holds the search screen's state: the live query, debounced results from the channel repository
 * with a searching flag, and a list of recent searches kept in shared preferences. Each setQuery
 * cancels the pending job and starts a fresh 300 ms wait, so the repository sees only text that
 * stayed unchanged for that long. playChannel records the query that led to an opened channel, and
 * toggleFavorite flips a channel id in a stored string set.
 */
package com.mirelix.ui.search

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.ChannelRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val prefs: SharedPreferences,
) : ViewModel() {

    companion object {
        /**
         * Preference keys and limits: up to five recent terms are kept, and the debounce wait is
         * in milliseconds.
         */
        private const val KEY_RECENT = "recent_searches"
        private const val KEY_FAVOURITES = "favourite_channel_ids"
        private const val MAX_RECENT = 5
        private const val DEBOUNCE_MS = 300L
    }

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _results = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val results: StateFlow<List<ChannelEntity>> = _results.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    // Newest first, stored as one newline-separated string so the order survives.
    private val _recentSearches = MutableStateFlow(
        prefs.getString(KEY_RECENT, "").orEmpty().lines().filter { it.isNotBlank() }
    )
    val recentSearches: StateFlow<List<String>> = _recentSearches.asStateFlow()

    /**
     * The pending debounced search, kept so that the next setQuery can cancel it.
     */
    private var searchJob: Job? = null

    fun setQuery(text: String) {
        _query.value = text
        // Cancelling first means an older search cannot write its results over those for newer
        // text.
        searchJob?.cancel()
        // Blank text clears the results and the searching flag at once, with no repository call.
        if (text.isBlank()) {
            _results.value = emptyList()
            _isSearching.value = false
            return
        }
        _isSearching.value = true
        searchJob = viewModelScope.launch {
            delay(DEBOUNCE_MS)
            // Any exception from the repository yields an empty result list, and the searching
            // flag is cleared either way.
            _results.value = try { channelRepository.search(text.trim()) } catch (e: Exception) { emptyList() }
            _isSearching.value = false
        }
    }

    fun toggleFavorite(channel: ChannelEntity) {
        // The stored set is read fresh on each call, and plus or minus builds a new set for the
        // write.
        val favourites = prefs.getStringSet(KEY_FAVOURITES, emptySet()).orEmpty()
        val updated = if (channel.id in favourites) favourites - channel.id else favourites + channel.id
        prefs.edit().putStringSet(KEY_FAVOURITES, updated).apply()
    }

    /** Called when a result is opened: the query that found it becomes the newest recent search. */
    fun playChannel(channel: ChannelEntity, query: String) {
        val term = query.trim()
        if (term.isEmpty()) return
        // The term moves to the front, its duplicates are removed and the list is capped at five:
        // recents [a, b, c, d, e] with term c become [c, a, b, d, e].
        val updated = (listOf(term) + _recentSearches.value.filter { it != term }).take(MAX_RECENT)
        _recentSearches.value = updated
        // The terms are joined with newlines to match the lines() split used on load.
        prefs.edit().putString(KEY_RECENT, updated.joinToString("\n")).apply()
    }
}
