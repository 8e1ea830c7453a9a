// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds live streams: start (with the WHIP publish URL), the list, watching
// (with the WHEP play URL), heartbeats and viewer counts, comments, the end summary and posting the
// ended stream to the feed; and the WHIP/WHEP endpoints themselves, which answer an SDP offer with an
// SDP answer built from it (the stand-in carries no media).
package com.telmetro.backend

import com.telmetro.app.data.api.LiveCaptionRequest
import com.telmetro.app.data.api.LiveCommentDto
import com.telmetro.app.data.api.LiveCommentRequest
import com.telmetro.app.data.api.LiveCommentResponse
import com.telmetro.app.data.api.LiveCommentsResponse
import com.telmetro.app.data.api.LiveEndResponse
import com.telmetro.app.data.api.LiveHeartbeatResponse
import com.telmetro.app.data.api.LiveListResponse
import com.telmetro.app.data.api.LivePostResponse
import com.telmetro.app.data.api.LiveStartRequest
import com.telmetro.app.data.api.LiveStartResponse
import com.telmetro.app.data.api.LiveStreamDto
import com.telmetro.app.data.api.LiveWatchResponse
import java.time.Duration
import java.time.Instant

internal class Stream(val id: Long, val userId: Long, val channelId: Long?, val title: String?, val at: Instant) {
    var status = "live"
    var endedAt: Instant? = null
    var lastBeat = at
    val viewers = mutableMapOf<Long, Instant>()
    var peak = 0
    val comments = mutableListOf<LiveCommentDto>()
    var publishSession: String? = null
    var postId: Long? = null
}

/** A stream whose owner stopped sending heartbeats for 60 s has ended. */
private fun Backend.tick(s: Stream) {
    if (s.status == "live" && s.lastBeat.plusSeconds(60).isBefore(now())) end(s)
}

private fun Backend.end(s: Stream) {
    s.status = "ended"
    s.endedAt = now()
}

private fun Backend.viewersNow(s: Stream) = if (s.status == "live") s.viewers.count { it.value.plusSeconds(30).isAfter(now()) } else 0

private fun Backend.streamDto(v: User, s: Stream) = LiveStreamDto(
    s.id, s.title, s.status, viewersNow(s), iso(s.at), s.userId == v.id, users[s.userId]?.let { brief(v, it) },
    s.channelId?.let(channels::get)?.let { channelBrief(v, it) },
)

private fun Backend.stream(v: User, id: Long) =
    streams[id]?.takeIf { users[it.userId]?.let { u -> visible(v, u) } == true }?.also { tick(it) } ?: notFound()

/** An SDP answer to [offer]: each media section accepted with the opposite direction and the same codecs, with the
 *  server's host candidate, as an ICE-lite media server gives it. */
internal fun sdpAnswer(offer: String): String {
    if (!offer.trimStart().startsWith("v=0")) throw Fail(400, "The body is not an SDP offer.")
    val ufrag = hex(4)
    val pwd = hex(12)
    val fingerprint = hex(32).chunked(2).joinToString(":") { it.uppercase() }
    val sections = offer.split(Regex("\r?\n(?=m=)")).drop(1).map { section ->
        val lines = section.lines().filter { it.isNotBlank() }
        val direction = when {
            "a=sendonly" in lines -> "a=recvonly"
            "a=recvonly" in lines -> "a=sendonly"
            "a=inactive" in lines -> "a=inactive"
            else -> "a=sendrecv"
        }
        listOf(lines.first(), "c=IN IP4 127.0.0.1") + lines.filter { it.startsWith("a=mid:") } +
            listOf("a=ice-ufrag:$ufrag", "a=ice-pwd:$pwd", "a=fingerprint:sha-256 $fingerprint", "a=setup:passive", direction, "a=rtcp-mux", "a=candidate:1 1 udp 2130706431 127.0.0.1 9 typ host") +
            lines.filter { it.startsWith("a=rtpmap:") || it.startsWith("a=fmtp:") || it.startsWith("a=rtcp-fb:") }
    }
    val mids = sections.flatten().filter { it.startsWith("a=mid:") }.map { it.removePrefix("a=mid:") }
    val head = listOf("v=0", "o=- ${random.nextInt(Int.MAX_VALUE)} 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=ice-lite") +
        listOfNotNull(mids.takeIf { it.isNotEmpty() }?.joinToString(" ", "a=group:BUNDLE "))
    return (head + sections.flatten()).joinToString("\r\n", postfix = "\r\n")
}

