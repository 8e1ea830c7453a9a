// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds the social side: people as others see them, posts (feed, text and
// media, reactions, comments, shares, views), channels, reels, discover with its daily limits, likes
// and matches, friends and requests, following, blocking, reports, search and notifications.
package com.telmetro.backend

import com.telmetro.app.data.api.BlockedPeopleResponse
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.ChannelBriefDto
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.ChannelFollowResponse
import com.telmetro.app.data.api.ChannelResponse
import com.telmetro.app.data.api.DiscoverResponse
import com.telmetro.app.data.api.FollowResponse
import com.telmetro.app.data.api.FriendDirectoryResponse
import com.telmetro.app.data.api.FriendMessageResponse
import com.telmetro.app.data.api.FriendProfileResponse
import com.telmetro.app.data.api.FriendRequestDto
import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.FriendSearchResponse
import com.telmetro.app.data.api.FriendsListResponse
import com.telmetro.app.data.api.LikesReceivedResponse
import com.telmetro.app.data.api.LimitsDto
import com.telmetro.app.data.api.MatchDto
import com.telmetro.app.data.api.MatchesResponse
import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.MyChannelsResponse
import com.telmetro.app.data.api.NotificationDto
import com.telmetro.app.data.api.NotificationsResponse
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.data.api.PersonPhotoDto
import com.telmetro.app.data.api.PersonResponse
import com.telmetro.app.data.api.PostCommentDto
import com.telmetro.app.data.api.PostCommentRequest
import com.telmetro.app.data.api.PostCommentResponse
import com.telmetro.app.data.api.PostCommentsResponse
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.data.api.PostLikeResponse
import com.telmetro.app.data.api.PostUploadResponse
import com.telmetro.app.data.api.PostViewResponse
import com.telmetro.app.data.api.PostsFeedResponse
import com.telmetro.app.data.api.ReelCommentDto
import com.telmetro.app.data.api.ReelCommentRequest
import com.telmetro.app.data.api.ReelCommentResponse
import com.telmetro.app.data.api.ReelCommentsResponse
import com.telmetro.app.data.api.ReelDto
import com.telmetro.app.data.api.ReelDuetOfDto
import com.telmetro.app.data.api.ReelLikeResponse
import com.telmetro.app.data.api.ReelSoundDto
import com.telmetro.app.data.api.ReelUploadResponse
import com.telmetro.app.data.api.ReelsFeedResponse
import com.telmetro.app.data.api.ReportRequest
import com.telmetro.app.data.api.SearchResponse
import com.telmetro.app.data.api.SharePostRequest
import com.telmetro.app.data.api.SharedPostDto
import com.telmetro.app.data.api.SuggestedChannelsResponse
import com.telmetro.app.data.api.SuperLikeRequest
import com.telmetro.app.data.api.SwipeResponse
import com.telmetro.app.data.api.UnfriendResponse
import com.telmetro.app.data.api.UnmatchResponse
import com.telmetro.app.data.api.UnreadResponse
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

internal class Comment(val id: Long, val userId: Long, val body: String, val at: Instant)

internal class Post(
    val id: Long, val userId: Long, val channelId: Long?, val mediaType: String, val mediaUrl: String?, val caption: String?,
    val textStyle: String?, val durationSeconds: Int?, val sharedId: Long?, val at: Instant,
) {
    val likes = linkedMapOf<Long, String>()
    val comments = mutableListOf<Comment>()
    val viewers = mutableSetOf<Long>()
    var deleted = false
}

internal class Channel(val id: Long, val ownerId: Long, var name: String, val at: Instant) {
    var description: String? = null
    var category: String? = null
    var website: String? = null
    var photoUrl: String? = null
    var bannerUrl: String? = null
    val followers = mutableSetOf<Long>()
}

internal class Reel(
    val id: Long, val userId: Long, val videoUrl: String, val caption: String?, val durationSeconds: Int,
    val soundReelId: Long?, val duetOfId: Long?, val edits: Map<String, String>, val at: Instant,
) {
    val likes = mutableSetOf<Long>()
    val comments = mutableListOf<Comment>()
}

