package com.telmetro.app.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /** Post public_ids already counted toward impression_count this session. */
    private val countedAds = mutableSetOf<String>()

    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            // A silent refresh shows no spinner and keeps the current error until the final
            // update. loading is still set to false at the end either way.
            if (!silent) _state.update { it.copy(loading = true, error = null) }
            // Fire all independent loads in parallel.
            val meDef     = async { AuthRepo.me() }
            val hostsDef  = async { CallRepo.hosts() }
            val unreadDef = async { NotificationsRepo.unreadCount() }
            val postsDef  = async { PostsRepo.feed(page = 1) }
            val dirDef    = async { AuthRepo.directory() }
            val reelsDef  = async { ReelsRepo.feed(page = 1) }
            val channelsDef = async { ChannelsRepo.mine() }
            val liveDef   = async { LiveRepo.list() }
            val adsCfgDef = async { AdsRepo.config() }
            val adsDef    = async { AdsRepo.feed() }
            val suggestedDef = async { ChannelsRepo.suggestedFeed(page = 1) }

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
                    suggestedChannelsNextPage = suggestedBody?.nextPage ?: cur.suggestedChannelsNextPage,
                    error = (hostsRes as? ApiResult.Err)?.message ?: (meRes as? ApiResult.Err)?.message,
                )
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
        return when (val r = ChannelsRepo.suggestedFeed(page = page)) {
            is ApiResult.Ok -> {
                val body = r.value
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

    /** Fetch the next page of the feed and append to existing posts. */
    fun loadMorePosts() {
        val next = _state.value.postsNextPage ?: return
        viewModelScope.launch {
            when (val r = PostsRepo.feed(page = next)) {
                is ApiResult.Ok -> _state.update { cur ->
                    cur.copy(
                        posts = cur.posts + r.value.posts,
                        postsNextPage = r.value.nextPage,
                    )
                }
                is ApiResult.Err -> { /* ignore — user can retry by scrolling again */ }
            }
        }
    }

    /** User pulled to refresh the feed. */
    fun refreshPosts() = refresh()

    /** Re-fetch the host list — called when the Home screen resumes so a
     *  worker who just toggled Online on screen 4 sees themselves here
     *  without manually pulling to refresh. Single API call, no other UI
     *  state thrashed. */
    fun refreshHosts() {
        viewModelScope.launch {
            val res = CallRepo.hosts()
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
    fun recordAdImpression(postId: String) {
        // add returns false for an id already counted since the last refresh, so no second request
        // is sent.
        if (!countedAds.add(postId)) return
        viewModelScope.launch { AdsRepo.recordImpression(postId) }
    }
}
