// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds money: the coin balance and its ledger, packages, Play and manual
// purchases (answered unpaid: Play tokens are refused, manual payments stay pending), membership and
// boost paid from coins, KYC with its emailed code, withdrawals held back until KYC is approved, host
// earnings by period, and ads (pricing, paid creation, pause/resume, the feed, impressions, clicks).
package com.telmetro.backend

import com.telmetro.app.data.api.AdAckResponse
import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.AdsFeedResponse
import com.telmetro.app.data.api.BoostDto
import com.telmetro.app.data.api.BoostRequest
import com.telmetro.app.data.api.CurrentPlanDto
import com.telmetro.app.data.api.EarningsPeriodDto
import com.telmetro.app.data.api.EnabledDto
import com.telmetro.app.data.api.HostEarningsResponse
import com.telmetro.app.data.api.KycAccountDto
import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.KycSubmissionDto
import com.telmetro.app.data.api.ManualPaymentRequest
import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.MyAdDto
import com.telmetro.app.data.api.MyAdResponse
import com.telmetro.app.data.api.MyAdsResponse
import com.telmetro.app.data.api.OptionDto
import com.telmetro.app.data.api.PlanDto
import com.telmetro.app.data.api.PlayPurchaseRequest
import com.telmetro.app.data.api.PurchaseDto
import com.telmetro.app.data.api.PurchaseResponse
import com.telmetro.app.data.api.SubscribeRequest
import com.telmetro.app.data.api.TransactionDto
import com.telmetro.app.data.api.TransactionsResponse
import com.telmetro.app.data.api.VerifyKycOtpRequest
import com.telmetro.app.data.api.WalletDto
import com.telmetro.app.data.api.WalletPackageDto
import com.telmetro.app.data.api.WalletResponse
import com.telmetro.app.data.api.WithdrawalCreatedResponse
import com.telmetro.app.data.api.WithdrawalDto
import com.telmetro.app.data.api.WithdrawalRequest
import com.telmetro.app.data.api.WithdrawalsResponse
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/** One ledger row. An earning is what a host or agent may withdraw; it never adds to the coin balance. */
internal class Tx(
    val id: Long, val ownerId: Long, val type: String, val title: String, val amount: Long, val credit: Boolean, val at: Instant,
    val earning: Boolean = false, val status: String = "completed",
)

internal class Purchase(val id: Long, val userId: Long, val pkg: SeedPackage, val method: String, val transactionId: String, val at: Instant) {
    val status = "pending"
}

internal class Kyc {
    var status = "none"
    var fields = mapOf<String, String>()
    var files = listOf<String>()
    var submittedAt: Instant? = null
}

internal class Withdrawal(val reference: String, val ownerId: Long, val amount: Long, val method: String, val account: String, val at: Instant) {
    val status = "pending"
}

internal class Ad(
    val id: Long, val userId: Long, val advertiser: String, val headline: String?, val body: String?, val mediaType: String,
    val mediaUrl: String, val ctaLabel: String, val targetUrl: String, val days: Int, val radiusKm: Int?, val place: Pair<Double, Double>?,
    val price: Long, val startsOn: LocalDate,
) {
    var state = "active"
    var impressions = 0L
    var clicks = 0L
    val endsOn: LocalDate get() = startsOn.plusDays(days - 1L)
}

/** Takes [coins] from the balance, or refuses with insufficient_balance. */
internal fun Backend.spend(u: User, coins: Long, type: String, title: String) {
    if (u.coins < coins) throw Fail(402, "Your balance is too low. Add coins to continue.", "insufficient_balance")
    u.coins -= coins
    txs += Tx(newId(), u.id, type, title, coins, credit = false, at = now())
}

internal fun Backend.earn(ownerId: Long, coins: Long, type: String, title: String) {
    if (coins > 0) txs += Tx(newId(), ownerId, type, title, coins, credit = true, at = now(), earning = true)
}

/** All that [ownerId] has earned, and the part of it still inside the hold days. */
internal fun Backend.earnings(ownerId: Long): Pair<Long, Long> {
    val mine = txs.filter { it.ownerId == ownerId && it.earning }
    val holdStart = now().minusSeconds(seed.withdrawals.holdDays * 86_400L)
    return mine.sumOf { it.amount } to mine.filter { it.at.isAfter(holdStart) }.sumOf { it.amount }
}