/** One discover decision: kind is like, super_like or pass. */
internal class Swipe(val from: Long, val to: Long, val kind: String, val message: String?, val at: Instant)
internal class Match(val id: Long, val a: Long, val b: Long, val at: Instant, val conversationId: Long) { var ended = false }
internal class FriendRequest(val id: Long, val from: Long, val to: Long) { var status = "pending" }
internal class Notice(val id: Long, val userId: Long, val type: String, val text: String, val actorId: Long, val refId: Long?, val at: Instant) {
    var read = false
}

internal fun <T> List<T>.paged(page: Int, size: Int = 20): Pair<List<T>, Int?> =
    drop((page - 1) * size).take(size) to (page + 1).takeIf { page * size < this.size }

internal fun Backend.visible(viewer: User, other: User) = !other.deleted && other.id !in viewer.blocked && viewer.id !in other.blocked

/** Another person the viewer may see, or 404. */
internal fun Backend.person(viewer: User, id: Long): User = users[id]?.takeIf { visible(viewer, it) } ?: notFound()

internal fun Backend.notify(to: Long, type: String, actor: User, text: String, refId: Long?) {
    val target = users[to] ?: return
    if (to != actor.id && visible(target, actor)) notices += Notice(newId(), to, type, text, actor.id, refId, now())
}

internal fun Backend.friendIds(u: Long) = friendRequests.values.filter { it.status == "accepted" && (it.from == u || it.to == u) }
    .map { if (it.from == u) it.to else it.from }.toSet()

internal fun Backend.pendingRequest(from: Long, to: Long) = friendRequests.values.firstOrNull { it.status == "pending" && it.from == from && it.to == to }

private fun Backend.friendStatus(v: Long, o: Long) = when {
    o in friendIds(v) -> "friends"
    pendingRequest(v, o) != null -> "pending_sent"
    pendingRequest(o, v) != null -> "pending_received"
    else -> "none"
}

internal fun Backend.brief(v: User, u: User) = BriefPersonDto(
    id = u.id, name = u.name, age = u.age(LocalDate.now()), country = u.country, photoUrl = u.photoUrl,
    isVerified = u.verification.status == "verified", isOnline = isOnline(u), isHost = u.isHost,
    superLike = swipes.any { it.from == u.id && it.to == v.id && it.kind == "super_like" }, accountNumber = u.accountNumber,
    friendshipStatus = friendStatus(v.id, u.id), isNew = u.createdAt.isAfter(now().minusSeconds(7 * 86_400)),
    mutualFriendsCount = (friendIds(v.id) intersect friendIds(u.id)).size, following = u.id in v.following,
)

/** A full profile as the viewer [v] sees it, with the friendship between them and [u]'s latest reels. */
internal fun Backend.personDto(v: User, u: User) = PersonDto(
    u.id, u.name, u.photos.mapNotNull { p -> p.url?.let { PersonPhotoDto(it, p.thumbUrl) } },
    friendshipStatus = friendStatus(v.id, u.id), friendRequestId = pendingRequest(u.id, v.id)?.id,
    age = u.age(LocalDate.now()), country = u.country, city = u.city, bio = u.bio, isVerified = u.verification.status == "verified",
    isOnline = isOnline(u), interests = seed.profileOptions.interests.filter { it.id in u.interestIds }.map { it.name },
    reels = reels.values.filter { it.userId == u.id }.reversed().take(10).map { reelDto(v, it) },
)

internal fun channelBrief(v: User, c: Channel) = ChannelBriefDto(c.id, c.name, c.photoUrl, c.ownerId == v.id, v.id in c.followers)

internal fun channelDto(v: User, c: Channel) = ChannelDto(
    c.id, c.name, c.description, c.category, c.website, c.photoUrl, c.bannerUrl, c.followers.size, c.ownerId == v.id,
    v.id in c.followers, iso(c.at),
)

