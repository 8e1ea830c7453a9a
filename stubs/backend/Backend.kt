// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file is its core: one JDK HTTP server on 127.0.0.1, the in-memory state, the seed
// (seed.json: what only an admin could create), tokens, the files it stores and serves back, the calls
// only test code may make (credit, approveKyc, callEarned, emailedCode, advanceClock), and main to run it alone.
package com.telmetro.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.telmetro.app.data.api.AdPricingDto
import com.telmetro.app.data.api.AdsConfigDto
import com.telmetro.app.data.api.AppExitReport
import com.telmetro.app.data.api.AppUpdateDto
import com.telmetro.app.data.api.AuthOptionsResponse
import com.telmetro.app.data.api.ErrorBody
import com.telmetro.app.data.api.IceServerDto
import com.telmetro.app.data.api.ManualPaymentsDto
import com.telmetro.app.data.api.ProfileOptionsDto
import com.telmetro.app.data.api.ReportRequest
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.Executors
import kotlinx.serialization.Serializable

/** The seed file's shape. Amounts are in coins; 100 coins show as $1.00. */
@Serializable
internal class Seed(
    val agents: List<SeedAgent>,
    val gifts: List<SeedGift>,
    val packages: List<SeedPackage>,
    val plans: List<SeedPlan>,
    val freeLimits: SeedLimits,
    val boost: SeedBoost,
    val googlePlay: Boolean,
    val manualPayments: ManualPaymentsDto,
    val adPricing: AdPricingDto,
    val adsConfig: AdsConfigDto,
    val calls: SeedCalls,
    val withdrawals: SeedWithdrawals,
    val appUpdates: Map<String, AppUpdateDto>,
    val auth: AuthOptionsResponse,
    val profileOptions: ProfileOptionsDto,
    val iceServers: List<IceServerDto>,
)

@Serializable internal class SeedAgent(val name: String, val email: String, val password: String, val code: String, val commissionPercent: Int)
@Serializable internal class SeedGift(val id: Long, val name: String, val icon: String, val coins: Long)
@Serializable internal class SeedPackage(val id: Long, val productId: String, val coins: Long, val bonusCoins: Long, val price: String, val priceBdt: String)
@Serializable internal class SeedLimits(val likesPerDay: Int?, val superLikesPerDay: Int?)
@Serializable internal class SeedPlan(
    val code: String, val name: String, val coins: Long, val durationDays: Long, val features: List<String>,
    val limits: SeedLimits, val seesLikes: Boolean, val boostIncluded: Boolean,
)
@Serializable internal class SeedBoost(val coins: Long, val minutes: Long)
@Serializable internal class SeedCalls(
    val audioRate: Long, val videoRate: Long, val billingIntervalSeconds: Int, val freeCallSeconds: Int,
    val hostSharePercent: Int, val giftSharePercent: Int,
)
@Serializable internal class SeedWithdrawals(val minimum: Long, val holdDays: Int)

internal fun hash(password: String) =
    MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

internal fun money(coins: Long) = "$" + "%,d.%02d".format(coins / 100, coins % 100)
internal fun iso(at: Instant) = at.toString()

class Backend(seedFile: File = File("stubs/backend/seed.json")) {
    internal val seed = json.decodeFromString<Seed>(seedFile.readText())
    /** The published release of each app; test code may publish a newer one. */
    internal val appUpdates = seed.appUpdates.toMutableMap()
    internal val routes = mutableListOf<Route>()
    private val server = HttpServer.create()
    private var lastId = 0L
    private var skewSeconds = 0L

    internal val sessions = mutableMapOf<String, Long>()
    internal val users = linkedMapOf<Long, User>()
    internal val agents = linkedMapOf<Long, Agent>()
    internal val posts = linkedMapOf<Long, Post>()
    internal val channels = linkedMapOf<Long, Channel>()
    internal val reels = linkedMapOf<Long, Reel>()
    internal val swipes = mutableListOf<Swipe>()
    internal val matches = linkedMapOf<Long, Match>()
    internal val friendRequests = linkedMapOf<Long, FriendRequest>()
    internal val conversations = linkedMapOf<Long, Conversation>()
    internal val messages = linkedMapOf<Long, Message>()
    internal val notices = mutableListOf<Notice>()
    internal val txs = mutableListOf<Tx>()
    internal val purchases = mutableListOf<Purchase>()
    internal val withdrawals = mutableListOf<Withdrawal>()
    internal val clientIds = mutableSetOf<String>()
    internal val ads = linkedMapOf<Long, Ad>()
    internal val calls = linkedMapOf<String, Call>()
    internal val signals = mutableListOf<Signal>()
    internal val commissions = mutableListOf<Commission>()
    internal val streams = linkedMapOf<Long, Stream>()
    internal val reports = mutableListOf<ReportRequest>()
    internal val appExits = mutableListOf<AppExitReport>()
    private val files = mutableMapOf<String, Part>()
    private val codes = mutableMapOf<String, String>()
    private val mailbox = mutableMapOf<String, String>()
    internal var adsConfig = seed.adsConfig

