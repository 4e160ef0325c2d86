/*
 * Drives the paywall screen: on creation it loads the plan list and support links from the API in
 * separate coroutines and records a view event, then exposes plans, a checking flag, checkout
 * state and trial results as read-only StateFlows. Plan selection is gated by
 * isExternalCheckoutEnabled, and while that returns false, selection always ends in contactAdmin,
 * which opens the support URL or, failing that, an email draft. When the gate is open, QR checkout
 * creates a checkout session, renders its URL as a bitmap and polls the account every five seconds
 * until an active subscription appears, then moves checkoutState to PaymentSuccess. The poller
 * lives in pollingJob and is cancelled on restart, dismissal and onCleared.
 */
package com.mirelix.ui.paywall

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.PlanResponse
import com.mirelix.data.repository.AccountRepository
import com.mirelix.data.repository.AnalyticsTracker
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class PaywallViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val analytics: AnalyticsTracker,
    private val api: MireLixApi,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * Starts empty and stays empty if the plans request throws or returns a non-2xx code, since no
     * retry is made.
     */
    private val _plans = MutableStateFlow<List<PlanResponse>>(emptyList())
    val plans: StateFlow<List<PlanResponse>> = _plans.asStateFlow()

    /**
     * True only while recheckSubscription is in flight, and reset after both success and failure.
     */
    private val _isChecking = MutableStateFlow(false)
    val isChecking: StateFlow<Boolean> = _isChecking.asStateFlow()

    /**
     * Starts Hidden and is moved by onPlanSelected, startQrCheckout, the polling loop,
     * startBrowserCheckout and dismissCheckout.
     */
    private val _checkoutState = MutableStateFlow<CheckoutState>(CheckoutState.Hidden)
    val checkoutState: StateFlow<CheckoutState> = _checkoutState.asStateFlow()

    /**
     * Set only by fetchSupportConfig, so a contactAdmin call before that request succeeds skips
     * the URL branch and goes straight to email.
     */
    private var supportUrl: String? = null
    private var supportEmail: String? = null

    private val _trialStarted = MutableStateFlow(false)
    val trialStarted: StateFlow<Boolean> = _trialStarted.asStateFlow()

    private val _trialError = MutableStateFlow<String?>(null)
    val trialError: StateFlow<String?> = _trialError.asStateFlow()

    /**
     * Kept so an earlier poller can be cancelled before a new one starts, or when checkout is
     * dismissed.
     */
    private var pollingJob: Job? = null

    /**
     * The two fetches run as independent coroutines, so they may finish in any order, and the
     * analytics event is sent before either returns.
     */
    init {
        fetchPlans()
        fetchSupportConfig()
        analytics.track("paywall_view")
    }

    /**
     * A body with null data is stored as an empty list, while an exception is only logged and
     * leaves the previous value.
     */
    private fun fetchPlans() {
        viewModelScope.launch {
            try {
                val response = api.getPlans()
                if (response.isSuccessful) {
                    _plans.value = response.body()?.data ?: emptyList()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to fetch plans", e)
            }
        }
    }

    /**
     * Both fields come from the same response, so a success with null data sets both back to null.
     */
    private fun fetchSupportConfig() {
        viewModelScope.launch {
            try {
                val response = api.getSupportConfig()
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    supportUrl = data?.supportUrl
                    supportEmail = data?.supportEmail
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to fetch support config", e)
            }
        }
    }

    /**
     * The flag is set before launching so the UI can show progress immediately. onActive is called
     * only when getMe succeeds and the repository then reports an active subscription.
     */
    fun recheckSubscription(onActive: () -> Unit) {
        _isChecking.value = true
        viewModelScope.launch {
            try {
                val result = accountRepository.getMe()
                // hasActiveSubscription is read only after getMe has returned, so it uses whatever
                // the repository holds at that point.
                if (result.isSuccess && accountRepository.hasActiveSubscription) {
                    onActive()
                }
            } catch (e: Exception) {
                Log.w(TAG, "recheckSubscription failed: ${e.message}")
            }
            _isChecking.value = false
        }
    }

    /**
     * Clears the previous error first so a retry does not show a stale message. A 409 maps to the
     * already-used text, any other HTTP error to a generic one, and a thrown exception to a
     * network message.
     */
    fun startFreeTrial(onSuccess: () -> Unit) {
        viewModelScope.launch {
            _trialError.value = null
            try {
                val response = api.startFreeTrial()
                if (response.isSuccessful) {
                    _trialStarted.value = true
                    // Refresh account state after the trial starts
                    accountRepository.getMe()
                    // The getMe result is not checked, so onSuccess runs even when the refresh
                    // fails.
                    onSuccess()
                } else if (response.code() == 409) {
                    _trialError.value = "Free trial has already been used"
                } else {
                    _trialError.value = "Could not start trial"
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to start trial", e)
                _trialError.value = "Network error"
            }
        }
    }

    /**
     * Does nothing while the gate is closed. Otherwise a non-2xx response, a missing URL and an
     * exception all fall back to contactAdmin.
     */
    fun startCheckout(planId: String) {
        if (!isExternalCheckoutEnabled()) return

        viewModelScope.launch {
            try {
                val response = api.createCheckoutSession(mapOf("plan_id" to planId))
                val checkoutUrl = if (response.isSuccessful) {
                    response.body()?.data?.checkoutUrl
                } else null

                if (checkoutUrl != null) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl)).apply {
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than an activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    appContext.startActivity(intent)
                } else {
                    contactAdmin()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Checkout failed, falling back to contact", e)
                contactAdmin()
            }
        }
    }

    /** External (QR/browser) checkout is currently disabled. */
    fun isExternalCheckoutEnabled(): Boolean = false

    /** Shows checkout options for the selected plan, or falls back to contacting support when external checkout is disabled. */
    fun onPlanSelected(planId: String, planName: String) {
        // While the gate returns false, this branch is always taken: the attempt is tracked with
        // the plan id and the user is sent to support instead of seeing options.
        if (!isExternalCheckoutEnabled()) {
            analytics.track("checkout_blocked_commercial", mapOf("plan_id" to planId))
            contactAdmin()
            return
        }
        _checkoutState.value = CheckoutState.OptionsShown(planId, planName)
        analytics.track("checkout_options_shown", mapOf("plan_id" to planId))
    }

    /** Called when user chooses QR code checkout */
    fun startQrCheckout(planId: String, planName: String) {
        if (!isExternalCheckoutEnabled()) return
        // Loading is set before the coroutine starts so the dialog changes at once.
        _checkoutState.value = CheckoutState.Loading
        viewModelScope.launch {
            try {
                val response = api.createCheckoutSession(mapOf("plan_id" to planId))
                val checkoutUrl = if (response.isSuccessful) {
                    response.body()?.data?.checkoutUrl
                } else null

                if (checkoutUrl != null) {
                    // Polling starts only after QrDisplayed has been published with the encoded
                    // URL.
                    val qrBitmap = generateQrBitmap(checkoutUrl)
                    _checkoutState.value = CheckoutState.QrDisplayed(qrBitmap, checkoutUrl, planName)
                    analytics.track("qr_checkout_displayed", mapOf("plan_id" to planId))
                    startSubscriptionPolling()
                } else {
                    // Non-2xx responses and a missing URL end here, while exceptions get the
                    // network message below.
                    _checkoutState.value = CheckoutState.Error("Could not create checkout session")
                }
            } catch (e: Exception) {
                Log.w(TAG, "QR checkout failed", e)
                _checkoutState.value = CheckoutState.Error("Network error — please try again")
            }
        }
    }

    /** Called when user chooses browser checkout */
    fun startBrowserCheckout(planId: String) {
        if (!isExternalCheckoutEnabled()) return
        // Hides the options dialog before handing off, since startCheckout leaves the app for the
        // browser or the support page.
        _checkoutState.value = CheckoutState.Hidden
        analytics.track("browser_checkout_started", mapOf("plan_id" to planId))
        startCheckout(planId)
    }

    private fun generateQrBitmap(url: String): ImageBitmap {
        // The matrix's own width and height are used below rather than assuming the requested 512.
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 512, 512)
        val w = matrix.width
        // Pixels are row-major: index it maps to column it % w and row it / w, so with w = 512,
        // index 1030 is column 6 of row 2.
        val pixels = IntArray(w * matrix.height) { if (matrix[it % w, it / w]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
    }

    /** Poll subscription status every 5s while QR is displayed */
    private fun startSubscriptionPolling() {
        // Cancelling first keeps at most one poller running, even if a QR checkout is started
        // twice.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            // The first check comes only after a 5 s wait. Errors and inactive results simply loop
            // again, and cancellation ends the loop at a delay.
            while (isActive) {
                delay(5000)
                try {
                    val result = accountRepository.getMe()
                    if (result.isSuccess && accountRepository.hasActiveSubscription) {
                        analytics.track("qr_payment_confirmed")
                        // After PaymentSuccess the coroutine waits 2 s and ends without resetting
                        // the state, so the UI stays on success until dismissCheckout.
                        _checkoutState.value = CheckoutState.PaymentSuccess
                        delay(2000)
                        return@launch
                    }
                } catch (e: Exception) { /* keep polling */ }
            }
        }
    }

    fun dismissCheckout() {
        // Polling is stopped before hiding so it does not later switch the hidden dialog to
        // PaymentSuccess.
        pollingJob?.cancel()
        _checkoutState.value = CheckoutState.Hidden
    }

    /**
     * Tries the support URL first and returns once the activity starts. A missing URL or a failure
     * to start it, such as no handler app, falls back to an email draft. Email failures are only
     * logged, so the call can end with nothing opened.
     */
    fun contactAdmin() {
        val url = supportUrl
        if (url != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                appContext.startActivity(intent)
                return
            } catch (e: Exception) {
                Log.w(TAG, "Failed to open support URL: ${e.message}")
            }
        }

        // Fallback to email
        try {
            val email = supportEmail ?: ""
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // ACTION_SENDTO with a mailto URI restricts handlers to email apps, and the
                // subject is already percent-encoded.
                data = Uri.parse("mailto:$email?subject=BabaTV%20Subscription")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appContext.startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to open email: ${e.message}")
        }
    }

    fun logout() {
        // Delegates to the repository only and resets none of the flows held here.
        accountRepository.logout()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the poller when the ViewModel is discarded.
        pollingJob?.cancel()
    }

    companion object {
        private const val TAG = "PaywallViewModel"
    }
}
