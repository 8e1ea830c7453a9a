// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds conversations and messages: the list, the thread with its cursors
// (after_id, before_id, since), text, media, location and reply messages, reactions, deletes, typing,
// read and delivered marks, and the lock on conversations that may no longer send.
package com.telmetro.backend

import com.telmetro.app.data.api.AttachmentDto
import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.ConversationDto
import com.telmetro.app.data.api.ConversationsResponse
import com.telmetro.app.data.api.LastMessageDto
import com.telmetro.app.data.api.LocationDto
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.data.api.MessageReactionsDto
import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.ReactRequest
import com.telmetro.app.data.api.ReadRequest
import com.telmetro.app.data.api.ReplyDto
import com.telmetro.app.data.api.SendLocationRequest
import com.telmetro.app.data.api.SendTextRequest
import com.telmetro.app.data.api.ThreadConversationDto
import com.telmetro.app.data.api.ThreadResponse
import java.time.Instant
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class Conversation(val id: Long, val a: Long, val b: Long) {
    var matchId: Long? = null
    val read = mutableMapOf<Long, Long>()
    val delivered = mutableMapOf<Long, Long>()
    val typingUntil = mutableMapOf<Long, Instant>()
    fun other(u: Long) = if (u == a) b else a
}

internal class Message(
    val id: Long, val conversationId: Long, val senderId: Long, val clientId: String?, val type: String, var body: String?,
    var attachment: AttachmentDto?, val location: LocationDto?, val replyToId: Long?, val at: Instant,
) {
    val reactions = mutableMapOf<Long, String>()
    var updatedAt = at
    var deletedAt: Instant? = null
}

internal fun Backend.conversationBetween(a: Long, b: Long) = conversations.values.firstOrNull { setOf(it.a, it.b) == setOf(a, b) }
    ?: Conversation(newId(), a, b).also { conversations[it.id] = it }

/** Why [v] may not send in [c] now, or null when they may. */
private fun Backend.lockReason(c: Conversation, v: User): String? {
    val other = users.getValue(c.other(v.id))
    val match = c.matchId?.let(matches::get)
    return when {
        !visible(v, other) -> "You can't message this person."
        match?.ended == false || other.id in friendIds(v.id) -> null
        match != null -> "You are no longer matched."
        else -> "You can message friends and matches only."
    }
}

private fun preview(m: Message) = when {
    m.deletedAt != null -> "Message deleted"
    m.type == "text" -> m.body.orEmpty()
    else -> mapOf("image" to "Photo", "voice" to "Voice message", "file" to "File", "location" to "Location")[m.type] ?: m.type
}

private fun Backend.messageDto(v: User, m: Message) = MessageDto(
    id = m.id, clientMessageId = m.clientId, type = m.type, body = m.body, isMine = m.senderId == v.id, deleted = m.deletedAt != null,
    replyTo = m.replyToId?.let(messages::get)?.let { ReplyDto(it.id, preview(it), it.senderId == v.id) }, attachment = m.attachment,
    location = m.location, reactions = MessageReactionsDto(m.reactions.values.groupingBy { it }.eachCount(), m.reactions[v.id]),
    createdAt = iso(m.at),
)

private fun Backend.myConversation(v: User, id: Long) = conversations[id]?.takeIf { v.id == it.a || v.id == it.b } ?: notFound()

private fun Backend.myMessage(v: User, id: Long) = messages[id]?.takeIf { conversations[it.conversationId]?.let { c -> v.id == c.a || v.id == c.b } == true }
    ?: notFound()