internal fun Backend.activePlan(u: User): SeedPlan? =
    u.plan?.takeIf { u.planUntil?.isAfter(now()) == true }?.let { code -> seed.plans.firstOrNull { it.code == code } }

private fun Backend.membership(u: User): MembershipResponse {
    val plan = activePlan(u)
    return MembershipResponse(
        money(u.coins), plan?.let { CurrentPlanDto(it.code, it.name, iso(u.planUntil!!)) },
        seed.plans.map { PlanDto(it.code, it.name, money(it.coins), it.durationDays.toInt(), it.features, it.code == plan?.code) },
        BoostDto(money(seed.boost.coins), plan?.boostIncluded == true, seed.boost.minutes.toInt(), u.boostUntil?.takeIf { it.isAfter(now()) }?.let(::iso)),
    )
}

private fun accounts(k: Kyc) = listOfNotNull(
    k.fields["bkash_number"]?.let { KycAccountDto("bkash", "bKash", it) },
    k.fields["nagad_number"]?.let { KycAccountDto("nagad", "Nagad", it) },
    k.fields["bank_account_number"]?.let { KycAccountDto("bank", "Bank", it, k.fields["bank_account_name"], k.fields["bank_name"]) },
)

internal fun kycDto(k: Kyc) = KycDto(
    status = k.status, canWithdraw = k.status == "approved", accounts = accounts(k),
    message = if (k.status == "awaiting_code") "Enter the code we emailed you to confirm this KYC." else null,
    submission = k.submittedAt?.let {
        KycSubmissionDto(k.fields["full_name"].orEmpty(), k.fields["nid_number"].orEmpty(), k.fields["bkash_number"], k.fields["nagad_number"], k.fields["bank_account_number"], iso(it))
    },
)

/** A KYC submission: the fields, the three photos, and a code mailed to [email] to confirm it. */
internal fun Backend.submitKyc(req: Req, k: Kyc, email: String?): KycDto {
    if (k.status in setOf("pending", "approved")) throw Fail(422, "Your KYC is already with us.")
    val fields = listOf("full_name", "nid_number", "date_of_birth", "bkash_number", "nagad_number", "bank_account_name", "bank_account_number", "bank_name", "bank_branch")
        .mapNotNull { name -> req.field(name)?.trim()?.ifBlank { null }?.let { name to it } }.toMap()
    if (fields["full_name"] == null) invalid("full_name", "Enter your name as it is written on your NID.")
    if (fields["nid_number"]?.takeIf { it.all(Char::isDigit) }?.length !in setOf(10, 13, 17)) invalid("nid_number", "Enter your NID number: 10, 13 or 17 digits.")
    if (fields["date_of_birth"] == null) invalid("date_of_birth", "Select your date of birth.")
    if (listOf("bkash_number", "nagad_number", "bank_account_number").none { it in fields }) invalid("bkash_number", "Enter an account for withdrawals.")
    val photos = listOf("nid_front", "nid_back", "selfie").map { req.file(it) ?: invalid(it, "Add all three photos.") }
    if (email == null) throw Fail(422, "Add an email address to your account first.", "email_required")
    k.fields = fields
    k.files = photos.map(::store)
    k.submittedAt = now()
    k.status = "awaiting_code"
    sendCode("kyc", email)
    return kycDto(k)
}

internal fun Backend.verifyKyc(k: Kyc, email: String?, code: String): KycDto {
    if (k.status != "awaiting_code") throw Fail(422, "There is no KYC waiting for a code.")
    if (email == null || !checkCode("kyc", email, code)) invalid("code", "That code is not valid. Check the latest email we sent.")
    k.status = "pending"
    return kycDto(k)
}

/**
 * The withdrawal page of [ownerId], whose withdrawable money is [earned] less [held] and what is already asked for.
 * Only an account that earns ([allowed]) withdraws; until its KYC is approved, the KYC says so.
 */
