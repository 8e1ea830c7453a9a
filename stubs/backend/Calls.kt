// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds calls: the host directory, calls to a host or at random, the active
// call a receiver polls for, the actions (ringing, accept, reject, cancel, connected, heartbeat, end,
// failed), a per-call token for signals relayed to the other side only, per-minute billing at the
// host's rates charged by heartbeats, gifts that debit coins, in-call text, ICE servers and history.
package com.telmetro.backend

import com.telmetro.app.data.api.BillingDto
import com.telmetro.app.data.api.CallDto
import com.telmetro.app.data.api.CallHistoryResponse
import com.telmetro.app.data.api.CallHistorySummaryDto
import com.telmetro.app.data.api.CallRecordDto
import com.telmetro.app.data.api.CallRecordUserDto
import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.CallTextDto
import com.telmetro.app.data.api.CallTextRequest
import com.telmetro.app.data.api.CallTextResponse
import com.telmetro.app.data.api.GiftDto
import com.telmetro.app.data.api.GiftSentResponse
import com.telmetro.app.data.api.GiftsResponse
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.HostsResponse
import com.telmetro.app.data.api.IceServersResponse
import com.telmetro.app.data.api.MoneyDto
import com.telmetro.app.data.api.OtherUserDto
import com.telmetro.app.data.api.RandomCallRequest
import com.telmetro.app.data.api.SendGiftRequest
import com.telmetro.app.data.api.SignalCreatedResponse
import com.telmetro.app.data.api.SignalDto
import com.telmetro.app.data.api.SignalRef
import com.telmetro.app.data.api.SignalRequest
import com.telmetro.app.data.api.SignalsResponse
import com.telmetro.app.data.api.StartCallRequest
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One call. [payerId] pays [rate] coins a minute to [hostId] when exactly one side is a host. */
internal class Call(
    val id: String, val callerId: Long, val receiverId: Long, val type: String, val payerId: Long?, val hostId: Long?, val rate: Long,
    val token: String, val at: Instant,
) {
    var status = "calling"
    var connectedAt: Instant? = null
    var lastBeat: Instant = at
    var endedAt: Instant? = null
    var endReason: String? = null
    var intervalsCharged = 0
    var charged = 0L
    var earned = 0L
    var gifts = 0L
}

internal class Signal(val id: Long, val callId: String, val from: Long, val type: String, val payload: JsonObject)

private val RINGING = setOf("calling", "ringing")
private val ACTIVE = RINGING + setOf("accepted", "connected")

internal fun Backend.duration(c: Call) = c.connectedAt?.let { Duration.between(it, c.endedAt ?: now()).seconds.toInt() } ?: 0

private fun Backend.perInterval(rate: Long) = (rate * seed.calls.billingIntervalSeconds + 59) / 60

/** Ends [c]; what it charged goes to the payer's ledger, what it earned to the host's and the host's agent's. */
private fun Backend.finish(c: Call, status: String, reason: String? = null, at: Instant = now()) {
    c.status = status
    c.endReason = reason
    c.endedAt = at
    val other = users.getValue(if (c.payerId == c.callerId) c.receiverId else c.callerId)
    if (c.charged > 0) txs += Tx(newId(), c.payerId!!, "call", "Call with ${other.name}", c.charged, credit = false, at = at)
    val host = c.hostId?.let(users::get) ?: return
    earn(host.id, c.earned, "call", "Call with ${users[c.payerId]?.name}")
    val agent = host.agentId?.let(agents::get) ?: return
    if (c.earned > 0) commissions += Commission(
        newId(), agent.id, host.id, c.type, c.connectedAt ?: c.at, duration(c), c.earned, agent.commissionPercent, c.earned * agent.commissionPercent / 100,
    )
}

/**
 * Brings [c] up to now: an unanswered call is missed after 60 s, an accepted call that never connects
 * fails, a connected call with no heartbeat for 60 s is disconnected, and each billing interval that
 * has begun is charged ahead; a payer who can't pay the next one ends the call.
 */
