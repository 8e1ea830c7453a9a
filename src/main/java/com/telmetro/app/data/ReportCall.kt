/*
 * Builds and sends a user report, normalizing only the free-text description.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReportRequest

/** `report`: trims [description], treating blank as null, and sends a [ReportRequest]. */
internal class ReportCall(
    private val userId: Long,
    private val reason: String,
    private val description: String?,
    private val conversationId: Long?,
    private val messageId: Long?,
    private val block: Boolean
) {
    /**
     * A null description stays null, " spam " becomes "spam" and "   " becomes null; reason and
     * the other fields are sent unchanged.
     */
    suspend operator fun invoke(api: TelmeTroApi) = api.report(
        ReportRequest(
            userId = userId,
            reason = reason,
            description = description?.trim()?.takeIf { it.isNotBlank() },
            conversationId = conversationId,
            messageId = messageId,
            block = block
        )
    )
}
