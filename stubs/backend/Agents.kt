// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds agents (only the seed creates them): sign-in by password or by the
// Google id token's email, their dashboard, their hosts (search, paging, adding a new or registered
// account as a host), commissions on their hosts' call earnings, withdrawals, and agent KYC.
package com.telmetro.backend

import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.AgentAuthResponse
import com.telmetro.app.data.api.AgentCommissionDto
import com.telmetro.app.data.api.AgentCommissionHostDto
import com.telmetro.app.data.api.AgentCommissionSummaryDto
import com.telmetro.app.data.api.AgentCommissionsResponse
import com.telmetro.app.data.api.AgentDto
import com.telmetro.app.data.api.AgentGoogleLoginRequest
import com.telmetro.app.data.api.AgentHostDto
import com.telmetro.app.data.api.AgentHostResponse
import com.telmetro.app.data.api.AgentHostsResponse
import com.telmetro.app.data.api.AgentLoginRequest
import com.telmetro.app.data.api.AgentMeResponse
import com.telmetro.app.data.api.AgentWithdrawalCreatedResponse
import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.WithdrawalRequest
import java.time.Instant

internal class Agent(val id: Long, val name: String, val email: String, val password: String, val code: String, val commissionPercent: Int) {
    val kyc = Kyc()
}

internal class Commission(
    val id: Long, val agentId: Long, val hostId: Long, val callType: String, val startedAt: Instant, val durationSeconds: Int,
    val hostEarned: Long, val percent: Int, val amount: Long,
)

private fun Backend.hostsOf(a: Agent) = users.values.filter { it.agentId == a.id && it.isHost }

private fun Backend.earned(a: Agent) = commissions.filter { it.agentId == a.id }.sumOf { it.amount }

private fun Backend.agentDto(a: Agent): AgentDto {
    val earned = earned(a)
    val taken = withdrawals.filter { it.ownerId == a.id && it.status != "rejected" }.sumOf { it.amount }
    return AgentDto(
        a.id, a.name, a.email, a.code, a.commissionPercent, hostsOf(a).size, hostsOf(a).count { isOnline(it) },
        // Nothing pays a withdrawal here, so nothing is paid yet.
        AgentCommissionSummaryDto(money(earned), money(0), money(earned), money(earned - taken)),
    )
}

private fun Backend.agentHostDto(u: User) = AgentHostDto(
    id = u.id, accountNumber = u.accountNumber, name = u.name, email = u.email, mobile = u.mobile, country = u.country,
    status = if (u.deleted) "deleted" else "active", isOnline = isOnline(u),
    calls = calls.values.count { it.hostId == u.id && it.connectedAt != null }, hostEarnings = money(earnings(u.id).first),
    commission = money(commissions.filter { it.hostId == u.id }.sumOf { it.amount }), createdAt = iso(u.createdAt),
)

internal fun Backend.agentRoutes() {
    post("agent/login") {
        val r = body<AgentLoginRequest>()
        val a = agents.values.firstOrNull { it.email.equals(r.email, true) && it.password == hash(r.password) }
            ?: invalid("email", "These credentials do not match our records.")
        ok(AgentAuthResponse(issueToken(a.id), agentDto(a)))
    }
    post("agent/google") {
        val email = claims(body<AgentGoogleLoginRequest>().idToken)["email"]
        val a = agents.values.firstOrNull { it.email.equals(email, true) } ?: forbidden("No agent account uses this Google account.")
        ok(AgentAuthResponse(issueToken(a.id), agentDto(a)))
    }
    post("agent/logout") {
        agent
        sessions.remove(token)
        ok(MessageResponse("Signed out."))
    }
    get("agent/me") { ok(AgentMeResponse(agentDto(agent))) }
    get("agent/hosts") {
        val q = query["q"]?.trim().orEmpty()
        val hosts = hostsOf(agent).filter { u -> q.isEmpty() || listOfNotNull(u.name, u.email, u.mobile, u.accountNumber).any { it.contains(q, true) } }
        val (page, next) = hosts.reversed().paged(page)
        ok(AgentHostsResponse(page.map { agentHostDto(it) }, next))
    }
    post("agent/hosts") {
        val r = body<AddHostRequest>()
        val a = agent
        // A registered account joins with its own password; otherwise a new account is made.
        val existing = findLogin(r.email) ?: findLogin(r.mobile)
        val u = if (existing != null) {
            if (existing.password != hash(r.password)) invalid("password", "That account's password is not correct.")
            if (existing.agentId != null && existing.agentId != a.id) invalid("email", "This account already belongs to another agent.")
            existing
        } else {
            if (r.email.isNullOrBlank() && r.mobile.isNullOrBlank()) invalid("email", "Enter an email or a mobile number.")
            checkPassword(r.password, null)
            val email = claimEmail(null, r.email)
            createUser(r.name, r.dateOfBirth, r.gender, r.country ?: "", null).also {
                it.email = email
                it.mobile = r.mobile?.trim()?.ifBlank { null }
                it.password = hash(r.password)
            }
        }
        u.isHost = true
        u.agentId = a.id
        if (u.audioRate == 0L) u.audioRate = seed.calls.audioRate
        if (u.videoRate == 0L) u.videoRate = seed.calls.videoRate
        ok(AgentHostResponse(agentHostDto(u)), 201)
    }
    get("agent/commissions") {
        val (page, next) = commissions.filter { it.agentId == agent.id }.reversed().paged(page)
        ok(AgentCommissionsResponse(page.map {
            AgentCommissionDto(
                it.id, AgentCommissionHostDto(it.hostId, users[it.hostId]?.name.orEmpty()), it.callType, iso(it.startedAt), it.durationSeconds,
                money(it.hostEarned), it.percent, money(it.amount),
            )
        }, next))
    }
    get("agent/withdrawals") { ok(withdrawalsDto(agent.id, agent.kyc, earned(agent), 0)) }
    post("agent/withdrawals") {
        val w = withdraw(agent.id, agent.kyc, earned(agent), 0, body<WithdrawalRequest>())
        ok(AgentWithdrawalCreatedResponse(withdrawalDto(w)), 201)
    }
    get("agent/kyc") { ok(kycDto(agent.kyc)) }
    post("agent/kyc") { ok(submitKyc(this, agent.kyc, agent.email), 201) }
}
