// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file is its HTTP plumbing: routes, the request a handler reads, error replies in
// the app's ErrorBody shape, and small parsers for multipart/form-data and form-urlencoded bodies.
package com.telmetro.backend

import com.sun.net.httpserver.Headers
import com.telmetro.app.data.api.ErrorBody
import java.net.URLDecoder
import java.security.SecureRandom
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** The app's own Json settings (data/api/ApiClient). */
internal val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

internal val random = SecureRandom()

/** [bytes] random bytes as lowercase hex. */
internal fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

/** A refusal, answered with [status] and an ErrorBody; [field] also puts the message in its errors map. */
internal class Fail(val status: Int, override val message: String, val code: String? = null, val field: String? = null) :
    Exception(message) {
    fun body() = ErrorBody(message, field?.let { mapOf(it to listOf(message)) }, code)
}

internal fun invalid(field: String, message: String): Nothing = throw Fail(422, message, field = field)
internal fun notFound(): Nothing = throw Fail(404, "Not found.")
internal fun forbidden(message: String = "This is not allowed.", code: String? = null): Nothing = throw Fail(403, message, code)

internal class Reply(val status: Int, val body: ByteArray, val type: String = "application/json", val headers: Map<String, String> = emptyMap())

internal inline fun <reified T> ok(value: T, status: Int = 200) = Reply(status, json.encodeToString(value).toByteArray())

/** One form field or uploaded file; [fileName] is null for a plain field. */
internal class Part(val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text get() = bytes.toString(Charsets.UTF_8)
}

internal class Route(val method: String, private val segments: List<String>, val handle: Req.() -> Reply) {
    /** The path parameters when [path] fits this route's pattern, else null. */
    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        for ((s, p) in segments.zip(path)) when {
            s.startsWith("{") -> params[s.trim('{', '}')] = p
            s != p -> return null
        }
        return params
    }
}

internal fun Backend.route(method: String, path: String, handle: Req.() -> Reply) {
    routes += Route(method, path.split('/'), handle)
}

internal fun Backend.get(path: String, handle: Req.() -> Reply) = route("GET", "api/v1/$path", handle)
internal fun Backend.post(path: String, handle: Req.() -> Reply) = route("POST", "api/v1/$path", handle)
internal fun Backend.put(path: String, handle: Req.() -> Reply) = route("PUT", "api/v1/$path", handle)
internal fun Backend.delete(path: String, handle: Req.() -> Reply) = route("DELETE", "api/v1/$path", handle)

/** What a handler reads of one request. [user] and [agent] answer 401 without a matching bearer token. */
internal class Req(
    private val backend: Backend,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Headers,
    val raw: ByteArray,
) {
    private val type = headers.getFirst("Content-Type").orEmpty()
    val token: String? get() = headers.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)
    val user: User by lazy { backend.userOf(token) }
    val agent: Agent by lazy { backend.agentOf(token) }
    val isJson get() = type.startsWith("application/json")
    val form: Map<String, Part> by lazy { parseForm(type, raw) }
    val page: Int get() = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1

    fun text() = raw.toString(Charsets.UTF_8)
    fun field(name: String): String? = form[name]?.takeIf { it.fileName == null }?.text
    fun file(name: String): Part? = form[name]?.takeIf { it.fileName != null }
    fun id(name: String = "id"): Long = params[name]?.toLongOrNull() ?: notFound()

    inline fun <reified T> body(): T = try {
        json.decodeFromString<T>(text())
    } catch (e: IllegalArgumentException) {
        throw Fail(422, "The request body is not valid.")
    }
}

internal fun parseQuery(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
}

/** The fields and files of a multipart/form-data or form-urlencoded body. */
internal fun parseForm(type: String, raw: ByteArray): Map<String, Part> = when {
    type.startsWith("multipart/form-data") -> {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
        // ISO-8859-1 maps each byte to one char, so the split keeps file bytes intact.
        String(raw, Charsets.ISO_8859_1).split(boundary).drop(1).filterNot { it.startsWith("--") }.associate { chunk ->
            val head = chunk.substringBefore("\r\n\r\n").lines()
            val disposition = head.first { it.startsWith("Content-Disposition", ignoreCase = true) }
            fun attr(name: String) = Regex("""\b$name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
            val partType = head.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
            val bytes = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            attr("name").orEmpty() to Part(attr("filename"), partType, bytes)
        }
    }
    type.startsWith("application/x-www-form-urlencoded") ->
        parseQuery(raw.toString(Charsets.UTF_8)).mapValues { Part(null, null, it.value.toByteArray()) }
    else -> emptyMap()
}
