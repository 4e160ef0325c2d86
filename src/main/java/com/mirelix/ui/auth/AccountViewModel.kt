package com.mirelix.ui.auth

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val prefs: SharedPreferences,
) : ViewModel() {

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _displayName = MutableStateFlow("")
    val displayName: StateFlow<String> = _displayName.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _hasActiveSubscription = MutableStateFlow(accountRepository.hasActiveSubscription)
    val hasActiveSubscription: StateFlow<Boolean> = _hasActiveSubscription.asStateFlow()

    private val _subscriptionPlanName = MutableStateFlow(accountRepository.subscriptionPlanName)
    val subscriptionPlanName: StateFlow<String?> = _subscriptionPlanName.asStateFlow()

    private val _userName = MutableStateFlow(accountRepository.displayName ?: "")
    val userName: StateFlow<String> = _userName.asStateFlow()

    init {
        if (accountRepository.isLoggedIn) {
            refreshAccountState()
        }
    }

    fun isLoggedIn(): Boolean = accountRepository.isLoggedIn
    fun getAccountEmail(): String = accountRepository.accountEmail ?: ""
    fun getAccountDisplayName(): String = accountRepository.displayName ?: ""

    fun updateEmail(value: String) { _email.value = value }
    fun updatePassword(value: String) { _password.value = value }
    fun updateDisplayName(value: String) { _displayName.value = value }
    fun clearError() { _error.value = null }

    fun login(onSuccess: () -> Unit) {
        val em = _email.value.trim()
        val pw = _password.value
        when {
            em.isBlank() || !em.contains("@") -> {
                _error.value = "Please enter a valid email address"
                return
            }
            pw.isBlank() -> {
                _error.value = "Please enter your password"
                return
            }
        }
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            val deviceId = deviceId()
            val result = accountRepository.login(_email.value.trim(), _password.value, deviceId)
            _isLoading.value = false
            result.fold(
                onSuccess = {
                    // The stored token lifts the Login gate and clears this view model before the
                    // subscription comes in, so it is fetched from a scope of its own.
                    refreshAccountState(CoroutineScope(Dispatchers.Main))
                    _email.value = ""
                    _password.value = ""
                    onSuccess()
                },
                onFailure = { e -> _error.value = e.message ?: "Login failed" }
            )
        }
    }

    fun register(onSuccess: () -> Unit) {
        val em = _email.value.trim()
        val pw = _password.value
        val dn = _displayName.value.trim()
        when {
            dn.isBlank() -> {
                _error.value = "Please enter a display name"
                return
            }
            em.isBlank() || !em.contains("@") -> {
                _error.value = "Please enter a valid email address"
                return
            }
            pw.length < 6 -> {
                _error.value = "Password must be at least 6 characters"
                return
            }
        }
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            val deviceId = deviceId()
            val result = accountRepository.register(
                _email.value.trim(), _password.value, _displayName.value.trim(), deviceId
            )
            _isLoading.value = false
            result.fold(
                onSuccess = {
                    refreshAccountState()
                    _email.value = ""
                    _password.value = ""
                    _displayName.value = ""
                    onSuccess()
                },
                onFailure = { e -> _error.value = e.message ?: "Registration failed" }
            )
        }
    }

    fun logout(onLoggedOut: () -> Unit) {
        accountRepository.logout()
        _email.value = ""
        _password.value = ""
        _displayName.value = ""
        _error.value = null
        _hasActiveSubscription.value = false
        _subscriptionPlanName.value = null
        _userName.value = ""
        onLoggedOut()
    }

    private fun refreshAccountState(scope: CoroutineScope = viewModelScope) {
        scope.launch {
            // The result is ignored; the repository's cached state is read afterwards either way.
            accountRepository.getMe()
            _hasActiveSubscription.value = accountRepository.hasActiveSubscription
            _subscriptionPlanName.value = accountRepository.subscriptionPlanName
            _userName.value = accountRepository.displayName ?: ""
        }
    }

    private fun deviceId(): String = prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
}