internal fun Backend.withdrawalsDto(ownerId: Long, k: Kyc, earned: Long, held: Long, allowed: Boolean = true): WithdrawalsResponse {
    val mine = withdrawals.filter { it.ownerId == ownerId }
    val open = mine.filter { it.status == "pending" }
    return WithdrawalsResponse(
        allowed = allowed, message = if (allowed) null else "Only hosts can withdraw earnings.",
        withdrawable = money(withdrawable(ownerId, earned, held)), pending = money(open.sumOf { it.amount }), onHold = money(held),
        minimum = money(seed.withdrawals.minimum), holdDays = seed.withdrawals.holdDays,
        methods = accounts(k).map { OptionDto(it.method, "${it.label} ${it.number}") }, hasOpen = open.isNotEmpty(),
        withdrawals = mine.reversed().map(::withdrawalDto), kyc = kycDto(k),
    )
}

private fun Backend.withdrawable(ownerId: Long, earned: Long, held: Long) =
    (earned - held - withdrawals.filter { it.ownerId == ownerId && it.status != "rejected" }.sumOf { it.amount }).coerceAtLeast(0)

internal fun withdrawalDto(w: Withdrawal) = WithdrawalDto(w.reference, money(w.amount), w.method, w.status)

/** A withdrawal to one of the accounts of an approved KYC; it stays pending until someone pays it. */
internal fun Backend.withdraw(ownerId: Long, k: Kyc, earned: Long, held: Long, r: WithdrawalRequest): Withdrawal {
    if (k.status != "approved") forbidden("Complete your KYC to withdraw.", "kyc_required")
    if (withdrawals.any { it.ownerId == ownerId && it.status == "pending" }) throw Fail(422, "You already have a withdrawal in progress.")
    val account = accounts(k).firstOrNull { it.method == r.method } ?: invalid("method", "Choose an account from your KYC.")
    val amount = (r.amount * 100).roundToLong()
    if (amount < seed.withdrawals.minimum) invalid("amount", "The minimum withdrawal is ${money(seed.withdrawals.minimum)}.")
    val available = withdrawable(ownerId, earned, held)
    if (amount > available) invalid("amount", "You can withdraw up to ${money(available)}.")
    return Withdrawal("WD-${newId()}", ownerId, amount, account.method, account.number, now()).also { withdrawals += it }
}

private fun km(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    fun rad(d: Double) = Math.toRadians(d)
    val h = sin(rad(b.first - a.first) / 2).pow(2) + cos(rad(a.first)) * cos(rad(b.first)) * sin(rad(b.second - a.second) / 2).pow(2)
    return 2 * 6371 * asin(sqrt(h))
}

/** An active ad past its last day has ended. */
private fun Backend.adState(ad: Ad): String {
    if (ad.state == "active" && ad.endsOn.isBefore(now().atOffset(ZoneOffset.UTC).toLocalDate())) ad.state = "ended"
    return ad.state
}

private fun Backend.myAdDto(ad: Ad) = MyAdDto(
    id = ad.id, advertiser = ad.advertiser, headline = ad.headline, body = ad.body, mediaType = ad.mediaType,
    ctaLabel = ad.ctaLabel, targetUrl = ad.targetUrl, area = ad.radiusKm?.let { "Within $it km" } ?: "Everywhere", days = ad.days,
    priceCoins = ad.price.toInt(), state = adState(ad), startsOn = ad.startsOn.toString(), endsOn = ad.endsOn.toString(),
    impressions = ad.impressions, clicks = ad.clicks,
)