private fun Backend.postDto(v: User, p: Post) = PostDto(
    id = p.id, user = users[p.userId]?.let { brief(v, it) }, channel = p.channelId?.let { channels[it] }?.let { channelBrief(v, it) },
    sharedPost = p.sharedId?.let { id ->
        posts[id]?.takeIf { !it.deleted }?.let {
            SharedPostDto(
                it.id, true, it.mediaType, it.mediaUrl, null, it.caption, it.textStyle, it.durationSeconds,
                users[it.userId]?.let { u -> brief(v, u) }, it.channelId?.let(channels::get)?.let { c -> channelBrief(v, c) }, iso(it.at),
            )
        } ?: SharedPostDto(id, available = false)
    },
    mediaType = p.mediaType, mediaUrl = p.mediaUrl, caption = p.caption, textStyle = p.textStyle, likesCount = p.likes.size, liked = v.id in p.likes, myReaction = p.likes[v.id],
    reactions = reactions(p), commentsCount = p.comments.size, viewsCount = p.viewers.size,
)

private fun reactions(p: Post) = p.likes.values.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }

/** A post the viewer may see: its author visible, and a channel post only to the channel's owner and followers. */
private fun Backend.inFeed(v: User, p: Post) = !p.deleted && users[p.userId]?.let { visible(v, it) } == true &&
    (p.channelId == null || channels.getValue(p.channelId).let { it.ownerId == v.id || v.id in it.followers })

private fun Backend.post(v: User, id: Long) = posts[id]?.takeIf { !it.deleted && users[it.userId]?.let { u -> visible(v, u) } == true } ?: notFound()

internal fun Backend.ownChannel(v: User, id: Long) = channels[id]?.takeIf { it.ownerId == v.id } ?: forbidden("You can only do this for your own channel.")

internal fun Backend.newPost(v: User, channelId: Long?, type: String, url: String?, caption: String?, style: String?, seconds: Int?, sharedId: Long?) =
    Post(newId(), v.id, channelId, type, url, caption, style, seconds, sharedId, now()).also { posts[it.id] = it }

private fun Backend.commentDto(v: User, c: Comment) = PostCommentDto(c.id, c.body, users[c.userId]?.let { brief(v, it) }, iso(c.at))

private fun Backend.reelDto(v: User, r: Reel) = ReelDto(
    id = r.id, videoUrl = r.videoUrl, caption = r.caption, durationSeconds = r.durationSeconds,
    user = users[r.userId]?.let { brief(v, it) }, likesCount = r.likes.size, commentsCount = r.comments.size, likedByMe = v.id in r.likes,
    // A reel without a borrowed sound offers its own.
    sound = (r.soundReelId?.let(reels::get) ?: r).let { ReelSoundDto(it.id, it.videoUrl, users[it.userId]?.name, it.durationSeconds) },
    duetOf = r.duetOfId?.let(reels::get)?.let { ReelDuetOfDto(it.id, users[it.userId]?.name) }, createdAt = iso(r.at),
)

private fun Backend.reel(v: User, id: Long) = reels[id]?.takeIf { users[it.userId]?.let { u -> visible(v, u) } == true } ?: notFound()

/** Today's likes and super likes left under the user's plan; null means no limit. */
private fun Backend.limits(u: User): LimitsDto {
    val plan = activePlan(u)?.limits ?: seed.freeLimits
    val today = now().atOffset(ZoneOffset.UTC).toLocalDate()
    fun used(kind: String) = swipes.count { it.from == u.id && it.kind == kind && it.at.atOffset(ZoneOffset.UTC).toLocalDate() == today }
    return LimitsDto(plan.likesPerDay?.let { (it - used("like")).coerceAtLeast(0) }, plan.superLikesPerDay?.let { (it - used("super_like")).coerceAtLeast(0) })
}

private fun Backend.activeMatch(a: Long, b: Long) = matches.values.firstOrNull { !it.ended && setOf(it.a, it.b) == setOf(a, b) }

