// Stand-in for the app's REST server (MireLixApi): in-memory state behind okhttp's MockWebServer, started in the same JVM.
package com.mirelix.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.util.UUID
import kotlin.random.Random
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * [catalogue] is a JSON object holding what the API cannot create, in the app's response shapes:
 * arrays "channels", "programmes", "vod", "plans"; objects "support", "app_version", "geo".
 * Billing never takes payment: only [markSubscribed] makes an account subscribed.
 */
class StandInServer(catalogue: String) : Dispatcher() {
    val catalogue: JsonObject = JsonParser.parseString(catalogue).asJsonObject
    val http = MockWebServer()
    private val gson = GsonBuilder().serializeNulls().create()
    private val startedAt = Instant.now().toString()

    private class Account(val json: JsonObject, val password: String) {
        val devices = mutableListOf<JsonObject>()
        var subscription: JsonObject? = null
    }
    private val accounts = mutableMapOf<String, Account>()
    private val accountTokens = mutableMapOf<String, Account>()
    private val deviceTokens = mutableMapOf<String, String>()
    val devices = mutableMapOf<String, JsonObject>()
    val profiles = mutableMapOf<String, JsonObject>()
    private val customChannels = mutableListOf<JsonObject>()
    private val favourites = mutableListOf<JsonObject>()
    private val watchLater = mutableListOf<JsonObject>()
    private val reminders = mutableListOf<JsonObject>()
    private val codes = mutableMapOf<String, Pair<String, Instant>>()
    private val pairings = mutableListOf<JsonObject>()
    private val commandQueues = mutableMapOf<String, MutableList<JsonObject>>()
    /** Bodies the server only keeps, by kind: history, feedback, client-errors, events, content-reports. */
    val received = mutableMapOf<String, MutableList<JsonObject>>()

    fun start(): StandInServer = apply {
        http.dispatcher = this
        http.start()
        System.setProperty("mirelix.apiBaseUrl", http.url("/").toString())
    }

    fun stop() {
        http.shutdown()
        System.clearProperty("mirelix.apiBaseUrl")
    }

