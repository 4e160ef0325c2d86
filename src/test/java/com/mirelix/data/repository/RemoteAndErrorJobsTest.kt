/*
 * Checks remote-control pairing and command delivery, and the batched upload of the error queue.
 * The pairing test moves through an unpaired phase, in which commands are refused and no polling
 * reaches the server, into a paired phase, in which polled commands become RemoteCommand values in
 * send order. The error test fills the queue past one batch and then flushes it three ways:
 * online, with the server stopped, and with diagnostics sharing turned off.
 */
package com.mirelix.data.repository

import com.google.gson.Gson
import com.mirelix.data.api.models.GeneratePairingCodeRequest
import com.mirelix.data.api.models.SendRemoteCommandRequest
import com.mirelix.data.api.models.VerifyPairingCodeRequest
import com.mirelix.data.StandInJobTest
import com.mirelix.ui.settings.RemoteCommand
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemoteAndErrorJobsTest : StandInJobTest() {

    @Test
    fun pairedPhoneCommandsReachTheTv() = runBlocking {
        prefs.edit().putString("device_id", "tv-1").apply()
        val repo = RemoteCommandRepository(api, prefs, Gson())
        suspend fun send(command: Map<String, Any>) = api.sendRemoteCommand(SendRemoteCommandRequest("tv-1", "phone-1", command))
        // Polling starts before pairing, so the check below shows it sends no command request
        // until a phone is paired.
        repo.startPolling()
        val code = api.generatePairingCode(GeneratePairingCodeRequest("tv-1")).body()!!.data.code
        // An unpaired phone's command is refused with 403.
        assertEquals(403, send(mapOf("type" to "ok")).code())
        assertEquals("tv-1", api.verifyPairingCode(VerifyPairingCodeRequest(code, "phone-1")).body()!!.data.tvDeviceId)
        // A code already used by phone-1 does not pair a second phone.
        assertFalse(api.verifyPairingCode(VerifyPairingCodeRequest(code, "phone-2")).isSuccessful)
        assertTrue(List(server.http.requestCount) { server.http.takeRequest().path!! }.none { it.startsWith("/api/remote/commands") })

        // Polling reads the paired phone id from preferences, so storing it is what lets commands
        // flow.
        prefs.edit().putString("paired_phone_device_id", api.getPairingStatus("tv-1").body()!!.data.phoneDeviceId).apply()
        // Starting undispatched subscribes the collector before any command is sent. Seven
        // commands go out but six are expected, because the "unknown" one is dropped.
        val received = async(start = CoroutineStart.UNDISPATCHED) { repo.commands.take(6).toList() }
        listOf(
            mapOf("type" to "dpad", "direction" to "up"), mapOf("type" to "ok"), mapOf("type" to "unknown"), mapOf("type" to "back"),
            mapOf("type" to "play_pause"), mapOf("type" to "volume", "direction" to "down"), mapOf("type" to "channel", "number" to 7)
        ).forEach { send(it) }
        // Destroying and restarting the poller must not break the commands flow that the collector
        // already holds.
        repo.destroy()
        repo.startPolling()
        assertEquals(
            listOf(RemoteCommand.Dpad("up"), RemoteCommand.Ok, RemoteCommand.Back, RemoteCommand.PlayPause, RemoteCommand.Volume("down"), RemoteCommand.Channel(7)),
            withTimeout(10_000) { received.await() }
        )
        repo.stopPolling()
    }

    @Test
    fun errorQueueSendsUpToFiftyAndKeepsRowsUntilSent() = runBlocking {
        val dao = db.errorQueueDao()
        val repo = ErrorRepository(api, dao, prefs)
        // 52 rows is one full batch of 50 plus a remainder of 2.
        repeat(52) { repo.queueError("E$it", "failed", contextJson = "{\"attempt\":$it}") }
        // One flush sends a single request of 50 and deletes only those, so 2 rows remain.
        assertTrue(repo.flushErrors())
        assertEquals(50, server.received.getValue("client-errors").single()["errors"].asJsonArray.size())
        assertEquals(2, dao.count())

        server.stop()
        // A failed send returns false and keeps the rows.
        assertFalse(repo.flushErrors())
        assertEquals(2, dao.count())
        prefs.edit().putBoolean("share_diagnostics", false).apply()
        // With diagnostics sharing off, flushing clears the queue without contacting the stopped
        // server and reports success.
        assertTrue(repo.flushErrors())
        assertEquals(0, dao.count())
    }
}