internal fun Backend.moneyRoutes() {
    get("wallet") {
        ok(WalletResponse(
            WalletDto(money(user.coins), money(earnings(user.id).first)),
            seed.packages.map { WalletPackageDto(it.id, it.productId, money(it.coins), it.bonusCoins.takeIf { b -> b > 0 }?.let(::money), money(it.coins + it.bonusCoins), it.price, it.priceBdt) },
            EnabledDto(seed.googlePlay), seed.manualPayments,
            purchases.filter { it.userId == user.id }.reversed().map(::purchaseDto),
        ))
    }
    post("wallet/play-purchases") {
        val r = body<PlayPurchaseRequest>()
        if (seed.packages.none { it.productId == r.productId }) invalid("product_id", "Unknown product.")
        // The stand-in can't ask the store whether the token was paid, so it is never accepted.
        throw Fail(422, "This purchase could not be verified with Google Play.", "purchase_unverified")
    }
    post("wallet/manual-payments") {
        val r = body<ManualPaymentRequest>()
        if (!seed.manualPayments.enabled) forbidden("Manual payments are turned off.")
        val pkg = seed.packages.firstOrNull { it.id == r.packageId } ?: invalid("package_id", "Choose a package.")
        if (seed.manualPayments.methods.none { it.key == r.method }) invalid("method", "Choose how you paid.")
        if (r.senderNumber.isBlank()) invalid("sender_number", "Enter the number you paid from.")
        if (r.transactionId.isBlank()) invalid("transaction_id", "Enter the Transaction ID.")
        if (purchases.any { it.transactionId.equals(r.transactionId, true) }) invalid("transaction_id", "This Transaction ID was already sent.")
        val p = Purchase(newId(), user.id, pkg, r.method, r.transactionId, now()).also { purchases += it }
        txs += Tx(newId(), user.id, "purchase", "Coins by ${r.method}", pkg.coins + pkg.bonusCoins, credit = true, at = now(), status = "pending")
        ok(PurchaseResponse(purchaseDto(p)), 201)
    }
    get("wallet/transactions") {
        val (page, next) = txs.filter { it.ownerId == user.id }.reversed().paged(page)
        ok(TransactionsResponse(page.map {
            TransactionDto(it.id.toString(), it.type, it.title, null, money(it.amount), if (it.credit) "credit" else "debit", it.earning, it.status, iso(it.at))
        }, next))
    }

    get("membership") { ok(membership(user)) }
    post("membership/subscribe") {
        val r = body<SubscribeRequest>()
        val plan = seed.plans.firstOrNull { it.code == r.plan } ?: invalid("plan", "Choose a plan.")
        // A repeated client id is the same purchase, answered again.
        if (clientIds.add("${user.id}:${r.clientId}")) {
            spend(user, plan.coins, "membership", "${plan.name} membership")
            val from = user.planUntil?.takeIf { user.plan == plan.code && it.isAfter(now()) } ?: now()
            user.plan = plan.code
            user.planUntil = from.plusSeconds(plan.durationDays * 86_400)
        }
        ok(membership(user))
    }
    post("membership/boost") {
        val r = body<BoostRequest>()
        if (clientIds.add("${user.id}:${r.clientId}")) {
            if (activePlan(user)?.boostIncluded != true) spend(user, seed.boost.coins, "boost", "Profile boost")
            user.boostUntil = now().plusSeconds(seed.boost.minutes * 60)
        }
        ok(membership(user))
    }

    get("kyc") { ok(kycDto(user.kyc)) }
    post("kyc") { ok(submitKyc(this, user.kyc, user.email), 201) }
    // The app confirms an agent's KYC here too, with the agent's token.
    post("kyc/verify-otp") {
        val code = body<VerifyKycOtpRequest>().code
        val a = token?.let(sessions::get)?.let(agents::get)
        ok(if (a != null) verifyKyc(a.kyc, a.email, code) else verifyKyc(user.kyc, user.email, code))
    }
    get("withdrawals") {
        val (earned, held) = earnings(user.id)
        ok(withdrawalsDto(user.id, user.kyc, earned, held, user.isHost))
    }
    post("withdrawals") {
        if (!user.isHost) forbidden("Only hosts can withdraw earnings.")
        val (earned, held) = earnings(user.id)
        ok(WithdrawalCreatedResponse(withdrawalDto(withdraw(user.id, user.kyc, earned, held, body<WithdrawalRequest>()))), 201)
    }
    get("host/earnings") {
        val offset = ZoneOffset.ofTotalSeconds((query["utc_offset_minutes"]?.toIntOrNull() ?: 0) * 60)
        val today = now().atOffset(offset).toLocalDate()
        val mine = txs.filter { it.ownerId == user.id && it.earning }
        val myCalls = calls.values.filter { it.hostId == user.id && it.connectedAt != null }
        fun period(from: LocalDate?): EarningsPeriodDto {
            fun inside(at: Instant) = from == null || !at.atOffset(offset).toLocalDate().isBefore(from)
            val rows = mine.filter { inside(it.at) }
            val talks = myCalls.filter { inside(it.at) }
            return EarningsPeriodDto(
                money(rows.sumOf { it.amount }), money(rows.filter { it.type == "call" }.sumOf { it.amount }),
                money(rows.filter { it.type == "gift" }.sumOf { it.amount }), talks.size, talks.sumOf { duration(it) },
            )
        }
        val (earned, held) = earnings(user.id)
        ok(HostEarningsResponse(
            period(today), period(today.minusDays(6)), period(today.withDayOfMonth(1)), period(null), money(held),
            money(withdrawable(user.id, earned, held)), money(withdrawals.filter { it.ownerId == user.id && it.status == "pending" }.sumOf { it.amount }),
            seed.withdrawals.holdDays,
        ))
    }

    get("ads/pricing") { ok(seed.adPricing.copy(balanceCoins = user.coins.toInt(), hasLocation = user.location != null)) }
    get("ads/mine") { ok(MyAdsResponse(ads.values.filter { it.userId == user.id }.reversed().map { myAdDto(it) })) }
    post("ads/mine") {
        val pricing = seed.adPricing
        if (!pricing.enabled) forbidden("Advertising is turned off.")
        val media = file("media") ?: invalid("media", "Add a photo or a video.")
        val target = field("target_url")?.trim().orEmpty()
        if (!Regex("https?://\\S+").matches(target)) invalid("target_url", "Enter a web address starting with http:// or https://.")
        val days = field("days")?.toIntOrNull()?.takeIf { it in 1..pricing.maxDays } ?: invalid("days", "Run an ad for 1 to ${pricing.maxDays} days.")
        val radius = field("radius_km")?.toIntOrNull()
        val option = pricing.options.firstOrNull { it.radiusKm == radius } ?: invalid("radius_km", "Choose an area.")
        val place = field("latitude")?.toDoubleOrNull()?.let { lat -> field("longitude")?.toDoubleOrNull()?.let { lat to it } } ?: user.location
        if (radius != null && place == null) invalid("radius_km", "Turn on location to reach people near you.")
        val price = option.coinsPerDay.toLong() * days
        spend(user, price, "ad", "Advert for $days days")
        val ad = Ad(
            newId(), user.id, field("advertiser")?.trim()?.ifBlank { null } ?: user.name, field("headline"), field("body"),
            if (media.type.orEmpty().startsWith("video")) "video" else "image", store(media), field("cta_label")?.ifBlank { null } ?: "Learn more",
            target, days, radius, place, price, now().atOffset(ZoneOffset.UTC).toLocalDate(),
        )
        ad.state = if (pricing.autoApprove) "active" else "in_review"
        ads[ad.id] = ad
        ok(MyAdResponse(myAdDto(ad)), 201)
    }
    post("ads/mine/{id}/toggle") {
        val ad = ads[id()]?.takeIf { it.userId == user.id } ?: notFound()
        ad.state = when (adState(ad)) {
            "active" -> "paused"
            "paused" -> "active"
            else -> invalid("state", "Only a running ad can be paused or resumed.")
        }
        ok(MyAdResponse(myAdDto(ad)))
    }
    get("ads/feed") {
        val here = user.location
        val shown = ads.values.filter { adState(it) == "active" && (it.radiusKm == null || (here != null && it.place != null && km(here, it.place) <= it.radiusKm)) }
            .sortedBy { it.impressions }.take(5)
        ok(AdsFeedResponse(shown.map { AdDto(it.id, it.advertiser, it.headline, it.body, it.mediaType, it.mediaUrl, null, it.ctaLabel, it.targetUrl) }))
    }
    post("ads/{id}/impression") {
        user
        (ads[id()] ?: notFound()).impressions++
        ok(AdAckResponse())
    }
    post("ads/{id}/click") {
        user
        (ads[id()] ?: notFound()).clicks++
        ok(AdAckResponse())
    }
    get("app/ads") { ok(adsConfig) }
}

private fun purchaseDto(p: Purchase) =
    PurchaseDto(p.id, p.status, p.method, p.transactionId, p.pkg.priceBdt, money(p.pkg.coins + p.pkg.bonusCoins))