private fun Backend.tick(c: Call) {
    val now = now()
    when {
        c.status in RINGING && c.at.plusSeconds(60).isBefore(now) -> finish(c, "missed")
        c.status == "accepted" && c.lastBeat.plusSeconds(60).isBefore(now) -> finish(c, "failed")
        c.status == "connected" -> {
            val until = minOf(now, c.lastBeat.plusSeconds(60))
            val payer = c.payerId?.let(users::get)
            val elapsed = Duration.between(c.connectedAt, until).seconds - seed.calls.freeCallSeconds
            val due = if (payer == null || elapsed < 0) 0 else (elapsed / seed.calls.billingIntervalSeconds + 1).toInt()
            while (c.intervalsCharged < due) {
                val charge = perInterval(c.rate)
                if (payer!!.coins < charge) return finish(c, "ended", "insufficient_balance")
                payer.coins -= charge
                c.charged += charge
                c.earned += charge * seed.calls.hostSharePercent / 100
                c.intervalsCharged++
            }
            if (until < now) finish(c, "disconnected", at = until)
        }
    }
}

private fun Backend.billing(v: User, c: Call): BillingDto {
    val elapsed = Duration.between(c.connectedAt, now()).seconds.toInt()
    val free = seed.calls.freeCallSeconds
    val nextCharge = (free + c.intervalsCharged * seed.calls.billingIntervalSeconds - elapsed).coerceAtLeast(0)
    val short = c.payerId == v.id && v.coins < perInterval(c.rate) * (60 / seed.calls.billingIntervalSeconds).coerceAtLeast(1)
    return BillingDto(
        lowBalance = short, graceSecondsLeft = nextCharge.takeIf { short && v.coins < perInterval(c.rate) },
        secondsUntilNextCharge = nextCharge.takeIf { c.payerId != null }, shouldEnd = c.status != "connected",
        freeSecondsLeft = (free - elapsed).coerceAtLeast(0),
    )
}

private fun Backend.callDto(v: User, c: Call): CallDto {
    val other = users.getValue(if (v.id == c.callerId) c.receiverId else c.callerId)
    return CallDto(
        id = c.id, type = c.type, status = c.status, role = if (v.id == c.callerId) "caller" else "receiver",
        otherUser = OtherUserDto(other.id, other.name, other.isHost), isPaid = c.payerId != null, youPay = c.payerId?.let { it == v.id },
        ratePerMinute = MoneyDto(money(c.rate)), rate = MoneyDto("${money(c.rate)}/min"),
        billingIntervalSeconds = seed.calls.billingIntervalSeconds, freeSeconds = seed.calls.freeCallSeconds, endReason = c.endReason,
        durationSeconds = duration(c), charged = MoneyDto(money(c.charged)).takeIf { c.payerId == v.id },
        earned = MoneyDto(money(c.earned)).takeIf { c.hostId == v.id }, callToken = c.token,
        billing = if (c.status == "connected") billing(v, c) else null,
    )
}

private fun Backend.activeCall(u: User) =
    calls.values.filter { u.id == it.callerId || u.id == it.receiverId }.onEach { tick(it) }.lastOrNull { it.status in ACTIVE }

private fun Backend.myCall(v: User, id: String?) =
    calls[id]?.takeIf { v.id == it.callerId || v.id == it.receiverId }?.also { tick(it) } ?: notFound()

