// Stand-in for the Supabase backend that the app talks to: its auth (password sign-in, refresh,
// logout), the profiles table and the validate_ticket / validate_legacy_ticket database functions.
// The real backend can't be had here; this one keeps its state in memory, loaded from
// stubs/supabase-data.json, and serves it on 127.0.0.1:54321 for the tests and the README's start.
package com.symelio.ttfatix.scanner.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Imitates Supabase auth and PostgREST with in-memory maps that start() fills from a JSON file;
 * requests run one at a time under the object's lock.
 */
object SupabaseStub {
    private const val PORT = 54321
    private const val SESSION_SECONDS = 3600
    private var server: HttpServer? = null

    private var users = listOf<JsonObject>()
    private val profiles = mutableMapOf<String, JsonObject>()
    private val tickets = mutableMapOf<String, JsonObject>()
    private val legacyCodes = mutableMapOf<String, JsonObject>()
    /**
     * Access tokens are random UUIDs, not signed JWTs, and never expire here despite the reported
     * expires_in.
     */
    private val accessTokens = mutableMapOf<String, String>()   // token -> user id
    private val refreshTokens = mutableMapOf<String, String>()  // token -> user id

    /** Loads the data file afresh (sessions stay) and serves it, starting the server once. */
    @Synchronized
    fun start() {
        val data = Json.parseToJsonElement(File("stubs/supabase-data.json").readText()).jsonObject
        users = data.getValue("users").jsonArray.map { it.jsonObject }
        profiles.clear(); tickets.clear(); legacyCodes.clear()
        data.getValue("profiles").jsonArray.forEach { profiles[it.str("id")!!] = it.jsonObject }
        data.getValue("tickets").jsonArray.forEach { tickets[it.str("hash")!!] = it.jsonObject }
        data.getValue("legacy_codes").jsonArray.forEach { legacyCodes[it.str("code")!!] = it.jsonObject }
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
                createContext("/") { exchange -> synchronized(this@SupabaseStub) { handle(exchange) } }
                start()
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonNull else Json.parseToJsonElement(text)
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

        val (status, reply) = when {
            path == "/auth/v1/token" && query["grant_type"] == "password" -> signIn(body.str("email"), body.str("password"))
            path == "/auth/v1/token" && query["grant_type"] == "refresh_token" -> refresh(body.str("refresh_token"))
            // Only the access token is dropped, so REST calls with it then get 401, while the
            // refresh token of that session stays usable; real access tokens are JWTs valid until
            // expiry.
            path == "/auth/v1/logout" -> { accessTokens.remove(bearer); 204 to null }
            path.startsWith("/rest/v1/") && accessTokens[bearer] == null ->
                401 to buildJsonObject { put("code", "PGRST301"); put("message", "JWT expired") }
            // Only eq. filters narrow the rows; any other PostgREST operator is ignored here, so
            // every row matches it.
            path == "/rest/v1/profiles" && exchange.requestMethod == "GET" ->
                200 to JsonArray(profiles.values.filter { row -> matches(row, query) })
            // Always merges into an existing row and returns the rows, whereas PostgREST inserts
            // unless a Prefer header asks for merging and returns rows only when asked.
            path == "/rest/v1/profiles" && exchange.requestMethod == "POST" -> 201 to upsertProfiles(body.jsonArray)
            path == "/rest/v1/rpc/validate_ticket" ->
                200 to validate(tickets, "hash", body.str("p_hash"), body.str("p_scanned_by"))
            path == "/rest/v1/rpc/validate_legacy_ticket" ->
                200 to validate(legacyCodes, "code", body.str("p_code"), body.str("p_scanned_by"))
            else -> 404 to buildJsonObject { put("message", "Not found: $path") }
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            val bytes = reply.toString().encodeToByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private fun signIn(email: String?, password: String?): Pair<Int, JsonElement> {
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            return authError("validation_failed", "Email and password are required")
        }
        val user = users.firstOrNull { it.str("email") == email && it.str("password") == password }
            ?: return authError("invalid_credentials", "Invalid login credentials")
        return 200 to session(user)
    }

    private fun refresh(refreshToken: String?): Pair<Int, JsonElement> {
        val userId = refreshTokens.remove(refreshToken)
            ?: return authError("refresh_token_not_found", "Invalid Refresh Token")
        return 200 to session(users.first { it.str("id") == userId })
    }

    private fun session(user: JsonObject): JsonObject {
        val userId = user.str("id")!!
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", SESSION_SECONDS)
            put("refresh_token", refresh)
            put("user", buildJsonObject {
                put("id", userId)
                put("aud", "authenticated")
                put("email", user.str("email"))
            })
        }
    }

    private fun authError(code: String, message: String) =
        400 to buildJsonObject { put("error_code", code); put("msg", message) }

    // PostgREST filters of the form column=eq.value; other parameters (select, columns) are not filters
    private fun matches(row: JsonObject, query: Map<String, String>) = query.all { (column, value) ->
        !value.startsWith("eq.") || row.str(column) == value.removePrefix("eq.")
    }

    private fun upsertProfiles(rows: JsonArray) = JsonArray(rows.map { element ->
        val row = element.jsonObject
        val id = row.str("id")!!
        JsonObject((profiles[id] ?: emptyMap()) + row).also { profiles[id] = it }
    })

    // First scan of a known code marks it scanned; later scans are duplicates; unknown codes are fraud
    private fun validate(rows: MutableMap<String, JsonObject>, key: String, code: String?, scannedBy: String?): JsonArray {
        val row = rows[code] ?: return JsonArray(listOf(buildJsonObject { put(key, code); put("status", "fraud") }))
        if (row.str("scanned_at") != null) {
            return JsonArray(listOf(JsonObject(row + ("status" to JsonPrimitive("duplicate")))))
        }
        val scanned = JsonObject(row + mapOf(
            "scanned_by" to JsonPrimitive(scannedBy),
            "scanned_at" to JsonPrimitive(Instant.now().toString())
        ))
        rows[code!!] = scanned
        return JsonArray(listOf(JsonObject(scanned + ("status" to JsonPrimitive("scanned")))))
    }

    private fun JsonElement.str(name: String): String? =
        (this as? JsonObject)?.get(name)?.jsonPrimitive?.contentOrNull
}