private fun Backend.swipe(v: User, id: Long, kind: String, message: String? = null): SwipeResponse {
    val other = person(v, id)
    if (other.id == v.id) invalid("id", "You can't swipe on yourself.")
    val left = limits(v)
    if (kind == "like" && left.likesLeft == 0) throw Fail(429, "You've used today's likes. Upgrade for more.", "limit_reached")
    if (kind == "super_like" && left.superLikesLeft == 0) throw Fail(429, "You've used today's super likes.", "limit_reached")
    swipes.removeAll { it.from == v.id && it.to == other.id }
    swipes += Swipe(v.id, other.id, kind, message, now())
    var match = activeMatch(v.id, other.id)
    if (kind != "pass" && match == null) {
        if (swipes.any { it.from == other.id && it.to == v.id && it.kind != "pass" }) {
            match = Match(newId(), v.id, other.id, now(), conversationBetween(v.id, other.id).id).also { matches[it.id] = it }
            conversations.getValue(match.conversationId).matchId = match.id
            notify(other.id, "match", v, "You and ${v.name} like each other.", match.id)
            notify(v.id, "match", other, "You and ${other.name} like each other.", match.id)
        } else {
            notify(other.id, "liked_you", v, if (kind == "super_like") "Someone super liked you." else "Someone liked you.", null)
        }
    }
    return SwipeResponse(match != null && kind != "pass", match?.id, limits(v))
}

