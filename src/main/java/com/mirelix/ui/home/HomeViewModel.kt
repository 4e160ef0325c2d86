/*
 * Builds the home screen's channel lists as a chain of StateFlows. The repository's channel list
 * is combined with the detector's isBangladesh flag and a blocked-ID set, then grouped by category
 * into four fixed rows and, separately, narrowed by a persisted category filter. The init block
 * launches seeding, the repository collection, a sync, the continue-watching load and a geo
 * re-check loop, all in viewModelScope, so they end when the ViewModel is cleared.
 * SharedPreferences supplies both the selected category key and the blocked IDs, but only the
 * category is written back here.
 */
package com.mirelix.ui.home

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.AnalyticsTracker
import com.mirelix.data.repository.ChannelRepository
import com.mirelix.data.repository.ProfileRepository
import com.mirelix.data.repository.WatchHistoryRepository
import com.mirelix.geo.GeoDetector
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val profileRepository: ProfileRepository,
    private val prefs: SharedPreferences,
    private val geoDetector: GeoDetector,
    private val analytics: AnalyticsTracker,
) : ViewModel() {

    companion object {
        private const val KEY_CATEGORY = "home_category_filter"
        private const val GEO_RECHECK_INTERVAL_MS = 15 * 60 * 1000L // 15 minutes
    }

    /**
     * Stays OFFLINE until refreshChannels first switches it to SYNCING and then to whatever
     * refresh returns.
     */
    private val _syncState = MutableStateFlow(ChannelRepository.SyncState.OFFLINE)
    val syncState: StateFlow<ChannelRepository.SyncState> = _syncState.asStateFlow()

    private val _channels = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val channels: StateFlow<List<ChannelEntity>> = _channels.asStateFlow()

    // IDs of channels hidden from the home screen
    private val _blockedChannelIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * All three sources are StateFlows, so a value is emitted as soon as this is collected.
     */
    private val _visibleChannels = combine(
        _channels,
        geoDetector.isBangladesh,
        _blockedChannelIds,
    ) { channels, isBangladesh, blockedIds ->
        var result = channels
        // For example, with blockedIds {"a"} and channels [a, b (bdOnly), c], a user outside
        // Bangladesh gets [c], while one inside Bangladesh gets [b, c].
        if (!isBangladesh) {
            // Outside Bangladesh: hide BD-only channels
            result = result.filter { !it.bdOnly }
        }
        if (blockedIds.isNotEmpty()) {
            // Hide blocked channels
            result = result.filter { it.id !in blockedIds }
        }
        result
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Category keys with no visible channels are simply absent from this map, so the row flows
     * below fall back to empty lists for them.
     */
    private val _grouped = _visibleChannels.map { channels ->
        channels.groupBy { it.category }
            .mapValues { (_, chs) -> chs.sortedBy { it.channelNumber } }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Keys are matched as literal strings, so a channel with any other category value shows up
     * only in filteredChannels, not in these four rows.
     */
    val newsChannels = _grouped.map { it["news"] ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val entertainmentChannels = _grouped.map { it["entertainment"] ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val religiousChannels = _grouped.map { it["religious"] ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val musicChannels = _grouped.map { it["music"] ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * If no CategoryFilter key equals the stored string, for example after a key is renamed, the
     * selection falls back to ALL.
     */
    private val _selectedCategory = MutableStateFlow(
        CategoryFilter.entries.find { it.key == prefs.getString(KEY_CATEGORY, "all") } ?: CategoryFilter.ALL
    )
    val selectedCategory: StateFlow<CategoryFilter> = _selectedCategory.asStateFlow()

    val filteredChannels: StateFlow<List<ChannelEntity>> = combine(
        _visibleChannels,
        _selectedCategory,
    ) { channels, filter ->
        val filtered = if (filter.category != null) {
            channels.filter { it.category == filter.category }
        } else {
            channels
        }
        filtered.sortedBy { it.channelNumber }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _lastWatchedChannel = MutableStateFlow<ChannelEntity?>(null)
    val lastWatchedChannel: StateFlow<ChannelEntity?> = _lastWatchedChannel.asStateFlow()

    private val _continueWatching = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val continueWatching: StateFlow<List<ChannelEntity>> = _continueWatching.asStateFlow()

    init {
        // Seeding runs concurrently with the collection below rather than before it, so _channels
        // can hold an earlier list before seeded rows appear.
        viewModelScope.launch {
            channelRepository.ensureSeedData()
        }
        viewModelScope.launch {
            channelRepository.getAllChannels().collect {
                _channels.value = it
            }
        }
        // Load blocked channel IDs from preferences
        _blockedChannelIds.value = prefs.getStringSet("blocked_channel_ids", emptySet()) ?: emptySet()

        analytics.track("app_open")
        // loadContinueWatching does not need the channels to be loaded yet, because it suspends
        // until _channels holds a non-empty list.
        refreshChannels()
        loadContinueWatching()
        startGeoDetection()
    }

    fun refreshChannels() {
        viewModelScope.launch {
            _syncState.value = ChannelRepository.SyncState.SYNCING
            _syncState.value = channelRepository.refresh()
        }
    }

    /**
     * A channel set here is kept, because loadContinueWatching only fills _lastWatchedChannel
     * while it is still null.
     */
    fun setLastWatchedChannel(channel: ChannelEntity) {
        _lastWatchedChannel.value = channel
    }

    fun selectCategory(filter: CategoryFilter) {
        _selectedCategory.value = filter
        // apply writes the key asynchronously, so the in-memory StateFlow updates before the
        // preference is stored.
        prefs.edit().putString(KEY_CATEGORY, filter.key).apply()
    }

    private fun loadContinueWatching() {
        // When there is no active profile, nothing is launched and continueWatching stays empty.
        val profileId = profileRepository.getActiveProfileId() ?: return
        viewModelScope.launch {
            try {
                val recentIds = watchHistoryRepository.getRecentChannelIds(profileId, 5)
                if (recentIds.isEmpty()) return@launch

                // Suspends until the collector in init delivers a non-empty list; if that never
                // happens, this waits until viewModelScope is cancelled.
                val allChannels = _channels.first { it.isNotEmpty() }
                val channelMap = allChannels.associateBy { it.id }
                // IDs with no matching channel are dropped, and the rest keep the order returned
                // by the repository, giving at most 5 entries.
                val recent = recentIds.mapNotNull { channelMap[it] }
                _continueWatching.value = recent

                // Set last watched to most recent if not already set
                if (_lastWatchedChannel.value == null && recent.isNotEmpty()) {
                    _lastWatchedChannel.value = recent.first()
                }
            } catch (e: Exception) {
                // Rethrowing keeps a cancelled viewModelScope from being logged as a failed load.
                if (e is CancellationException) throw e
                Log.w("HomeViewModel", "Continue watching failed: ${e.message}")
            }
        }
    }

    /**
     * Run initial geo-detection and periodically re-check when the detector asks for it.
     */
    private fun startGeoDetection() {
        viewModelScope.launch {
            // Initial detection
            geoDetector.check()

            // Periodic re-check
            while (true) {
                // The loop only ends when viewModelScope is cancelled. With this delay, check runs
                // at most once every 15 minutes after the initial call, and only when
                // shouldRecheck agrees.
                delay(GEO_RECHECK_INTERVAL_MS)
                if (geoDetector.shouldRecheck()) {
                    geoDetector.check()
                }
            }
        }
    }
}
