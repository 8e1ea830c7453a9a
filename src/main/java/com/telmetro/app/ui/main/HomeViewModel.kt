package com.telmetro.app.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.FriendRequestResponse
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(internal val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()
    /**
     * Each ad id is counted once per feed visit; refresh clears the set.
     */
    private val countedAds = LinkedHashSet<Long>()
    /**
     * A repeat call for the same id does nothing, because add returns false for an id already in
     * the set.
     */
    fun adSeen(id: Long) { if (countedAds.add(id)) viewModelScope.launch { repository.adImpression(id) } }
    // Timeline de-dup: avoid hammering the view endpoint as cards scroll back on screen.
    private val viewedPostIds = LinkedHashSet<Long>()

    /** Send the user's current location to the server. */
    fun saveLocation(latitude: Double, longitude: Double) {
        viewModelScope.launch { repository.saveLocation(latitude, longitude) }
    }

    fun adTapped(id: Long) { viewModelScope.launch { repository.adClick(id) } }

    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            // A silent refresh shows no spinner and keeps the current error until the final
            // update. loading is still set to false at the end either way.
            if (!silent) _state.update { it.copy(loading = true, error = null) }
            // Fire all independent loads in parallel.
            val meDef     = async { fetchMe() }
            val hostsDef  = async { fetchHosts() }
            val unreadDef = async { repository.unreadNotifications() }
            val postsDef  = async { fetchPosts() }
            val dirDef    = async { fetchDirectory() }
            val reelsDef  = async { fetchReels() }
            val channelsDef = async { fetchChannels() }
            val liveDef   = async { fetchLive() }
            val adsCfgDef = async { fetchAds() }
            val adsDef    = async { fetchSponsored() }
            val suggestedDef = async { fetchSuggested() }

            // All loads are already running, so awaiting them in order takes about as long as the
            // slowest call.
            val meRes       = meDef.await()
            val hostsRes    = hostsDef.await()
            val unreadRes   = unreadDef.await()
            val postsRes    = postsDef.await()
            val dirRes      = dirDef.await()
            val reelsRes    = reelsDef.await()
            val channelsRes = channelsDef.await()
            val liveRes     = liveDef.await()
            val adsCfgRes   = adsCfgDef.await()
            val adsRes      = adsDef.await()
            // Clearing the seen-set once the new ads response is in makes the refreshed feed a new
            // visit, so each ad can count one more impression. This happens even when the ads call
            // failed and the old sponsored list is kept.
            countedAds.clear()
            val suggestedRes = suggestedDef.await()

            val suggestedBody = (suggestedRes as? ApiResult.Ok)?.value

            val hostsBody   = (hostsRes as? ApiResult.Ok)?.value
            val postsBody   = (postsRes as? ApiResult.Ok)?.value
            // People with any friendship status other than "none" are dropped, and at most 10 are
            // kept.
            val pymk = (dirRes as? ApiResult.Ok)?.value
                ?.people
                ?.filter { it.friendshipStatus == "none" }
                ?.take(10)
            val reels = (reelsRes as? ApiResult.Ok)?.value?.reels
            val myChannels = (channelsRes as? ApiResult.Ok)?.value?.channels
            val unread = (unreadRes as? ApiResult.Ok)?.value?.unread
            val liveStreams = (liveRes as? ApiResult.Ok)?.value?.streams
            val adsConfig = (adsCfgRes as? ApiResult.Ok)?.value
            val sponsored = (adsRes as? ApiResult.Ok)?.value?.ads

            // Each field falls back to its current value, so a failed call keeps the last good
            // data instead of blanking a section. postsNextPage has no fallback: a failed feed
            // call sets it to null, which stops loadMorePosts until a later success.
            _state.update { cur ->
                cur.copy(
                    loading = false,
                    me = (meRes as? ApiResult.Ok)?.value?.user ?: cur.me,
                    hosts = hostsBody?.hosts ?: cur.hosts,
                    billingIntervalSeconds = hostsBody?.billingIntervalSeconds ?: cur.billingIntervalSeconds,
                    freeCallSeconds = hostsBody?.freeCallSeconds ?: cur.freeCallSeconds,
                    unreadNotifications = unread ?: cur.unreadNotifications,
                    posts = postsBody?.posts ?: cur.posts,
                    postsNextPage = postsBody?.nextPage,
                    peopleYouMayKnow = pymk ?: cur.peopleYouMayKnow,
                    reels = reels ?: cur.reels,
                    channels = myChannels ?: cur.channels,
                    live = liveStreams ?: cur.live,
                    ads = adsConfig ?: cur.ads,
                    sponsored = sponsored ?: cur.sponsored,
                    suggestedChannels = suggestedBody?.channels ?: cur.suggestedChannels,
                    suggestedChannelsNextPage = if (suggestedBody != null) suggestedBody.nextPage else cur.suggestedChannelsNextPage,
                    error = (hostsRes as? ApiResult.Err)?.message ?: (meRes as? ApiResult.Err)?.message,
                )
            }
        }
    }

    /**
     * "Add friend" straight from the people-you-may-know rail: on success the person
     * is dropped from the rail. Errors are ignored.
     */
    fun sendFriendRequestFromSuggestion(id: Long) {
        viewModelScope.launch {
            when (repository.sendFriendRequest(id)) {
                is ApiResult.Ok -> _state.update {
                    // On failure the person stays on the rail and no message is shown.
                    it.copy(peopleYouMayKnow = it.peopleYouMayKnow.filterNot { p -> p.id == id })
                }
                is ApiResult.Err -> Unit
            }
        }
    }

    /**
     * Remove the suggestion from the rail locally, without telling the server, so the
     * card may reappear on the next refresh. [id] is a brief person (user) id.
     */
    fun dismissSuggestion(id: Long) {
        // This is a local change only, so the next state refresh can bring the card back.
        _state.update { it.copy(peopleYouMayKnow = it.peopleYouMayKnow.filterNot { p -> p.id == id }) }
    }

    // Load the next page of the timeline (triggered when the list nears the bottom).
    fun loadMorePosts() {
        // A null next page means the timeline is at its end. The loading flag is set before
        // launching, so a second call during the fetch returns early and cannot append the same
        // page twice.
        val next = _state.value.postsNextPage ?: return
        if (_state.value.postsLoadingMore) return
        _state.update { it.copy(postsLoadingMore = true) }
        viewModelScope.launch {
            when (val page = repository.posts(next)) {
                is ApiResult.Ok -> _state.update { it.copy(
                    postsLoadingMore = false,
                    posts = it.posts + page.value.posts,
                    postsNextPage = page.value.nextPage,
                ) }
                is ApiResult.Err -> _state.update { it.copy(postsLoadingMore = false, postMessage = page.message) }
            }
        }
    }

    fun uploadPost(
        file: File,
        mimeType: String,
        mediaType: String,
        durationSeconds: Int?,
        caption: String?,
        channelId: Long? = null,
    ) {
        _state.update { it.copy(uploadingPost = true) }
        viewModelScope.launch {
            when (val result = repository.uploadPost(file, mimeType, mediaType, durationSeconds, caption, channelId)) {
                is ApiResult.Ok -> _state.update {
                    // A new post goes to the top of the timeline and does not change the paging
                    // cursor.
                    it.copy(
                        uploadingPost = false,
                        posts = listOf(result.value.post) + it.posts,
                        postMessage = "Posted.",
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(uploadingPost = false, postMessage = result.message) }
            }
            // The file is deleted after both success and failure, so the caller must not reuse it
            // once the upload finishes.
            file.delete()
        }
    }

    fun postText(caption: String, style: String, channelId: Long?) {
        // This stops a double tap from creating the post twice. The caption is trimmed before it
        // is sent.
        if (_state.value.uploadingPost) return
        _state.update { it.copy(uploadingPost = true) }
        viewModelScope.launch {
            when (val result = repository.postText(caption.trim(), style, channelId)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        uploadingPost = false,
                        posts = listOf(result.value.post) + it.posts,
                        postMessage = "Posted.",
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(uploadingPost = false, postMessage = result.message) }
            }
        }
    }

    fun repostPost(id: Long) {
        viewModelScope.launch {
            when (val result = repository.sharePost(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(posts = listOf(result.value.post) + it.posts, postMessage = "Shared to your timeline.")
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    fun deletePost(id: Long) {
        viewModelScope.launch {
            when (val result = repository.deletePost(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(posts = it.posts.filterNot { p -> p.id == id }, postMessage = "Post deleted.")
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    fun toggleLikePost(id: Long, reaction: String? = null) {
        viewModelScope.launch {
            // Nothing changes before the server replies. On success, the post's count, liked flag,
            // reaction and reaction totals are all taken from the response.
            when (val result = repository.likePost(id, reaction)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        posts = it.posts.map { p ->
                            if (p.id == id) p.copy(
                                likesCount = result.value.likesCount,
                                liked = result.value.liked,
                                myReaction = result.value.myReaction,
                                reactions = result.value.reactions,
                            ) else p
                        },
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    fun toggleFollowAuthor(userId: Long) {
        viewModelScope.launch {
            when (val result = repository.toggleFollow(userId)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(posts = it.posts.map { p ->
                        val linkedUser = p.user
                        // Every post by this author gets the new follow state. Posts without a
                        // user are left unchanged.
                        if (linkedUser != null && linkedUser.id == userId) p.copy(
                            user = linkedUser.copy(following = result.value.following),
                        ) else p
                    })
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    fun openSearch() {
        _state.update { it.copy(searchActive = true) }
    }

    fun closeSearch() {
        // Cancelling here stops a search that is still waiting out its debounce. A reply that does
        // arrive is dropped anyway, because the stored query is now empty and no longer matches
        // the term.
        searchJob?.cancel()
        _state.update {
            it.copy(
                searchActive = false,
                searchQuery = "",
                searchLoading = false,
                searchPeople = emptyList(),
                searchChannels = emptyList(),
            )
        }
    }

    /**
     * Live people + channel search, debounced. An empty query clears the result lists.
     */
    private var searchJob: Job? = null
    /**
     * Only the newest query can reach the server, because each keystroke cancels the previous job.
     * For example, typing "ab" and then "abc" within 350 ms sends only "abc". The state keeps the
     * raw query so the text field shows what was typed, while the request uses the trimmed term.
     */
    fun onSearchQuery(query: String) {
        searchJob?.cancel()
        _state.update { it.copy(searchQuery = query) }
        val term = query.trim()
        if (term.isEmpty()) {
            _state.update {
                it.copy(searchPeople = emptyList(), searchChannels = emptyList(), searchLoading = false)
            }
            return
        }
        _state.update { it.copy(searchLoading = true) }
        searchJob = viewModelScope.launch {
            // The delay can be cancelled, so a job cancelled during the debounce never sends a
            // request.
            delay(SEARCH_DEBOUNCE_MS)
            when (val result = repository.search(term)) {
                is ApiResult.Ok -> _state.update {
                    // Drop a stale response if the query moved on while we were waiting.
                    if (it.searchQuery.trim() != term) it
                    else it.copy(
                        searchLoading = false,
                        searchPeople = result.value.people,
                        searchChannels = result.value.channels,
                    )
                }
                is ApiResult.Err -> _state.update {
                    it.copy(searchLoading = false, postMessage = result.message)
                }
            }
        }
    }

    /**
     * Send a friend request straight from a search result and mark that row as
     * "pending_sent" locally so the button updates without a refetch.
     */
    fun addFriendFromSearch(id: Long) {
        viewModelScope.launch {
            when (val result = repository.sendFriendRequest(id)) {
                is ApiResult.Ok -> _state.update {
                    // On success the matching row is marked "pending_sent" locally, so the button
                    // changes without a refetch.
                    it.copy(
                        searchPeople = it.searchPeople.map { p ->
                            if (p.id == id) p.copy(friendshipStatus = "pending_sent") else p
                        },
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    /**
     * One-tap follow from the search "Channels" lane. On success the matching row in
     * [HomeUiState.searchChannels] gets the new follow state and follower count, and
     * the first feed page is reloaded so the channel's posts show up.
     */
    fun followChannelFromSearch(channelId: Long) {
        viewModelScope.launch {
            when (val result = repository.followChannel(channelId)) {
                is ApiResult.Ok -> {
                    // A successful follow replaces the whole timeline with page 1 and resets
                    // paging to that page's cursor. Any pages already loaded are dropped. If the
                    // reload fails, the old list is kept without showing a message.
                    val nowFollowing = result.value.following
                    _state.update {
                        it.copy(
                            searchChannels = it.searchChannels.map { c ->
                                if (c.id == channelId) {
                                    c.copy(
                                        followersCount = result.value.followersCount,
                                        following = nowFollowing,
                                    )
                                } else c
                            },
                            // A followed channel is also dropped from the suggestions rail.
                            suggestedChannels = if (nowFollowing) {
                                it.suggestedChannels.filter { c -> c.id != channelId }
                            } else it.suggestedChannels,
                        )
                    }
                    // Re-fetch the first feed page and replace the timeline with it, so the
                    // followed channel's posts appear right away.
                    when (val feed = repository.posts(1)) {
                        is ApiResult.Ok -> feed.value?.let { page ->
                            _state.update {
                                it.copy(
                                    posts = page.posts,
                                    postsNextPage = page.nextPage,
                                )
                            }
                        }
                        is ApiResult.Err -> Unit
                    }
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    /**
     * Follow a suggested channel from the suggestions rail. On success the channel is
     * dropped from the rail and the first feed page is reloaded.
     */
    fun followSuggestedChannel(channelId: Long) {
        viewModelScope.launch {
            when (val result = repository.followChannel(channelId)) {
                is ApiResult.Ok -> {
                    _state.update { st ->
                        st.copy(suggestedChannels = st.suggestedChannels.filterNot { it.id == channelId })
                    }
                    // Pull the freshly-followed channel's posts into the timeline
                    // immediately (see followChannelFromSearch).
                    when (val feed = repository.posts(1)) {
                        is ApiResult.Ok -> feed.value?.let { page ->
                            _state.update {
                                it.copy(
                                    posts = page.posts,
                                    postsNextPage = page.nextPage,
                                )
                            }
                        }
                        is ApiResult.Err -> Unit
                    }
                    // If that follow drained the rail, page in more suggestions.
                    if (_state.value.suggestedChannels.isEmpty()) moreSuggestedChannels()
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    /**
     * Fetch the next page of suggested channels and show it in place of the current
     * rail. Errors are ignored.
     */
    fun moreSuggestedChannels() {
        viewModelScope.launch {
            // The cursor is read when the coroutine starts, and may be null. The fetched page
            // replaces the rail instead of being added to it.
            val next = _state.value.suggestedChannelsNextPage
            when (val result = repository.suggestedChannels(next)) {
                is ApiResult.Ok -> result.value?.let { page ->
                    _state.update {
                        it.copy(
                            suggestedChannels = page.channels,
                            suggestedChannelsNextPage = page.nextPage,
                        )
                    }
                }
                is ApiResult.Err -> Unit
            }
        }
    }

    /**
     * Append the next page of suggested channels for the Home feed's
     * auto-load (scroll-to-bottom) and "Load more" affordance. Returns
     * true when there's likely more to fetch (i.e. the last page filled
     * up), so the tile can decide whether to keep showing the button.
     */
    suspend fun loadMoreSuggestedChannels(): Boolean {
        // A null next page means the last page was reached, so there is nothing to fetch and no
        // button is needed.
        val page = _state.value.suggestedChannelsNextPage ?: return false
        // A fetch is already in flight. Returning true keeps the button without firing a second
        // request that would append the same page twice.
        if (_state.value.suggestedChannelsLoading) return true
        _state.update { it.copy(suggestedChannelsLoading = true) }
        return when (val result = repository.suggestedChannels(page)) {
            is ApiResult.Ok -> {
                val body = result.value
                _state.update { cur ->
                    cur.copy(
                        suggestedChannels = cur.suggestedChannels + body.channels,
                        suggestedChannelsNextPage = body.nextPage,
                        suggestedChannelsLoading = false,
                    )
                }
                // backend's page size is 20 — a full page implies more.
                body.channels.size >= 20
            }
            is ApiResult.Err -> {
                _state.update { it.copy(suggestedChannelsLoading = false) }
                // Returning true after a failure keeps the button visible so the user can retry.
                true
            }
        }
    }

    fun setChannels(channels: List<ChannelDto>) {
        _state.update { it.copy(channels = channels) }
    }

    /**
     * Follow/unfollow a channel by id. On success the timeline's channel badges follow
     * the new state; after an unfollow, posts of that channel the viewer doesn't own
     * are removed.
     */
    fun toggleFollowChannel(channelId: Long) {
        viewModelScope.launch {
            when (val result = repository.followChannel(channelId)) {
                is ApiResult.Ok -> _state.update { st ->
                    val following = result.value.following
                    // On unfollow, only posts tagged with this channel that the viewer doesn't own
                    // are removed. Posts with no channel, and reposts whose shared post is from
                    // this channel, stay in the list and only get their badges relabelled below.
                    val posts = if (following) st.posts else st.posts.filterNot { p -> p.channel?.let { c -> c.id == channelId && !c.isOwner } == true }
                    st.copy(posts = posts.map { p ->
                        p.copy(
                            channel = p.channel?.let { c ->
                                if (c.id == channelId) c.copy(following = following) else c
                            },
                            sharedPost = p.sharedPost?.let { shared ->
                                shared.channel?.takeIf { c -> c.id == channelId }?.let { c ->
                                    shared.copy(channel = c.copy(following = following))
                                } ?: shared
                            },
                        )
                    })
                }
                is ApiResult.Err -> _state.update { it.copy(postMessage = result.message) }
            }
        }
    }

    fun markPostViewed(id: Long) {
        // The id is recorded before the request is sent, so a failed request is never retried for
        // that post while this ViewModel lives.
        if (!viewedPostIds.add(id)) return
        viewModelScope.launch {
            when (val result = repository.viewPost(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(posts = it.posts.map { p ->
                        if (p.id == id) p.copy(viewsCount = result.value.viewsCount) else p
                    })
                }
                is ApiResult.Err -> Unit
            }
        }
    }

    fun openPostComments(id: Long) {
        // Old comments are cleared first so the previous post's thread never shows under the new
        // one.
        _state.update { it.copy(postCommentsFor = id, postCommentsLoading = true, postComments = emptyList()) }
        viewModelScope.launch {
            when (val result = repository.postComments(id)) {
                // A late answer for a post whose sheet is no longer open is dropped.
                is ApiResult.Ok -> _state.update { if (it.postCommentsFor != id) it else it.copy(postCommentsLoading = false, postComments = result.value.comments) }
                is ApiResult.Err -> _state.update { it.copy(postCommentsLoading = false, postMessage = result.message) }
            }
        }
    }

    fun closePostComments() { _state.update { it.copy(postCommentsFor = null, postComments = emptyList()) } }

    fun sendPostComment(body: String) {
        // Commenting needs an open comments sheet, and blank bodies are ignored. The body is sent
        // as typed, without trimming.
        val postId = _state.value.postCommentsFor ?: return
        if (body.isBlank()) return
        _state.update { it.copy(sendingPostComment = true) }
        viewModelScope.launch {
            when (val result = repository.commentOnPost(postId, body)) {
                is ApiResult.Ok -> _state.update {
                    // The new comment goes first in the list, and the post's count goes up by one
                    // locally instead of being fetched again.
                    it.copy(
                        sendingPostComment = false,
                        postComments = listOf(result.value.comment) + it.postComments,
                        posts = it.posts.map { p ->
                            if (p.id == postId) p.copy(commentsCount = p.commentsCount + 1) else p
                        },
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(sendingPostComment = false, postMessage = result.message) }
            }
        }
    }

    fun clearPostMessage() { _state.update { it.copy(postMessage = null) } }

    /**
     * Open a person's profile sheet: fetches the friend profile, then the person's reels.
     */
    fun openPerson(id: Long) {
        // The reels load runs whether or not the profile fetch succeeded, and its errors are
        // ignored.
        _state.update { it.copy(person = null, personLoading = true, personReels = emptyList()) }
        // A load still running for an earlier sheet is cancelled, so its late answer can't reopen it.
        personJob?.cancel()
        personJob = viewModelScope.launch {
            when (val result = repository.friendProfile(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(personLoading = false, person = result.value.person)
                }
                is ApiResult.Err -> _state.update {
                    it.copy(personLoading = false, personMessage = result.message)
                }
            }
            // Best-effort: load the person's reels.
            when (val r = repository.userReels(id)) {
                is ApiResult.Ok -> _state.update { it.copy(personReels = r.value.reels) }
                is ApiResult.Err -> Unit
            }
        }
    }

    private var personJob: Job? = null

    fun closePerson() { personJob?.cancel(); _state.update { it.copy(person = null, personLoading = false, personReels = emptyList()) } }

    /**
     * All three friend actions reload the open person and the timeline silently on success and
     * report errors in the person sheet.
     */
    fun sendFriendRequest(id: Long) = respondToFriendAction { repository.sendFriendRequest(id) }
    fun acceptFriendRequest(id: Long) = respondToFriendAction { repository.acceptFriendRequest(id) }
    fun rejectFriendRequest(id: Long) = respondToFriendAction { repository.rejectFriendRequest(id) }

    /** Unfriend a person, close their sheet and reload. */
    fun unfriendPerson(id: Long, name: String) {
        viewModelScope.launch {
            when (val result = repository.unfriend(id)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(person = null, personMessage = "You and $name are no longer friends.") }
                    // This starts a separate silent reload and does not wait for it.
                    refresh(silent = true)
                }
                is ApiResult.Err -> _state.update { it.copy(personMessage = result.message) }
            }
        }
    }

    /** Block a person, close their sheet and reload. */
    fun blockPerson(id: Long, name: String) {
        viewModelScope.launch {
            when (val result = repository.block(id)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(person = null, personMessage = "$name has been blocked.") }
                    refresh(silent = true)
                }
                is ApiResult.Err -> _state.update { it.copy(personMessage = result.message) }
            }
        }
    }

    fun clearPersonMessage() { _state.update { it.copy(personMessage = null) } }

    /**
     * "Message" from a person sheet — open the private conversation with [id] via
     * `messageFriend`, then hand the conversation id back to the caller to navigate
     * into. On error surface the message in-sheet (`personMessage`) instead.
     */
    fun messagePerson(id: Long, onOpened: (Long) -> Unit) {
        // The callback runs only on success. On failure the sheet shows the error instead of
        // navigating.
        viewModelScope.launch {
            when (val result = repository.messageFriend(id)) {
                is ApiResult.Ok -> onOpened(result.value.conversationId)
                is ApiResult.Err -> _state.update { it.copy(personMessage = result.message) }
            }
        }
    }

    // Runs a friend-request action and reloads on success.
    private fun respondToFriendAction(request: suspend () -> ApiResult<FriendRequestResponse>) {
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Ok -> {
                    _state.value.person?.let { openPerson(it.id) }
                    refresh(silent = true)
                }
                is ApiResult.Err -> _state.update { it.copy(personMessage = result.message) }
            }
        }
    }

    // Fire-and-forget presence heartbeat; the result is ignored.
    fun heartbeat(status: String = "online") {
        viewModelScope.launch { repository.heartbeat(status) }
    }

    fun logout() {
        viewModelScope.launch { repository.logout() }
    }

    fun clearUnreadNotifications() {
        // This only resets the local badge count; nothing is sent to the server here.
        _state.update { it.copy(unreadNotifications = 0) }
    }

    /**
     * Delete the account. Reports the outcome as a nullable error (null = success).
     */
    fun deleteAccount(password: String?, confirm: String?, onResult: (String?) -> Unit) {
        // A null result means success, and any other value is the error text to show.
        viewModelScope.launch {
            when (val result = repository.deleteAccount(password, confirm)) {
                is ApiResult.Ok -> onResult(null)
                is ApiResult.Err -> onResult(result.message)
            }
        }
    }

    // ---- Add-email sheet: drives the email verification flow step by step ----

    fun openAddEmail() {
        _state.update { it.copy(addEmailStep = AddEmailStep.EMAIL, addEmailError = null) }
    }

    fun closeAddEmail() {
        _state.update {
            it.copy(addEmailStep = null, addEmailLoading = false, addEmailError = null, addEmailPendingEmail = null)
        }
    }

    /** Step 1 → 2: ask the server to email a code, then advance to the code screen. */
    fun requestEmailOtp(email: String) {
        // The trimmed email is stored, so the verify step sends exactly the address the code was
        // sent to.
        if (email.isBlank()) { _state.update { it.copy(addEmailError = "Enter an email.") }; return }
        if (_state.value.addEmailLoading) return
        _state.update { it.copy(addEmailLoading = true, addEmailError = null) }
        viewModelScope.launch {
            when (val result = repository.requestEmailOtp(email.trim())) {
                is ApiResult.Ok -> _state.update {
                    it.copy(addEmailLoading = false, addEmailPendingEmail = email.trim(), addEmailStep = AddEmailStep.CODE)
                }
                is ApiResult.Err -> _state.update { it.copy(addEmailLoading = false, addEmailError = result.message) }
            }
        }
    }

    /** Step 2 → 3: verify the code. Success attaches the email; ask the user for a password next. */
    fun verifyEmailOtp(code: String) {
        // Without an email from step 1 this returns without any message.
        val email = _state.value.addEmailPendingEmail ?: return
        if (code.isBlank()) { _state.update { it.copy(addEmailError = "Enter the code.") }; return }
        if (_state.value.addEmailLoading) return
        _state.update { it.copy(addEmailLoading = true, addEmailError = null) }
        viewModelScope.launch {
            when (val result = repository.verifyEmail(email, code.trim())) {
                is ApiResult.Ok -> { _state.update { it.copy(addEmailLoading = false, addEmailStep = AddEmailStep.PASSWORD) }; refresh(silent = true) }
                is ApiResult.Err -> _state.update { it.copy(addEmailLoading = false, addEmailError = result.message) }
            }
        }
    }

    /** Optional final step: set a password so the email can also sign in. Both fields must match. */
    fun setAccountPassword(password: String, confirm: String) {
        // The match check runs before the loading guard. Two empty passwords pass this check and
        // are left for the server to accept or reject.
        if (password != confirm) { _state.update { it.copy(addEmailError = "The two passwords do not match.") }; return }
        if (_state.value.addEmailLoading) return
        _state.update { it.copy(addEmailLoading = true, addEmailError = null) }
        viewModelScope.launch {
            when (val result = repository.setPassword(password, confirm)) {
                is ApiResult.Ok -> { _state.update { it.copy(addEmailLoading = false, addEmailStep = AddEmailStep.DONE) }; refresh(silent = true) }
                is ApiResult.Err -> _state.update { it.copy(addEmailLoading = false, addEmailError = result.message) }
            }
        }
    }

    /** User pulled to refresh the feed. */
    fun refreshPosts() = refresh()

    /** Re-fetch the host list — called when the Home screen resumes so a
     *  worker who just toggled Online on another screen sees themselves here
     *  without manually pulling to refresh. Single API call, no other UI
     *  state thrashed. */
    fun refreshHosts() {
        viewModelScope.launch {
            val res = fetchHosts()
            // On failure the current host list and billing values stay as they are, and no error
            // is shown.
            if (res is ApiResult.Ok) {
                _state.update { it.copy(
                    hosts = res.value.hosts,
                    billingIntervalSeconds = res.value.billingIntervalSeconds,
                    freeCallSeconds = res.value.freeCallSeconds,
                ) }
            }
        }
    }

    /** Count a sponsored ad's impression toward its budget. Call this
     *  exactly once per ad per feed visit — the viewport tracker in the
     *  UI makes sure of that; here we just guard against double-fires
     *  within the session with a simple seen-set. Fire-and-forget: a
     *  lost beat just under-counts one impression. */
    fun recordAdImpression(adId: Long) {
        // add returns false for an id already counted since the last refresh, so no second request
        // is sent.
        if (!countedAds.add(adId)) return
        viewModelScope.launch { repository.adImpression(adId) }
    }

    private companion object {
        /**
         * Debounce window in milliseconds before a search request is sent.
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