private fun Backend.callTo(u: User, other: User, type: String): Call {
    if (type !in setOf("audio", "video")) invalid("type", "Choose an audio or a video call.")
    if (other.id == u.id) invalid("receiver_id", "You can't call yourself.")
    if (activeCall(u) != null) throw Fail(409, "You are already in a call.")
    if (activeCall(other) != null) throw Fail(409, "${other.name} is on another call.", "busy")
    val host = other.takeIf { it.isHost && !u.isHost } ?: u.takeIf { it.isHost && !other.isHost }
    val payer = host?.let { if (it === other) u else other }
    val rate = host?.let { if (type == "video") it.videoRate else it.audioRate } ?: 0
    if (payer != null && seed.calls.freeCallSeconds == 0 && payer.coins < perInterval(rate)) {
        throw Fail(402, "Your balance is too low for this call.", "insufficient_balance")
    }
    return Call("c${newId()}", u.id, other.id, type, payer?.id, host?.id, rate, hex(16), now()).also { calls[it.id] = it }
}

private fun Backend.relay(c: Call, from: User, type: String, payload: Map<String, String>) =
    Signal(newId(), c.id, from.id, type, JsonObject(payload.mapValues { JsonPrimitive(it.value) })).also { signals += it }

private fun giftDto(g: SeedGift) = GiftDto(g.id, g.name, g.icon, money(g.coins))

internal fun Backend.hostDto(u: User): HostDto {
    val inCall = calls.values.any { (u.id == it.callerId || u.id == it.receiverId) && it.status in ACTIVE }
    return HostDto(
        id = u.id, accountNumber = u.accountNumber, name = u.name, age = u.age(LocalDate.now()), gender = u.gender, country = u.country,
        city = u.city, bio = u.bio, presence = if (inCall) "busy" else if (isOnline(u)) "online" else "offline", isOnline = isOnline(u),
        inCall = inCall, photoUrl = u.photoUrl, photos = u.photos.mapNotNull { it.url },
        // The price of one billing interval, which the app labels "<rate>/<interval>".
        audioRate = money(perInterval(u.audioRate)), videoRate = money(perInterval(u.videoRate)),
    )
}

