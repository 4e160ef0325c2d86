/*
 * Runs one update check when the view model is created, stores the result and its force-update
 * flag in read-only flows for the UI, and later downloads and installs that stored result.
 * startUpdate does nothing until the check has finished with a non-null result.
 */
package com.mirelix.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.models.AppVersionResponse
import com.mirelix.update.UpdateChecker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val updateChecker: UpdateChecker
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<AppVersionResponse?>(null)
    val updateInfo: StateFlow<AppVersionResponse?> = _updateInfo.asStateFlow()

    private val _downloadProgress = MutableStateFlow(0f)
    val downloadProgress: StateFlow<Float> = _downloadProgress.asStateFlow()

    private val _isForceUpdate = MutableStateFlow(false)
    val isForceUpdate: StateFlow<Boolean> = _isForceUpdate.asStateFlow()

    init {
        checkForUpdate()
    }

    private fun checkForUpdate() {
        viewModelScope.launch {
            val info = updateChecker.checkForUpdate()
            // A null result leaves both flows at null and false, so the UI sees no update.
            if (info != null) {
                _updateInfo.value = info
                _isForceUpdate.value = info.forceUpdate
            }
        }
    }

    fun startUpdate() {
        viewModelScope.launch {
            // Before the check completes, or when it found nothing, the download is skipped.
            val info = _updateInfo.value ?: return@launch
            // Each progress callback overwrites downloadProgress, which starts at 0.
            updateChecker.downloadAndInstall(info) { progress ->
                _downloadProgress.value = progress
            }
        }
    }
}
