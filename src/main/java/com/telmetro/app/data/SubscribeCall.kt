package com.telmetro.app.data

import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SubscribeRequest
import java.util.UUID

// Each invocation sends a fresh random UUID with the plan.
internal class SubscribeCall(private val plan: String):
    suspend (TelmeTroApi) -> MembershipResponse {
    /**
     * Retrying with this same instance still gets a new UUID, because it is generated per call.
     */
    override suspend fun invoke(api: TelmeTroApi) =
        api.subscribe(SubscribeRequest(plan, UUID.randomUUID().toString()))
}