    @Synchronized
    fun markSubscribed(email: String, planId: String) {
        val account = accounts.getValue(email)
        val now = Instant.now()
        account.subscription = obj("id" to newId(), "account_id" to account.json["id"], "plan_id" to planId, "status" to "active",
            "started_at" to "$now", "expires_at" to "${now.plusSeconds(30 * 86_400L)}", "cancelled_at" to null, "notes" to null, "created_by" to "admin")
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse = try {
        route(request)
    } catch (e: RuntimeException) {
        error(400, "Bad request: ${e.message}")
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val text = request.body.clone().readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val account = accountTokens[token]
        val authorised = account != null || token in deviceTokens
        val path = listOf(request.method!!) + url.pathSegments
        var arg = listOf<String>()
        fun at(pattern: String): Boolean {
            val p = pattern.split(' ', '/').filter { it.isNotEmpty() }
            if (p.size != path.size || p.indices.any { p[it] != "*" && p[it] != path[it] }) return false
            arg = path.filterIndexed { i, _ -> p[i] == "*" }
            return true
        }
        fun s(key: String) = body.str(key)
        fun q(key: String) = url.queryParameter(key) ?: ""
        val now = Instant.now()
        return when {
            at("POST /api/devices/register") -> {
                val id = s("device_id") ?: return error(400, "device_id is required")
                devices[id] = body
                val t = newId().also { deviceTokens[it] = id }
                json(201, mapOf("data" to body, "token" to t))
            }
            at("GET /api/geo") -> json(200, catalogue["geo"])
            at("GET /api/channels") -> data(channels())
            at("GET /api/channels/full") -> if (authorised) data(channels()) else error(401, "Unauthorized")
            at("POST /api/channels/custom") -> {
                val name = s("name") ?: return error(400, "name is required")
                val number = maxOf(900, channels().maxOfOrNull { it["channel_number"].asInt } ?: 0) + 1
                val channel = obj("id" to newId(), "channel_number" to number, "name" to name, "name_bn" to null,
                    "slug" to name.lowercase().replace(Regex("[^a-z0-9]+"), "-"), "category" to "custom",
                    "resolved_url" to (s("source_url") ?: return error(400, "source_url is required")), "is_active" to true, "has_captions" to false)
                customChannels += channel
                data(channel, 201)
            }
            at("DELETE /api/channels/custom/*") -> if (customChannels.removeIf { it.str("id") == arg[0] }) ok() else error(404, "Channel not found")
            at("GET /api/epg") -> {
                val programmes = list("programmes").map { p ->
                    val ch = find(channels(), p.str("channel_id"))
                    p.deepCopy().apply { if (ch != null) { add("channel_number", ch["channel_number"]); add("channel_name", ch["name"]) } }
                }
                val withData = programmes.mapNotNull { it.str("channel_id") }.toSet()
                val ids = channels().map { it.str("id") }
                json(200, mapOf("data" to programmes, "meta" to mapOf("last_updated" to startedAt, "is_stale" to false,
                    "channels_with_data" to ids.count { it in withData }, "channels_without_data" to ids.count { it !in withData })))
            }
            at("GET /api/vod") -> {
                val items = list("vod").filter { v -> listOf("type", "genre").all { q(it).isEmpty() || v.str(it) == q(it) } }
                val page = q("page").toIntOrNull() ?: 1
                val limit = q("limit").toIntOrNull() ?: 20
                json(200, mapOf("data" to items.drop((page - 1) * limit).take(limit),
                    "meta" to mapOf("page" to page, "limit" to limit, "total" to items.size, "totalPages" to (items.size + limit - 1) / limit)))
            }
            at("GET /api/vod/*") -> find(list("vod"), arg[0])?.let { data(it) } ?: error(404, "Not found")
            at("POST /api/auth/register") -> {
                val email = s("email").orEmpty()
                val problems = mutableMapOf<String, Any>()
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) problems["email"] = mapOf("_errors" to listOf("Invalid email"))
                if (s("password").orEmpty().length < 6) problems["password"] = mapOf("_errors" to listOf("Password must be at least 6 characters"))
                when {
                    problems.isNotEmpty() -> json(400, mapOf("error" to "Validation failed", "details" to mapOf("_errors" to emptyList<String>()) + problems))
                    email in accounts -> error(409, "An account with this email already exists")
                    else -> {
                        val created = Account(obj("id" to newId(), "email" to email, "display_name" to s("display_name"),
                            "language" to (s("language") ?: "bn"), "is_verified" to false), s("password")!!)
                        accounts[email] = created
                        signIn(created, s("device_id"), 201)
                    }
                }
            }
            at("POST /api/auth/login") -> accounts[s("email")]?.takeIf { it.password == s("password") }
                ?.let { signIn(it, s("device_id"), 200) } ?: error(401, "Invalid email or password")
            account == null && path.take(3) == listOf(request.method, "api", "auth") -> error(401, "Unauthorized")
            at("GET /api/auth/me") -> data(mapOf("account" to account!!.json, "devices" to account.devices,
                "subscription" to account.subscription, "plan" to planOf(account.subscription)))
            at("POST /api/auth/link-device") -> { link(account!!, s("device_id") ?: return error(400, "device_id is required")); ok() }
            at("POST /api/auth/start-trial") -> error(403, "Free trial is not available")
            at("GET /api/subscriptions/plans") -> data(list("plans"))
            at("GET /api/subscriptions/current") -> if (!authorised) error(401, "Unauthorized")
                else data(account?.subscription?.let { mapOf("subscription" to it, "plan" to planOf(it)) })
            at("POST /api/checkout/session") -> error(503, "Checkout unavailable")
            at("GET /api/config/support") -> data(catalogue["support"])
            at("GET /api/app/version") -> data(catalogue["app_version"])
            at("GET /api/profiles/*") -> data(profiles.values.filter { it.str("device_id") == arg[0] })
            at("POST /api/profiles") -> {
                if (s("device_id") == null || s("name") == null) return error(400, "device_id and name are required")
                val profile = body.deepCopy().apply { remove("pin"); addProperty("id", newId()) }
                profiles[profile.str("id")!!] = profile
                data(profile, 201)
            }
            at("PUT /api/profiles/*") -> profiles[arg[0]]?.let { p ->
                body.entrySet().filter { it.key != "pin" }.forEach { p.add(it.key, it.value) }
                data(p)
            } ?: error(404, "Profile not found")
            at("DELETE /api/profiles/*") -> if (profiles.remove(arg[0]) != null) data(null) else error(404, "Profile not found")
            path.size > 4 && path[2] == "profiles" && path[3] !in profiles -> error(404, "Profile not found")
            at("GET /api/profiles/*/favourites") -> data(favourites.filter { it.str("profile_id") == arg[0] })
            at("POST /api/profiles/*/favourites") -> {
                val ch = find(channels(), s("channel_id")) ?: return error(404, "Channel not found")
                favourites.removeIf { it.str("profile_id") == arg[0] && it.str("channel_id") == s("channel_id") }
                val fav = obj("id" to newId(), "profile_id" to arg[0], "channel_id" to ch["id"], "channel_number" to ch["channel_number"],
                    "name" to ch["name"], "name_bn" to ch["name_bn"], "logo_url" to ch["logo_url"], "sort_order" to body["sort_order"])
                favourites += fav
                data(fav, 201)
            }
            at("DELETE /api/profiles/*/favourites/*") -> { favourites.removeIf { it.str("profile_id") == arg[0] && it.str("channel_id") == arg[1] }; ok() }
            at("GET /api/profiles/*/watch-later") -> data(watchLater.filter { it.str("profile_id") == arg[0] })
            at("POST /api/profiles/*/watch-later") -> {
                val vod = find(list("vod"), s("vod_id"))
                val programme = find(list("programmes"), s("programme_id"))
                if (vod == null && programme == null) return error(404, "Content not found")
                val ch = find(channels(), programme?.str("channel_id"))
                val entry = obj("id" to newId(), "profile_id" to arg[0], "vod_id" to vod?.get("id"), "programme_id" to programme?.get("id"),
                    "vod_title" to vod?.get("title"), "vod_title_bn" to vod?.get("title_bn"), "vod_thumbnail" to vod?.get("thumbnail_url"),
                    "vod_type" to vod?.get("type"), "vod_duration" to vod?.get("duration_seconds"),
                    "programme_title" to programme?.get("title"), "programme_title_bn" to programme?.get("title_bn"),
                    "programme_start" to programme?.get("start_time"), "programme_end" to programme?.get("end_time"),
                    "channel_name" to ch?.get("name"), "channel_number" to ch?.get("channel_number"), "created_at" to "$now")
                watchLater += entry
                data(mapOf("id" to entry["id"]), 201)
            }
            at("DELETE /api/profiles/*/watch-later/*") -> { watchLater.removeIf { it.str("profile_id") == arg[0] && it.str("id") == arg[1] }; ok() }
            at("POST /api/profiles/*/history") -> { keep("history", body.apply { addProperty("profile_id", arg[0]) }); ok(201) }
            at("GET /api/reminders/*") -> data(reminders.filter { it.str("profile_id") == arg[0] })
            at("POST /api/reminders") -> {
                if (s("profile_id") !in profiles) return error(404, "Profile not found")
                val programme = find(list("programmes"), s("programme_id")) ?: return error(404, "Programme not found")
                val ch = find(channels(), s("channel_id")) ?: return error(404, "Channel not found")
                val reminder = body.deepCopy().apply {
                    addProperty("id", newId())
                    mapOf("programme_title" to "title", "programme_title_bn" to "title_bn", "start_time" to "start_time", "end_time" to "end_time")
                        .forEach { (k, v) -> add(k, programme[v]) }
                    mapOf("channel_name" to "name", "channel_name_bn" to "name_bn", "channel_number" to "channel_number").forEach { (k, v) -> add(k, ch[v]) }
                }
                reminders += reminder
                data(mapOf("id" to reminder["id"]), 201)
            }
            at("DELETE /api/reminders/*") -> if (reminders.removeIf { it.str("id") == arg[0] }) ok() else error(404, "Reminder not found")
            at("POST /api/pairing/code") -> {
                val tv = s("device_id") ?: return error(400, "device_id is required")
                codes.values.removeIf { it.first == tv }
                pairings.removeIf { it.str("tv_device_id") == tv }
                val code = generateSequence { "%06d".format(Random.nextInt(1_000_000)) }.first { it !in codes }
                val expires = now.plusSeconds(PAIRING_CODE_SECONDS)
                codes[code] = tv to expires
                data(mapOf("code" to code, "expires_in" to PAIRING_CODE_SECONDS, "expires_at" to "$expires"), 201)
            }
            at("POST /api/pairing/verify") -> {
                val code = s("code")
                val tv = codes[code]?.takeIf { it.second.isAfter(now) }?.first ?: return error(400, "Invalid or expired code")
                val phone = s("phone_device_id") ?: return error(400, "phone_device_id is required")
                codes.remove(code)
                pairings += obj("id" to newId(), "tv_device_id" to tv, "phone_device_id" to phone, "name" to null, "is_active" to true, "last_used_at" to null)
                data(mapOf("paired" to true, "tv_device_id" to tv))
            }
            at("GET /api/pairing/status") -> {
                val pairing = pairings.lastOrNull { it.str("tv_device_id") == q("device_id") }
                val pending = codes.values.filter { it.first == q("device_id") }
                data(mapOf("paired" to (pairing != null), "phone_device_id" to pairing?.get("phone_device_id"),
                    "expired" to (pairing == null && pending.isNotEmpty() && pending.all { !it.second.isAfter(now) })))
            }
            at("GET /api/pairing/devices") -> data(pairings.filter { it.str("phone_device_id") == q("phone_device_id") })
            at("POST /api/remote/command") -> {
                val pairing = pairings.find { it.str("tv_device_id") == s("tv_device_id") && it.str("phone_device_id") == s("phone_device_id") }
                    ?: return error(403, "Devices are not paired")
                pairing.addProperty("last_used_at", "$now")
                commandQueues.getOrPut(s("tv_device_id")!!) { mutableListOf() } += obj("id" to newId(),
                    "command" to gson.toJson(body["command"]), "phone_device_id" to s("phone_device_id"), "created_at" to "$now")
                data(mapOf("sent" to true))
            }
            at("GET /api/remote/commands") -> data(commandQueues.remove(q("device_id")).orEmpty())
            at("POST /api/feedback") || at("POST /api/client-errors") || at("POST /api/events") || at("POST /api/content-reports") -> {
                keep(path[2], body)
                ok(201)
            }
            else -> error(404, "Not found")
        }
    }