internal fun Backend.liveRoutes() {
    post("live") {
        val r = body<LiveStartRequest>()
        r.channelId?.let { ownChannel(user, it) }
        streams.values.filter { it.userId == user.id && it.status == "live" }.forEach { end(it) }
        val s = Stream(newId(), user.id, r.channelId, r.title?.trim()?.ifBlank { null }, now()).also { streams[it.id] = it }
        ok(LiveStartResponse(streamDto(user, s), "$baseUrl/live-rtc/whip/${s.id}", seed.iceServers), 201)
    }
    get("live") {
        val live = streams.values.onEach { tick(it) }.filter { it.status == "live" && users[it.userId]?.let { u -> visible(user, u) } == true }
        ok(LiveListResponse(live.reversed().map { streamDto(user, it) }))
    }
    get("live/{id}") {
        val s = stream(user, id())
        if (s.status == "live" && s.userId != user.id) {
            s.viewers[user.id] = now()
            s.peak = maxOf(s.peak, viewersNow(s))
        }
        ok(LiveWatchResponse(streamDto(user, s), "$baseUrl/live-rtc/whep/${s.id}".takeIf { s.status == "live" }, seed.iceServers))
    }
    post("live/{id}/heartbeat") {
        val s = stream(user, id())
        if (s.status == "live") if (s.userId == user.id) s.lastBeat = now() else s.viewers[user.id] = now()
        ok(LiveHeartbeatResponse(s.status, viewersNow(s)))
    }
    post("live/{id}/end") {
        val s = stream(user, id())
        if (s.userId != user.id) forbidden("Only the streamer can end this live stream.")
        if (s.status == "live") end(s)
        ok(LiveEndResponse(s.status, s.peak, Duration.between(s.at, s.endedAt).seconds.toInt()))
    }
    get("live/{id}/comments") {
        val after = query["after"]?.toLongOrNull() ?: 0
        ok(LiveCommentsResponse(stream(user, id()).comments.filter { it.id > after }))
    }
    post("live/{id}/comments") {
        val s = stream(user, id())
        val content = body<LiveCommentRequest>().body.trim().ifBlank { invalid("body", "Write a comment.") }
        if (s.status != "live") throw Fail(410, "This live stream has ended.")
        val c = LiveCommentDto(newId(), content, user.id, user.name, user.photoUrl).also { s.comments += it }
        ok(LiveCommentResponse(c), 201)
    }
    post("live/{id}/post") {
        val s = stream(user, id())
        if (s.userId != user.id) forbidden("Only the streamer can post this live stream.")
        val caption = body<LiveCaptionRequest>().caption?.trim()?.ifBlank { null }
        // The recording is finished only once the stream has ended.
        if (s.status == "live") throw Fail(409, "The recording is not ready yet.", "recording_not_ready")
        val postId = s.postId ?: newPost(user, s.channelId, "live", null, caption ?: s.title, null, s.endedAt?.let { Duration.between(s.at, it).seconds.toInt() }, null).id
        s.postId = postId
        ok(LivePostResponse(true, postId))
    }

    // WHIP and WHEP carry no bearer token: the stream id in the URL the app was handed is the key.
    route("POST", "live-rtc/whip/{id}") {
        val s = streams[id()]?.takeIf { it.status == "live" } ?: notFound()
        val session = hex(8)
        s.publishSession = session
        s.lastBeat = now()
        Reply(201, sdpAnswer(text()).toByteArray(), "application/sdp", mapOf("Location" to "/whip/${s.id}/$session"))
    }
    route("DELETE", "live-rtc/whip/{id}/{session}") {
        val s = streams[id()]?.takeIf { it.publishSession == params["session"] } ?: notFound()
        s.publishSession = null
        Reply(200, ByteArray(0))
    }
    route("POST", "live-rtc/whep/{id}") {
        val s = streams[id()]?.takeIf { it.status == "live" } ?: notFound()
        Reply(201, sdpAnswer(text()).toByteArray(), "application/sdp", mapOf("Location" to "/whep/${s.id}/${hex(8)}"))
    }
}
