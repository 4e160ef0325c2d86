/*
 * Tests the custom-sources view model through the app's API client, once against the server from
 * startStandIn and once against a MockWebServer that answers 500. idleUntil pumps until each
 * asynchronous load, add or remove has settled. The remove is confirmed by waiting until the view
 * model's scope has no running child jobs. The list is then read back through a new view model, so
 * what is checked is the server's state rather than the old view model's memory.
 */
package com.mirelix.ui.settings

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.appApi
import com.mirelix.data.startStandIn
import com.mirelix.di.AppModule
import com.mirelix.di.NetworkModule
import com.mirelix.idleUntil
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomSourcesViewModelTest {

    private val server = startStandIn()
    private val prefs = AppModule.provideSharedPreferences(ApplicationProvider.getApplicationContext<Context>())

    /**
     * Stops the server after every test so its port and data do not carry over.
     */
    @After
    fun stop() = server.stop()

    @Test
    fun addedSourceIsListedAndRemovedSourceIsGone() {
        val vm = CustomSourcesViewModel(appApi(prefs))
        idleUntil { !vm.uiState.value.isLoading }
        vm.addCustomSource("My stream", "http://example.test/live.m3u8")
        idleUntil { vm.uiState.value.customSources.isNotEmpty() }
        val source = vm.uiState.value.customSources.single()
        // Name, URL and the assigned channel number 901 are compared as one list, so a failure
        // shows all three.
        assertEquals(listOf("My stream", "http://example.test/live.m3u8", "901"), listOf(source.name, source.url, "${source.channelNumber}"))

        vm.removeCustomSource(source.id)
        // Removal has no loading flag, so completion is detected when the scope's Job has no
        // children left.
        idleUntil { vm.viewModelScope.coroutineContext[Job]!!.children.none() }
        val reloaded = CustomSourcesViewModel(appApi(prefs))
        idleUntil { !reloaded.uiState.value.isLoading }
        assertEquals(emptyList<CustomSourcesViewModel.CustomSource>(), reloaded.uiState.value.customSources)
    }

    @Test
    fun aFailedChannelListEndsLoadingWithAnError() {
        // Only one 500 response is queued, which is enough for the single initial list request.
        val failing = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        val vm = CustomSourcesViewModel(NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(OkHttpClient(), failing.url("/").toString())))
        idleUntil { !vm.uiState.value.isLoading }
        // The error message must include the HTTP status code.
        assertEquals("Failed to load sources: 500", vm.uiState.value.error)
        failing.shutdown()
    }
}