    private fun signIn(account: Account, deviceId: String?, code: Int): MockResponse {
        if (deviceId != null) link(account, deviceId)
        val t = newId().also { accountTokens[it] = account }
        return json(code, mapOf("data" to account.json, "token" to t))
    }

    private fun link(account: Account, deviceId: String) {
        if (account.devices.none { it.str("device_id") == deviceId }) account.devices += obj("device_id" to deviceId,
            "device_type" to (devices[deviceId]?.str("device_type") ?: "unknown"), "linked_at" to "${Instant.now()}")
    }

    private fun channels() = list("channels") + customChannels
    private fun planOf(subscription: JsonObject?) = find(list("plans"), subscription?.str("plan_id"))
    private fun list(key: String) = catalogue[key]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
    private fun find(items: List<JsonObject>, id: String?) = items.find { id != null && it.str("id") == id }
    private fun keep(kind: String, body: JsonObject) { received.getOrPut(kind) { mutableListOf() } += body }
    private fun JsonObject.str(key: String) = get(key)?.takeUnless(JsonElement::isJsonNull)?.asString
    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject
    private fun newId() = UUID.randomUUID().toString()
    private fun json(code: Int, body: Any?) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun data(payload: Any?, code: Int = 200) = json(code, mapOf("data" to payload))
    private fun ok(code: Int = 200) = json(code, mapOf("success" to true))
    private fun error(code: Int, message: String) = json(code, mapOf("error" to message))

    private companion object {
        const val PAIRING_CODE_SECONDS = 300L
    }
}