    init {
        seed.agents.forEach { a -> newId().let { agents[it] = Agent(it, a.name, a.email, hash(a.password), a.code, a.commissionPercent) } }
        route("GET", "files/{key}/{name}") {
            val f = files["${params["key"]}/${params["name"]}"] ?: notFound()
            Reply(200, f.bytes, f.type ?: "application/octet-stream")
        }
        accountRoutes()
        socialRoutes()
        chatRoutes()
        moneyRoutes()
        callRoutes()
        liveRoutes()
        agentRoutes()
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    /** The address the app's server-address setting takes. */
    val apiUrl: String get() = "$baseUrl/api/v1/"

    /** Listens on 127.0.0.1 at [port]; 0 takes a free port ([port] tells which). */
    fun start(port: Int = 0): Backend = apply {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        server.start()
    }

    fun stop() = server.stop(0)

    // ── Only test code calls these; no endpoint does the same. ──

    /** Adds [coins] to a user's balance. */
    fun credit(userId: Long, coins: Long) = synchronized(this) {
        val u = users.getValue(userId)
        u.coins += coins
        txs += Tx(newId(), u.id, "credit", "Coins added", coins, credit = true, at = now())
    }

    /** Approves the KYC a user or an agent (by id) has confirmed with its code. */
    fun approveKyc(id: Long) = synchronized(this) {
        (users[id]?.kyc ?: agents.getValue(id).kyc).status = "approved"
    }

    /** The last code mailed to [address], as the person would read it from their inbox. */
    fun emailedCode(address: String): String? = synchronized(this) { mailbox[address.lowercase()] }

    /** Books a finished call in which host [hostId] earned [coins]; the host's agent takes its commission on it. */
    fun callEarned(hostId: Long, coins: Long) = synchronized(this) {
        val host = users.getValue(hostId)
        earn(host.id, coins, "call", "Call")
        val agent = host.agentId?.let(agents::get) ?: return@synchronized
        commissions += Commission(newId(), agent.id, host.id, "video", now(), 60, coins, agent.commissionPercent, coins * agent.commissionPercent / 100)
    }

    /** Sets the feed's ads (banner unit, sponsored posts), as an admin would. */
    fun configureAds(config: AdsConfigDto) = synchronized(this) { adsConfig = config }

    /** Moves the stand-in's clock forward, e.g. to reach the next billing interval or a new day. */
    fun advanceClock(seconds: Long) = synchronized(this) { skewSeconds += seconds }

    // ── Shared by the areas ──

    internal fun now(): Instant = Instant.now().plusSeconds(skewSeconds)
    internal fun newId() = ++lastId

    internal fun issueToken(id: Long) = hex(20).also { sessions[it] = id }

    internal fun userOf(token: String?): User =
        token?.let(sessions::get)?.let(users::get)?.takeIf { !it.deleted } ?: throw Fail(401, "Unauthenticated.")

    internal fun agentOf(token: String?): Agent = token?.let(sessions::get)?.let(agents::get) ?: throw Fail(401, "Unauthenticated.")

    /** Keeps an uploaded file and returns the absolute URL it is served back at. */
    internal fun store(part: Part): String {
        val key = "${hex(8)}/${(part.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        files[key] = part
        return "$baseUrl/files/$key"
    }

    /** Mails a fresh six-digit code for [purpose] to [address]. */
    internal fun sendCode(purpose: String, address: String) {
        val code = "%06d".format(random.nextInt(1_000_000))
        codes["$purpose:${address.lowercase()}"] = code
        mailbox[address.lowercase()] = code
    }

    /** Whether [code] is the one mailed for [purpose]; a matching code is used up. */
    internal fun checkCode(purpose: String, address: String, code: String): Boolean =
        codes["$purpose:${address.lowercase()}"] == code.trim() && codes.remove("$purpose:${address.lowercase()}") != null

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val raw = exchange.requestBody.readBytes()
            val uri = exchange.requestURI
            val path = uri.path.trim('/').split('/')
            val found = synchronized(this) { routes.mapNotNull { r -> r.match(path)?.let { r to it } } }
            if (found.isEmpty()) notFound()
            val (route, params) = found.filter { it.first.method == exchange.requestMethod }.minByOrNull { it.second.size }
                ?: throw Fail(405, "Method not allowed.")
            val req = Req(this, params, uri.rawQuery?.let(::parseQuery).orEmpty(), exchange.requestHeaders, raw)
            synchronized(this) { route.handle(req) }
        } catch (f: Fail) {
            ok(f.body(), f.status)
        } catch (e: Exception) {
            ok(ErrorBody("The stand-in failed: $e"), 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }
}

/** Runs the stand-in alone: `main 8080` listens on http://127.0.0.1:8080/api/v1/. */
fun main(args: Array<String>) {
    val backend = Backend().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Backend stand-in listening at ${backend.apiUrl}")
    Thread.currentThread().join()
}