internal fun Backend.socialRoutes() {
    // ── Posts ──
    get("posts") {
        val (page, next) = posts.values.filter { inFeed(user, it) }.reversed().paged(page)
        ok(PostsFeedResponse(page.map { postDto(user, it) }, next))
    }
    post("posts") {
        val type = field("media_type") ?: "text"
        if (type !in setOf("text", "photo", "video")) invalid("media_type", "Choose a photo, a video or text.")
        val channelId = field("channel_id")?.toLongOrNull()?.also { ownChannel(user, it) }
        val caption = field("caption")?.trim()?.ifBlank { null }
        val media = if (type == "text") null else file(if (type == "video") "video" else "photo") ?: invalid(type, "Add a $type.")
        if (type == "text" && caption == null) invalid("caption", "Write something to post.")
        val p = newPost(user, channelId, type, media?.let(::store), caption, field("text_style"), field("duration_seconds")?.toIntOrNull(), null)
        ok(PostUploadResponse(postDto(user, p)), 201)
    }
    post("posts/{id}/like") {
        val p = post(user, id())
        val reaction = query["reaction"]
        when (val mine = p.likes[user.id]) {
            null -> {
                p.likes[user.id] = reaction ?: "like"
                notify(p.userId, "like", user, "${user.name} reacted to your post.", p.id)
            }
            else -> if (reaction != null && reaction != mine) p.likes[user.id] = reaction else p.likes.remove(user.id)
        }
        ok(PostLikeResponse(user.id in p.likes, p.likes.size, p.likes[user.id], reactions(p)))
    }
    get("posts/{id}/comments") {
        val (page, next) = post(user, id()).comments.reversed().paged(page)
        ok(PostCommentsResponse(page.map { commentDto(user, it) }, next))
    }
    post("posts/{id}/comments") {
        val p = post(user, id())
        val content = body<PostCommentRequest>().body.trim().ifBlank { invalid("body", "Write a comment.") }
        val c = Comment(newId(), user.id, content, now()).also { p.comments += it }
        notify(p.userId, "comment", user, "${user.name} commented on your post.", p.id)
        ok(PostCommentResponse(commentDto(user, c)), 201)
    }
    post("posts/{id}/share") {
        val p = post(user, id())
        val caption = body<SharePostRequest>().caption?.trim()?.ifBlank { null }
        ok(PostUploadResponse(postDto(user, newPost(user, null, "share", null, caption, null, null, p.sharedId ?: p.id))), 201)
    }
    post("posts/{id}/view") {
        val p = post(user, id())
        p.viewers += user.id
        ok(PostViewResponse(p.viewers.size))
    }
    delete("posts/{id}") {
        val p = post(user, id())
        if (p.userId != user.id && p.channelId?.let(channels::get)?.ownerId != user.id) forbidden("You can only delete your own posts.")
        p.deleted = true
        ok(MessageResponse("Post deleted."))
    }

    // ── Channels ──
    get("channels/mine") { ok(MyChannelsResponse(channels.values.filter { it.ownerId == user.id }.reversed().map { channelDto(user, it) })) }
    get("channels/suggested") {
        val all = channels.values.filter { it.ownerId != user.id && user.id !in it.followers && users[it.ownerId]?.let { o -> visible(user, o) } == true }
            .sortedByDescending { it.followers.size }
        val (page, next) = all.paged(page)
        // Past the last page the rail starts over.
        ok(SuggestedChannelsResponse(page.map { channelDto(user, it) }, next ?: 1))
    }
    get("channels/{id}") { ok(ChannelResponse(channelDto(user, channels[id()] ?: notFound()))) }
    get("channels/{id}/posts") {
        val c = channels[id()] ?: notFound()
        val (page, next) = posts.values.filter { it.channelId == c.id && !it.deleted }.reversed().paged(page)
        ok(PostsFeedResponse(page.map { postDto(user, it) }, next))
    }
    post("channels/{id}/follow") {
        val c = channels[id()] ?: notFound()
        if (!c.followers.remove(user.id)) c.followers += user.id
        ok(ChannelFollowResponse(user.id in c.followers, c.followers.size))
    }
    fun Req.fill(c: Channel): ChannelResponse {
        c.name = field("name")?.trim()?.ifBlank { null } ?: invalid("name", "Give your channel a name.")
        c.description = field("description")?.trim()?.ifBlank { null }
        c.category = field("category")?.trim()?.ifBlank { null }
        c.website = field("website")?.trim()?.ifBlank { null }
        file("photo")?.let { c.photoUrl = store(it) }
        file("banner")?.let { c.bannerUrl = store(it) }
        return ChannelResponse(channelDto(user, c))
    }
    post("channels") {
        val c = Channel(newId(), user.id, "", now())
        ok(fill(c).also { channels[c.id] = c }, 201)
    }
    post("channels/{id}") { ok(fill(ownChannel(user, id()))) }

    // ── Reels ──
    post("reels") {
        val video = file("video") ?: invalid("video", "Add a video.")
        val seconds = field("duration_seconds")?.toIntOrNull()?.takeIf { it in 1..3600 }
            ?: invalid("duration_seconds", "Reels can be at most 3600 seconds.")
        val sound = field("sound_reel_id")?.toLongOrNull()?.let { reel(user, it).id }
        val duet = field("duet_of_reel_id")?.toLongOrNull()?.let { reel(user, it).id }
        val edits = form.filterKeys { it in setOf("trim_start_ms", "trim_end_ms", "speed", "text", "text_color", "text_size", "text_x", "text_y", "cover_at_ms") }
            .mapValues { it.value.text }
        val r = Reel(newId(), user.id, store(video), field("caption")?.trim()?.ifBlank { null }, seconds, sound, duet, edits, now())
        reels[r.id] = r
        ok(ReelUploadResponse(reelDto(user, r)), 201)
    }
    get("reels") {
        val (page, next) = reels.values.filter { users[it.userId]?.let { u -> visible(user, u) } == true }.reversed().paged(page)
        ok(ReelsFeedResponse(page.map { reelDto(user, it) }, next))
    }
    get("people/{id}/reels") {
        val owner = person(user, id())
        val (page, next) = reels.values.filter { it.userId == owner.id }.reversed().paged(page)
        ok(ReelsFeedResponse(page.map { reelDto(user, it) }, next))
    }
    post("reels/{id}/like") {
        val r = reel(user, id())
        if (!r.likes.remove(user.id)) {
            r.likes += user.id
            notify(r.userId, "like", user, "${user.name} liked your reel.", r.id)
        }
        ok(ReelLikeResponse(user.id in r.likes, r.likes.size))
    }
    get("reels/{id}/comments") {
        val (page, next) = reel(user, id()).comments.reversed().paged(page)
        ok(ReelCommentsResponse(page.map { ReelCommentDto(it.id, it.body, users[it.userId]?.let { u -> brief(user, u) }, iso(it.at)) }, next))
    }
    post("reels/{id}/comments") {
        val r = reel(user, id())
        val content = body<ReelCommentRequest>().body.trim().ifBlank { invalid("body", "Write a comment.") }
        val c = Comment(newId(), user.id, content, now()).also { r.comments += it }
        notify(r.userId, "comment", user, "${user.name} commented on your reel.", r.id)
        ok(ReelCommentResponse(ReelCommentDto(c.id, c.body, brief(user, user), iso(c.at))), 201)
    }

    // ── Discover, likes and matches ──
    get("discover") {
        val minAge = query["min_age"]?.toIntOrNull() ?: 18
        val maxAge = query["max_age"]?.toIntOrNull() ?: Int.MAX_VALUE
        val gender = query["gender"] ?: when (user.gender) {
            "male" -> "female"
            "female" -> "male"
            else -> "everyone"
        }
        val today = LocalDate.now()
        val people = users.values.filter { u ->
            u.id != user.id && visible(user, u) && swipes.none { it.from == user.id && it.to == u.id } && activeMatch(user.id, u.id) == null &&
                (u.age(today) ?: 0) in minAge..maxAge && (gender == "everyone" || u.gender == gender) &&
                (query["verified_only"] != "1" || u.verification.status == "verified") && (query["online_only"] != "1" || isOnline(u))
        }.sortedWith(compareByDescending<User> { it.boostUntil?.isAfter(now()) == true }.thenByDescending { it.id })
        ok(DiscoverResponse(people.take(20).map { personDto(user, it) }, limits(user)))
    }
    post("discover/{id}/like") { ok(swipe(user, id(), "like")) }
    post("discover/{id}/super-like") { ok(swipe(user, id(), "super_like", body<SuperLikeRequest>().message)) }
    post("discover/{id}/pass") { ok(swipe(user, id(), "pass")) }
    get("people/{id}") {
        val other = person(user, id())
        ok(PersonResponse(personDto(user, other), activeMatch(user.id, other.id)?.id, swipes.any { it.from == user.id && it.to == other.id && it.kind != "pass" }))
    }
    get("likes/received") {
        val likers = swipes.filter { it.to == user.id && it.kind != "pass" }.mapNotNull { s -> users[s.from] }
            .filter { u -> visible(user, u) && swipes.none { it.from == user.id && it.to == u.id } && activeMatch(user.id, u.id) == null }
        val canSee = activePlan(user)?.seesLikes == true
        ok(LikesReceivedResponse(likers.size, canSee, if (canSee) likers.map { brief(user, it) } else emptyList()))
    }
    get("matches") {
        ok(MatchesResponse(matches.values.filter { !it.ended && user.id in setOf(it.a, it.b) }.reversed().mapNotNull { m ->
            val other = users.getValue(if (m.a == user.id) m.b else m.a).takeIf { visible(user, it) } ?: return@mapNotNull null
            val last = messages.values.lastOrNull { it.conversationId == m.conversationId }
            MatchDto(m.id, iso(m.at), m.conversationId, last?.let { iso(it.at) }, brief(user, other))
        }, swipes.count { it.from == user.id && it.kind != "pass" && activeMatch(user.id, it.to) == null }))
    }
    post("matches/{id}/unmatch") {
        val m = matches[id()]?.takeIf { !it.ended && user.id in setOf(it.a, it.b) } ?: notFound()
        m.ended = true
        ok(UnmatchResponse())
    }

    // ── Friends ──
    get("friends") {
        val pending = friendRequests.values.filter { it.status == "pending" }
        ok(FriendsListResponse(
            friendIds(user.id).mapNotNull(users::get).filter { visible(user, it) }.map { brief(user, it) },
            pending.filter { it.to == user.id && users[it.from]?.let { u -> visible(user, u) } == true }.map { FriendRequestDto(it.id, brief(user, users.getValue(it.from))) },
            pending.filter { it.from == user.id }.map { FriendRequestDto(it.id, brief(user, users.getValue(it.to))) },
        ))
    }
    get("friends/directory") {
        val mine = friendIds(user.id)
        val people = users.values.filter { it.id != user.id && visible(user, it) }
            .sortedWith(compareByDescending<User> { (friendIds(it.id) intersect mine).size }.thenByDescending { it.id })
        val (page, next) = people.paged(page)
        ok(FriendDirectoryResponse(page.map { brief(user, it) }, next))
    }
    get("friends/search") {
        val number = query["account_number"]?.trim()
        ok(FriendSearchResponse(users.values.firstOrNull { it.accountNumber == number && it.id != user.id && visible(user, it) }?.let { personDto(user, it) }))
    }
    get("friends/{id}") { ok(FriendProfileResponse(personDto(user, person(user, id())))) }
    post("friends/{id}/request") {
        val other = person(user, id())
        when {
            other.id == user.id -> invalid("id", "You can't add yourself.")
            other.id in friendIds(user.id) -> invalid("id", "You are already friends.")
            pendingRequest(user.id, other.id) != null -> Unit
            else -> pendingRequest(other.id, user.id)?.let {
                it.status = "accepted"
                notify(other.id, "friend_accepted", user, "${user.name} accepted your friend request.", it.id)
            } ?: FriendRequest(newId(), user.id, other.id).let {
                friendRequests[it.id] = it
                notify(other.id, "friend_request", user, "${user.name} sent you a friend request.", it.id)
            }
        }
        ok(FriendRequestResponse())
    }
    fun Req.respond(mine: (FriendRequest) -> Boolean, status: String): Reply {
        val r = friendRequests[id()]?.takeIf { it.status == "pending" && mine(it) } ?: notFound()
        r.status = status
        if (status == "accepted") notify(r.from, "friend_accepted", user, "${user.name} accepted your friend request.", r.id)
        return ok(FriendRequestResponse())
    }
    post("friend-requests/{id}/accept") { respond({ it.to == user.id }, "accepted") }
    post("friend-requests/{id}/reject") { respond({ it.to == user.id }, "rejected") }
    post("friend-requests/{id}/cancel") { respond({ it.from == user.id }, "cancelled") }
    post("friends/{id}/message") { ok(FriendMessageResponse(conversationBetween(user.id, person(user, id()).id).id)) }
    delete("friends/{id}") {
        val r = friendRequests.values.firstOrNull { it.status == "accepted" && setOf(it.from, it.to) == setOf(user.id, id()) } ?: notFound()
        r.status = "removed"
        ok(UnfriendResponse())
    }

    // ── Following, blocking, reports, search ──
    post("people/{id}/follow") {
        val other = person(user, id())
        if (!user.following.remove(other.id)) user.following += other.id
        ok(FollowResponse(other.id in user.following))
    }
    get("people/blocked") { ok(BlockedPeopleResponse(user.blocked.mapNotNull(users::get).map { brief(user, it) })) }
    post("people/{id}/block") {
        val other = users[id()]?.takeIf { !it.deleted && it.id != user.id } ?: notFound()
        user.blocked += other.id
        ok(MessageResponse("${other.name} has been blocked."))
    }
    delete("people/{id}/block") {
        if (!user.blocked.remove(id())) notFound()
        ok(MessageResponse("Unblocked."))
    }
    post("reports") {
        val r = body<ReportRequest>()
        if (r.reason.isBlank()) invalid("reason", "Choose a reason.")
        val other = users[r.userId] ?: notFound()
        reports += r
        if (r.block) user.blocked += other.id
        ok(MessageResponse("Thank you. Our team will review this report."), 201)
    }
    get("search") {
        val q = query["q"]?.trim().orEmpty().ifEmpty { invalid("q", "Type something to search.") }
        ok(SearchResponse(
            users.values.filter { it.id != user.id && visible(user, it) && (it.name.contains(q, true) || it.accountNumber == q) }.take(20).map { brief(user, it) },
            channels.values.filter { it.name.contains(q, true) && users[it.ownerId]?.let { o -> visible(user, o) } == true }.take(20).map { channelDto(user, it) },
        ))
    }

    // ── Notifications ──
    get("notifications") {
        val mine = notices.filter { it.userId == user.id }.reversed()
        val (page, next) = mine.paged(page)
        ok(NotificationsResponse(
            // Who liked you stays hidden, as likes received is for members.
            page.map { n -> NotificationDto(n.id, n.type, n.text, users[n.actorId]?.takeIf { n.type != "liked_you" }?.let { brief(user, it) }, n.refId, n.read, iso(n.at)) },
            next, mine.count { !it.read },
        ))
    }
    get("notifications/unread-count") { ok(UnreadResponse(notices.count { it.userId == user.id && !it.read })) }
    post("notifications/read") {
        notices.filter { it.userId == user.id }.forEach { it.read = true }
        ok(UnreadResponse(0))
    }
}