internal fun Backend.callRoutes() {
    get("hosts") {
        val hosts = users.values.filter { it.isHost && it.id != user.id && visible(user, it) }.sortedByDescending { isOnline(it) }
        ok(HostsResponse(hosts.paged(page, 50).first.map { hostDto(it) }, seed.calls.billingIntervalSeconds, seed.calls.freeCallSeconds))
    }
    post("calls") {
        val r = body<StartCallRequest>()
        ok(CallResponse(callDto(user, callTo(user, person(user, r.receiverId), r.type))), 201)
    }
    post("calls/random") {
        val r = body<RandomCallRequest>()
        val free = users.values.filter { it.isHost && it.id != user.id && visible(user, it) && isOnline(it) && activeCall(it) == null }
        val host = free.randomOrNull() ?: throw Fail(404, "No one is free right now. Please try again soon.", "no_hosts")
        ok(CallResponse(callDto(user, callTo(user, host, r.type))), 201)
    }
    // With no call in progress the body is {"call":null}.
    get("calls/active") { ok(CallResponse(activeCall(user)?.let { callDto(user, it) })) }
    get("calls/ice-servers") { user; ok(IceServersResponse(seed.iceServers)) }
    get("calls/history") {
        val mine = calls.values.filter { user.id == it.callerId || user.id == it.receiverId }.onEach { tick(it) }
        val (page, next) = mine.reversed().paged(page)
        ok(CallHistoryResponse(
            CallHistorySummaryDto(
                mine.size, mine.sumOf { duration(it) }, money(mine.filter { it.payerId == user.id }.sumOf { it.charged }),
                money(mine.filter { it.hostId == user.id }.sumOf { it.earned }),
            ),
            page.map { c ->
                val other = users.getValue(if (user.id == c.callerId) c.receiverId else c.callerId)
                CallRecordDto(
                    c.id, c.type, c.status, if (user.id == c.callerId) "caller" else "receiver",
                    CallRecordUserDto(other.id, other.name, other.accountNumber), iso(c.at), duration(c), c.endReason,
                    money(c.charged).takeIf { c.payerId == user.id }, money(c.earned).takeIf { c.hostId == user.id },
                    money(c.gifts).takeIf { c.gifts > 0 },
                )
            },
            next,
        ))
    }
    get("calls/{id}") { ok(CallResponse(callDto(user, myCall(user, params["id"])))) }
    post("calls/{id}/{action}") {
        val c = myCall(user, params["id"])
        val caller = user.id == c.callerId
        when (params["action"]) {
            "ringing" -> if (!caller && c.status == "calling") c.status = "ringing"
            "accept" -> {
                if (caller || c.status !in RINGING) throw Fail(409, "This call has ended.")
                c.status = "accepted"
                c.lastBeat = now()
            }
            "reject" -> if (!caller && c.status in RINGING) finish(c, "rejected")
            "cancel" -> if (caller && c.status in RINGING + "accepted") finish(c, "cancelled")
            "connected" -> if (c.status == "accepted") {
                c.status = "connected"
                c.connectedAt = now()
                c.lastBeat = now()
                tick(c)
            }
            "heartbeat" -> if (c.status == "connected") {
                c.lastBeat = now()
                tick(c)
            }
            "end" -> when (c.status) {
                in RINGING -> finish(c, if (caller) "cancelled" else "rejected")
                "accepted" -> finish(c, "cancelled")
                "connected" -> finish(c, "ended")
            }
            "failed" -> if (c.status in ACTIVE) finish(c, "failed")
            else -> notFound()
        }
        ok(CallResponse(callDto(user, c)))
    }
    fun Req.signalled(): Call = myCall(user, params["id"]).also {
        if (headers.getFirst("X-Call-Token") != it.token) forbidden("This call token is not valid.")
    }
    post("calls/{id}/signals") {
        val c = signalled()
        val r = body<SignalRequest>()
        val s = Signal(newId(), c.id, user.id, r.type, r.payload).also { signals += it }
        ok(SignalCreatedResponse(SignalRef(s.id)), 201)
    }
    get("calls/{id}/signals") {
        val c = signalled()
        val after = query["after"]?.toLongOrNull() ?: 0
        ok(SignalsResponse(signals.filter { it.callId == c.id && it.from != user.id && it.id > after }.map { SignalDto(it.id, it.type, it.payload) }))
    }
    get("gifts") { ok(GiftsResponse(seed.gifts.map(::giftDto), money(user.coins))) }
    post("calls/{id}/gifts") {
        val c = myCall(user, params["id"])
        val r = body<SendGiftRequest>()
        val gift = seed.gifts.firstOrNull { it.id == r.giftId } ?: invalid("gift_id", "Choose a gift.")
        if (c.status != "connected") throw Fail(409, "Gifts can be sent during a call.")
        // A repeated client id is the same gift, sent once.
        if (clientIds.add("${user.id}:${r.clientId}")) {
            val to = users.getValue(if (user.id == c.callerId) c.receiverId else c.callerId)
            spend(user, gift.coins, "gift", "${gift.name} for ${to.name}")
            val share = if (to.isHost) gift.coins * seed.calls.giftSharePercent / 100 else 0
            earn(to.id, share, "gift", "${gift.name} from ${user.name}")
            c.gifts += gift.coins
            relay(c, user, "gift", mapOf("from" to user.name, "name" to gift.name, "icon" to gift.icon) + if (share > 0) mapOf("earned" to money(share)) else emptyMap())
        }
        ok(GiftSentResponse(giftDto(gift), money(user.coins)))
    }
    post("calls/{id}/messages") {
        val c = myCall(user, params["id"])
        val text = body<CallTextRequest>().text.trim().ifBlank { invalid("text", "Write a message.") }
        if (c.status != "connected") throw Fail(409, "Messages can be sent during a call.")
        val s = relay(c, user, "text", mapOf("text" to text))
        ok(CallTextResponse(CallTextDto(s.id, text, iso(now()))), 201)
    }
}