internal fun Backend.chatRoutes() {
    get("conversations") {
        val mine = conversations.values.filter { user.id == it.a || user.id == it.b }
        ok(ConversationsResponse(mine.sortedByDescending { c -> messages.values.lastOrNull { it.conversationId == c.id }?.id ?: c.id }.map { c ->
            val all = messages.values.filter { it.conversationId == c.id }
            ConversationDto(
                c.id, brief(user, users.getValue(c.other(user.id))),
                all.lastOrNull()?.let { LastMessageDto(preview(it), it.senderId == user.id, iso(it.at)) },
                all.count { it.senderId != user.id && it.id > (c.read[user.id] ?: 0) },
            )
        }))
    }
    get("conversations/{id}/messages") {
        val c = myConversation(user, id())
        val other = users.getValue(c.other(user.id))
        val all = messages.values.filter { it.conversationId == c.id }
        val since = query["since"]?.let { runCatching { Instant.parse(it) }.getOrNull() }
        val after = query["after_id"]?.toLongOrNull()
        val before = query["before_id"]?.toLongOrNull()
        val list = when {
            // A poll also brings back older messages changed since its last server_time.
            after != null -> all.filter { it.id > after || (since != null && it.updatedAt.isAfter(since)) }
            before != null -> all.filter { it.id < before }.takeLast(30)
            else -> all.takeLast(30)
        }
        all.lastOrNull { it.senderId != user.id }?.let { c.delivered[user.id] = maxOf(c.delivered[user.id] ?: 0, it.id) }
        val reason = lockReason(c, user)
        ok(ThreadResponse(
            conversation = ThreadConversationDto(c.id, c.matchId?.takeIf { matches[it]?.ended == false }, brief(user, other), reason == null, reason),
            messages = list.map { messageDto(user, it) },
            deletedIds = all.filter { m -> m.deletedAt?.let { since == null || it.isAfter(since) } == true }.map { it.id },
            otherDeliveredId = c.delivered[other.id] ?: 0, otherReadId = c.read[other.id] ?: 0,
            typing = c.typingUntil[other.id]?.isAfter(now()) == true,
            hasMore = list.firstOrNull()?.let { first -> all.any { it.id < first.id } } ?: false,
            serverTime = iso(now()),
        ))
    }
    post("conversations/{id}/messages") {
        val c = myConversation(user, id())
        lockReason(c, user)?.let { throw Fail(403, it, "conversation_locked") }
        val type: String
        val clientId: String
        var content: String? = null
        var location: LocationDto? = null
        var attachment: AttachmentDto? = null
        val replyTo: Long?
        if (isJson) {
            type = json.parseToJsonElement(text()).jsonObject["type"]?.jsonPrimitive?.content ?: "text"
            if (type == "location") {
                val r = body<SendLocationRequest>()
                clientId = r.clientMessageId
                location = LocationDto(r.latitude, r.longitude, r.label)
                replyTo = r.replyToId
            } else {
                val r = body<SendTextRequest>()
                clientId = r.clientMessageId
                content = r.body.trim().ifBlank { invalid("body", "Write a message.") }
                replyTo = r.replyToId
            }
        } else {
            type = field("type") ?: invalid("type", "Say what kind of message this is.")
            if (type !in setOf("image", "voice", "file")) invalid("type", "Unknown message type.")
            clientId = field("client_message_id") ?: invalid("client_message_id", "The message has no client id.")
            val part = file(type) ?: invalid(type, "Add the $type to send.")
            attachment = AttachmentDto(store(part), part.type, field("duration_seconds")?.toIntOrNull(), part.fileName, part.bytes.size.toLong())
            replyTo = field("reply_to_id")?.toLongOrNull()
        }
        if (replyTo != null && messages[replyTo]?.conversationId != c.id) invalid("reply_to_id", "That message is not in this conversation.")
        // A resend with the same client id gets the message already saved.
        val m = messages.values.firstOrNull { it.conversationId == c.id && it.senderId == user.id && it.clientId == clientId }
            ?: Message(newId(), c.id, user.id, clientId, type, content, attachment, location, replyTo, now()).also {
                messages[it.id] = it
                c.typingUntil.remove(user.id)
                notify(c.other(user.id), "message", user, "${user.name}: ${preview(it)}", c.id)
            }
        ok(ChatMessageResponse(messageDto(user, m)), 201)
    }
    post("messages/{id}/react") {
        val m = myMessage(user, id())
        val emoji = body<ReactRequest>().emoji.ifBlank { invalid("emoji", "Choose a reaction.") }
        if (m.reactions[user.id] == emoji) m.reactions.remove(user.id) else m.reactions[user.id] = emoji
        m.updatedAt = now()
        ok(ChatMessageResponse(messageDto(user, m)))
    }
    delete("messages/{id}") {
        val m = myMessage(user, id())
        if (m.senderId != user.id) forbidden("You can only delete your own messages.")
        m.body = null
        m.attachment = null
        m.deletedAt = now()
        m.updatedAt = now()
        ok(MessageResponse("Message deleted."))
    }
    post("conversations/{id}/typing") {
        myConversation(user, id()).typingUntil[user.id] = now().plusSeconds(6)
        ok(MessageResponse("Typing."))
    }
    post("conversations/{id}/read") {
        val c = myConversation(user, id())
        c.read[user.id] = maxOf(c.read[user.id] ?: 0, body<ReadRequest>().messageId)
        ok(MessageResponse("Read."))
    }
}
