package com.telmetro.app.data

import com.telmetro.app.data.api.AdAckResponse
import com.telmetro.app.data.api.AdPricingDto
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.AdsConfigDto
import com.telmetro.app.data.api.AdsFeedResponse
import com.telmetro.app.data.api.AgentAuthResponse
import com.telmetro.app.data.api.AgentCommissionsResponse
import com.telmetro.app.data.api.AgentHostResponse
import com.telmetro.app.data.api.AgentHostsResponse
import com.telmetro.app.data.api.AgentMeResponse
import com.telmetro.app.data.api.AgentWithdrawalCreatedResponse
import com.telmetro.app.data.api.AgentWithdrawalsResponse
import com.telmetro.app.data.api.ApiClient
import com.telmetro.app.data.api.AppExitReport
import com.telmetro.app.data.api.AppUpdateDto
import com.telmetro.app.data.api.AuthOptionsResponse
import com.telmetro.app.data.api.AuthResponse
import com.telmetro.app.data.api.BlockedPeopleResponse
import com.telmetro.app.data.api.CallHistoryResponse
import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.CallTextResponse
import com.telmetro.app.data.api.ChangedResponse
import com.telmetro.app.data.api.ChannelFollowResponse
import com.telmetro.app.data.api.ChannelResponse
import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.ConversationsResponse
import com.telmetro.app.data.api.DeletedResponse
import com.telmetro.app.data.api.DiscoverResponse
import com.telmetro.app.data.api.ErrorBody
import com.telmetro.app.data.api.FollowResponse
import com.telmetro.app.data.api.FriendDirectoryResponse
import com.telmetro.app.data.api.FriendMessageResponse
import com.telmetro.app.data.api.FriendProfileResponse
import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.FriendSearchResponse
import com.telmetro.app.data.api.FriendsListResponse
import com.telmetro.app.data.api.GiftSentResponse
import com.telmetro.app.data.api.GiftsResponse
import com.telmetro.app.data.api.HostEarningsResponse
import com.telmetro.app.data.api.HostsResponse
import com.telmetro.app.data.api.IceServersResponse
import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.KycFields
import com.telmetro.app.data.api.LikesReceivedResponse
import com.telmetro.app.data.api.LiveCommentResponse
import com.telmetro.app.data.api.LiveCommentsResponse
import com.telmetro.app.data.api.LiveEndResponse
import com.telmetro.app.data.api.LiveHeartbeatResponse
import com.telmetro.app.data.api.LiveListResponse
import com.telmetro.app.data.api.LivePostResponse
import com.telmetro.app.data.api.LiveStartResponse
import com.telmetro.app.data.api.LiveWatchResponse
import com.telmetro.app.data.api.LoginResponse
import com.telmetro.app.data.api.MatchesResponse
import com.telmetro.app.data.api.MeResponse
import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.MyAdResponse
import com.telmetro.app.data.api.MyAdsResponse
import com.telmetro.app.data.api.MyChannelsResponse
import com.telmetro.app.data.api.NotificationsResponse
import com.telmetro.app.data.api.PersonResponse
import com.telmetro.app.data.api.PostCommentResponse
import com.telmetro.app.data.api.PostCommentsResponse
import com.telmetro.app.data.api.PostLikeResponse
import com.telmetro.app.data.api.PostUploadResponse
import com.telmetro.app.data.api.PostViewResponse
import com.telmetro.app.data.api.PostsFeedResponse
import com.telmetro.app.data.api.PresenceResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ProfileResponse
import com.telmetro.app.data.api.PurchaseResponse
import com.telmetro.app.data.api.ReelCommentResponse
import com.telmetro.app.data.api.ReelCommentsResponse
import com.telmetro.app.data.api.ReelLikeResponse
import com.telmetro.app.data.api.ReelUploadResponse
import com.telmetro.app.data.api.ReelsFeedResponse
import com.telmetro.app.data.api.SavedResponse
import com.telmetro.app.data.api.SearchResponse
import com.telmetro.app.data.api.SignalCreatedResponse
import com.telmetro.app.data.api.SignalsResponse
import com.telmetro.app.data.api.SuggestedChannelsResponse
import com.telmetro.app.data.api.SwipeResponse
import com.telmetro.app.data.api.ThreadResponse
import com.telmetro.app.data.api.TransactionsResponse
import com.telmetro.app.data.api.UnfriendResponse
import com.telmetro.app.data.api.UnmatchResponse
import com.telmetro.app.data.api.UnreadResponse
import com.telmetro.app.data.api.WalletResponse
import com.telmetro.app.data.api.WithdrawalCreatedResponse
import com.telmetro.app.data.api.WithdrawalsResponse
import com.telmetro.app.data.api.createAdRequest
import com.telmetro.app.data.api.deleteAccountRequest
import com.telmetro.app.data.api.discoverRequest
import com.telmetro.app.data.api.fastLoginRequest
import com.telmetro.app.data.api.forgotPasswordRequest
import com.telmetro.app.ui.reels.ReelEdits
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/** The type of every text part in the multipart uploads. */
internal val PLAIN_TEXT = "text/plain".toMediaType()

/**
 * The gateway to the backend. Every call reports failure as [ApiResult]
 * instead of throwing.
 */
class AppRepository(
    private val client: ApiClient,
    val session: SessionStore,
) {
    /** Register and keep the issued token. */
    suspend fun register(form: RegisterForm): ApiResult<AuthResponse> {
        // The device id is read before the request and sent with it. The token is saved only on
        // Ok, so a failed registration leaves any existing token in place.
        val deviceId = session.deviceId()
        return call { api -> RegisterCall(form, deviceId)(api) }.also { result ->
            if (result is ApiResult.Ok) session.saveToken(result.value.token)
        }
    }

    /** Password login; the token is kept only when the response carries one. */
    suspend fun login(identifier: String, password: String): ApiResult<LoginResponse> {
        // LoginResponse.token is nullable. A successful response without a token leaves the stored
        // token untouched, so the caller must follow up (for example with verifyLoginOtp) before
        // the session is signed in.
        val deviceId = session.deviceId()
        return call { api -> api.fetchLogin(identifier, password, deviceId) }.also { result ->
            if (result is ApiResult.Ok) result.value.token?.let { session.saveToken(it) }
        }
    }

    /** Exchange a login OTP code for a session token and keep it. */
    suspend fun verifyLoginOtp(identifier: String, code: String): ApiResult<AuthResponse> {
        // Same contract as register: the token is stored only on Ok, and the device id goes with
        // the request.
        val deviceId = session.deviceId()
        return call { api -> verifyLoginOtpCall(api, identifier, code, deviceId) }.also { result ->
            if (result is ApiResult.Ok) session.saveToken(result.value.token)
        }
    }

    /** Which sign-in options the server has enabled. */
    suspend fun authOptions(): ApiResult<AuthOptionsResponse> =
        call { api -> api.authOptions() }

    /** The latest app version published by the backend. */
    suspend fun appUpdate(): ApiResult<AppUpdateDto> = call { api -> appUpdate(api) }

    /** Reports an app exit to the backend. */
    suspend fun reportAppExit(report: AppExitReport): ApiResult<MessageResponse> =
        call { api -> api.reportAppExit(report) }

    /** Swap a Google ID token for our own session token and keep it. */
    suspend fun googleLogin(idToken: String, profile: QuickProfile?): ApiResult<AuthResponse> {
        // The device id and the quick profile travel with the Google ID token. Only a successful
        // exchange replaces the stored token.
        val deviceId = session.deviceId()
        return call { api -> api.loginWithGoogle(idToken, deviceId, profile) }
            .also { result ->
                if (result is ApiResult.Ok) session.saveToken(result.value.token)
            }
    }

    /** Sign in with the stored fast-login key and keep the issued token. */
    suspend fun fastLogin(profile: QuickProfile?): ApiResult<AuthResponse> {
        // The device id and the fast-login key are both read before the request; the key is sent
        // exactly as the session returns it.
        val deviceId = session.deviceId()
        val key = session.fastLoginKey()
        return call { api -> api.fastLoginRequest(key, deviceId, profile) }
            .also { res ->
                if (res is ApiResult.Ok) session.saveToken(res.value.token)
            }
    }

    /** Revoke the token server-side, then forget it locally. */
    suspend fun logout() {
        // The result is ignored. The local token is cleared whether the server call succeeds,
        // fails or returns 401, so signing out also works offline.
        call { api -> api.logout() }
        session.clearToken()
    }

    /** The signed-in account. */
    suspend fun me(): ApiResult<MeResponse> = call { api -> api.me() }

    /** Presence heartbeat. */
    suspend fun heartbeat(status: String = "online"): ApiResult<PresenceResponse> =
        call { api -> api.sendHeartbeat(status) }

    // ── Agent dashboard ─────────────────────────────────────────────────
    // Agent sign-ins keep their token through `saveAgentToken`.

    suspend fun agentLogin(email: String, password: String): ApiResult<AgentAuthResponse> =
        call { api -> agentLoginCall(api, email, password, this) }
            .also { result ->
                if (result is ApiResult.Ok) session.saveAgentToken(result.value.token)
            }

    /** Agent sign-in with a Google ID token; keeps the issued agent token. */
    suspend fun agentGoogleLogin(idToken: String): ApiResult<AgentAuthResponse> =
        call { api -> agentGoogleLoginCall(api, this, idToken) }
            .also { result ->
                if (result is ApiResult.Ok) session.saveAgentToken(result.value.token)
            }

    /** Sign the agent out server-side, then clear the stored token. */
    suspend fun agentLogout() {
        // As with logout, the server result is ignored, and clearing happens on every path.
        call { api -> api.agentLogout() }
        session.clearToken()
    }

    /** The signed-in agent. */
    suspend fun agentMe(): ApiResult<AgentMeResponse> = call { api -> api.agentMe() }

    /**
     * page and query are forwarded unchanged, with no local paging or trimming.
     */
    suspend fun agentHosts(page: Int, query: String?): ApiResult<AgentHostsResponse> =
        call { api -> api.agentHosts(page, query) }

    suspend fun addAgentHost(form: AddHostRequest): ApiResult<AgentHostResponse> =
        call { api -> api.addAgentHost(form) }

    suspend fun agentCommissions(page: Int): ApiResult<AgentCommissionsResponse> =
        call { api -> api.agentCommissions(page) }

    suspend fun agentWithdrawals(): ApiResult<AgentWithdrawalsResponse> =
        call { api -> api.agentWithdrawals() }

    /**
     * The amount is a Double and is forwarded as given, with no local range or rounding check.
     */
    suspend fun requestAgentWithdrawal(
        amount: Double,
        method: String,
        accountNumber: String,
        accountName: String,
        bankName: String,
    ): ApiResult<AgentWithdrawalCreatedResponse> = call { api ->
        RequestAgentWithdrawalCall(
            amount, method, accountNumber, accountName, bankName,
        )(api)
    }

    /** Membership status. */
    suspend fun membership(): ApiResult<MembershipResponse> = call { api -> api.membership() }

    /** Subscribe to a plan. */
    suspend fun subscribe(plan: String): ApiResult<MembershipResponse> =
        call(SubscribeCall(plan))

    /** Activate a boost. */
    suspend fun boost(): ApiResult<MembershipResponse> = call { api -> boost(api) }

    /** Paged transaction history. */
    suspend fun transactions(page: Int): ApiResult<TransactionsResponse> =
        call { api -> api.transactions(page) }

    /**
     * Host-side earnings summary, fetched without parameters.
     */
    suspend fun hostEarnings(): ApiResult<HostEarningsResponse> =
        call { api -> api.fetchHostEarnings() }

    /** People the user has blocked. */
    suspend fun blockedPeople(): ApiResult<BlockedPeopleResponse> =
        call { api -> api.blockedPeople() }

    /**
     * The inverse of block, keyed by the same user id.
     */
    suspend fun unblock(userId: Long): ApiResult<MessageResponse> =
        call { api -> api.unblock(userId) }

    /** Toggle following a user. */
    suspend fun toggleFollow(userId: Long): ApiResult<FollowResponse> =
        call { api -> api.toggleFollow(userId) }

    /** Change the account password. */
    suspend fun changePassword(
        current: String,
        password: String,
        confirmation: String,
    ): ApiResult<ChangedResponse> =
        call { api -> changePasswordCall(api, current, password, confirmation) }

    /** Forgot-password step 1: request a reset code. */
    suspend fun forgotPassword(email: String): ApiResult<MessageResponse> =
        call { api -> api.forgotPasswordRequest(email) }

    /** Forgot-password step 2: the code plus a new password (confirmed). */
    suspend fun resetPassword(
        email: String,
        code: String,
        password: String,
        confirmation: String,
    ): ApiResult<MessageResponse> =
        call { api -> resetPassword(api, email, code, password, confirmation) }

    /** Request a verification code for an email address. */
    suspend fun requestEmailOtp(email: String): ApiResult<MessageResponse> =
        call { api -> RequestEmailOtpCall(email)(api) }

    /** Verify an email address with its code. */
    suspend fun verifyEmail(email: String, code: String): ApiResult<MessageResponse> =
        call { api -> verifyEmailCall(api, email, code) }

    /** Set the account password (no current password required). */
    suspend fun setPassword(
        password: String,
        confirmation: String,
    ): ApiResult<MessageResponse> = call(setPasswordCall(password, confirmation))

    /** The hosts directory. */
    suspend fun hosts(): ApiResult<HostsResponse> = call { api -> api.hosts() }

    // ── Discovery ────────────────────────────────────────────────────────

    suspend fun discover(filters: DiscoverFilters): ApiResult<DiscoverResponse> =
        call { api -> api.discoverRequest(filters) }

    /**
     * A plain like, with no message; superLike is the variant that can carry text.
     */
    suspend fun like(id: Long): ApiResult<SwipeResponse> = call { api -> api.like(id) }

    /** Super-like, with an optional message. */
    suspend fun superLike(id: Long, message: String? = null): ApiResult<SwipeResponse> =
        call(SuperLikeCall(id, message))

    /** Pass on a person. */
    suspend fun pass(id: Long): ApiResult<SwipeResponse> = call { api -> api.pass(id) }

    /** Full profile detail for one person. */
    suspend fun person(id: Long): ApiResult<PersonResponse> = call { api -> api.person(id) }

    // ── Likes & matches ──────────────────────────────────────────────────

    /** People who liked the signed-in user. */
    suspend fun likesReceived(): ApiResult<LikesReceivedResponse> = call { api -> api.likesReceived() }

    /** The user's matches. */
    suspend fun matches(): ApiResult<MatchesResponse> = call { api -> api.matches() }

    /** Remove a match. */
    suspend fun unmatch(matchId: Long): ApiResult<UnmatchResponse> = call { api -> api.unmatch(matchId) }

    // ── Friends ──────────────────────────────────────────────────────────

    /** The accepted-friends list. */
    suspend fun friends(): ApiResult<FriendsListResponse> = call { api -> api.friends() }

    /** The paged friends directory. */
    suspend fun friendDirectory(page: Int = 1): ApiResult<FriendDirectoryResponse> =
        call { api -> api.friendDirectory(page) }

    /** Search for a friend by account number. */
    suspend fun friendSearch(accountNumber: String): ApiResult<FriendSearchResponse> =
        call { api -> api.friendSearch(accountNumber) }

    /** A friend-facing profile. */
    suspend fun friendProfile(id: Long): ApiResult<FriendProfileResponse> =
        call { api -> api.friendProfile(id) }

    /** Send a friend request. */
    suspend fun sendFriendRequest(id: Long): ApiResult<FriendRequestResponse> =
        call { api -> api.sendFriendRequest(id) }

    /** Accept an incoming friend request. */
    suspend fun acceptFriendRequest(id: Long): ApiResult<FriendRequestResponse> =
        call { api -> api.acceptFriendRequest(id) }

    /** Reject an incoming friend request. */
    suspend fun rejectFriendRequest(id: Long): ApiResult<FriendRequestResponse> =
        call { api -> api.rejectFriendRequest(id) }

    /** Cancel an outgoing request. */
    suspend fun cancelFriendRequest(id: Long): ApiResult<FriendRequestResponse> =
        call { api -> api.cancelFriendRequest(id) }

    /** Remove a friend. */
    suspend fun unfriend(id: Long): ApiResult<UnfriendResponse> = call { api -> api.unfriend(id) }

    /** Open a chat with a friend. */
    suspend fun messageFriend(id: Long): ApiResult<FriendMessageResponse> =
        call { api -> api.messageFriend(id) }

    // ── Reels ────────────────────────────────────────────────────────────

    suspend fun reels(page: Int = 1): ApiResult<ReelsFeedResponse> = call { api -> api.reels(page) }

    /** A user's reels. */
    suspend fun userReels(id: Long): ApiResult<ReelsFeedResponse> = call { api -> api.userReels(id) }

    /**
     * Upload a reel video with its caption and optional sound, edits and
     * duet source.
     */
    suspend fun uploadReel(
        videoFile: File,
        mimeType: String,
        durationSeconds: Int,
        caption: String?,
        soundReelId: Long? = null,
        edits: ReelEdits? = null,
        duetOfReelId: Long? = null,
    ): ApiResult<ReelUploadResponse> =
        call { api ->
            uploadReelCall(
                api,
                videoFile,
                mimeType,
                durationSeconds,
                caption,
                soundReelId,
                duetOfReelId,
                edits,
            )
        }

    /** Toggle the signed-in user's like on a reel. */
    suspend fun likeReel(id: Long): ApiResult<ReelLikeResponse> = call { api -> api.likeReel(id) }

    /**
     * Comments are paged from page 1 by default; each page is a separate request.
     */
    suspend fun reelComments(id: Long, page: Int = 1): ApiResult<ReelCommentsResponse> =
        call { api -> api.reelComments(id, page) }

    /** Comment on a reel. */
    suspend fun commentOnReel(id: Long, body: String): ApiResult<ReelCommentResponse> =
        call { api -> commentOnReelCall(api, id, body) }

    // ── Posts ────────────────────────────────────────────────────────────

    suspend fun posts(page: Int = 1): ApiResult<PostsFeedResponse> =
        call { api -> api.posts(page) }

    /**
     * Upload a photo or video post; `mediaType` tells which, and
     * `channelId` posts as a channel.
     */
    suspend fun uploadPost(
        mediaFile: File,
        mimeType: String,
        mediaType: String,
        durationSeconds: Int?,
        caption: String?,
        channelId: Long? = null,
    ): ApiResult<PostUploadResponse> =
        call { api ->
            uploadPostCall(
                api, mediaType, mediaFile, mimeType, durationSeconds, caption,
                channelId,
            )
        }

    /** Publish a text-only post in the given `style`; `channelId` posts as a channel. */
    suspend fun postText(
        caption: String,
        style: String,
        channelId: Long?,
    ): ApiResult<PostUploadResponse> = call { api -> api.postText(caption, style, channelId) }

    /** Delete one of the user's own posts. */
    suspend fun deletePost(id: Long): ApiResult<MessageResponse> =
        call { api -> api.deletePost(id) }

    // ── Location ─────────────────────────────────────────────────────────

    /** Save the user's location. */
    suspend fun saveLocation(latitude: Double, longitude: Double): ApiResult<SavedResponse> =
        call { api -> saveLocation(api, latitude, longitude) }

    // ── Ads ──────────────────────────────────────────────────────────────

    suspend fun adPricing(): ApiResult<AdPricingDto> = call { api -> api.adPricing() }

    /**
     * The caller's own ad campaigns, as opposed to sponsoredAds, which is the feed shown to
     * viewers.
     */
    suspend fun myAds(): ApiResult<MyAdsResponse> = call { api -> api.myAds() }

    /**
     * Flips the campaign's state on the server; the returned MyAdResponse carries the state after
     * the flip.
     */
    suspend fun toggleMyAd(id: Long): ApiResult<MyAdResponse> = call { api -> api.toggleMyAd(id) }

    /** Create an ad campaign with its media file. */
    suspend fun createAd(
        fields: Map<String, String>,
        media: File,
        mime: String,
    ): ApiResult<MyAdResponse> = call { api -> api.createAdRequest(fields, media, mime) }

    /** Sponsored ads for one placement. */
    suspend fun sponsoredAds(placement: String): ApiResult<AdsFeedResponse> =
        call { api -> api.sponsoredAds(placement) }

    /** Record an ad impression. */
    suspend fun adImpression(id: Long): ApiResult<AdAckResponse> =
        call { api -> api.adImpression(id) }

    /** Record an ad click. */
    suspend fun adClick(id: Long): ApiResult<AdAckResponse> = call { api -> api.adClick(id) }

    /**
     * Ads configuration is fetched fresh on each call; nothing is cached here.
     */
    suspend fun adsConfig(): ApiResult<AdsConfigDto> = call { api -> api.adsConfig() }

    /** Search people by number or name. */
    suspend fun search(query: String): ApiResult<SearchResponse> =
        call { api -> api.search(query) }

    // ── Channels ────────────────────────────────────────────────────────

    /** Suggested channels, paged. */
    suspend fun suggestedChannels(page: Int = 1): ApiResult<SuggestedChannelsResponse> =
        call { api -> api.suggestedChannels(page) }

    /**
     * Channels the caller owns, which updateChannel and posting as a channel act on.
     */
    suspend fun myChannels(): ApiResult<MyChannelsResponse> = call { api -> api.myChannels() }

    /** Build the text parts for a create/update channel multipart body. */
    internal fun channelFields(
        name: String,
        description: String?,
        category: String?,
        website: String?,
    ): Map<String, RequestBody> {
        // Unlike messageFields and submitKyc, null optional fields are not left out here. They are
        // sent as empty text parts, so the server always receives all four keys, and a null
        // description arrives as "".
        fun t(v: String?) = (v ?: "").toRequestBody(PLAIN_TEXT)
        return buildMap {
            put("name", name.toRequestBody(PLAIN_TEXT))
            put("description", t(description))
            put("category", t(category))
            put("website", t(website))
        }
    }

    internal fun imagePart(field: String, file: File?, mime: String?): MultipartBody.Part? =
        file?.let {
            // The content type falls back to image/jpeg when mime is null, whatever the file
            // actually holds.
            MultipartBody.Part.createFormData(
                field,
                it.name,
                it.asRequestBody((mime ?: "image/jpeg").toMediaType()),
            )
        }

    /** Create a channel (multipart). */
    suspend fun createChannel(
        name: String,
        description: String?,
        category: String?,
        website: String?,
        photo: File?,
        photoMime: String?,
        banner: File?,
        bannerMime: String?,
    ): ApiResult<ChannelResponse> = call { api ->
        api.createChannel(
            channelFields(name, description, category, website),
            imagePart("photo", photo, photoMime),
            imagePart("banner", banner, bannerMime),
        )
    }

    /** Update a channel the caller owns (multipart). */
    suspend fun updateChannel(
        id: Long,
        name: String,
        description: String?,
        category: String?,
        website: String?,
        photo: File?,
        photoMime: String?,
        banner: File?,
        bannerMime: String?,
    ): ApiResult<ChannelResponse> =
        call { api ->
            api.updateChannel(
                id,
                channelFields(name, description, category, website),
                imagePart("photo", photo, photoMime),
                imagePart("banner", banner, bannerMime),
            )
        }

    /**
     * A single channel by id.
     */
    suspend fun channel(id: Long): ApiResult<ChannelResponse> = call { api -> api.channel(id) }

    /**
     * A channel's posts are paged from page 1 by default, and they come back in the same feed
     * shape as posts.
     */
    suspend fun channelPosts(id: Long, page: Int = 1): ApiResult<PostsFeedResponse> =
        call { api -> api.channelPosts(id, page) }

    /**
     * The response reports the follow state after the request.
     */
    suspend fun followChannel(id: Long): ApiResult<ChannelFollowResponse> =
        call { api -> api.followChannel(id) }

    // ── Live streams ───────────────────────────────────────────────────

    suspend fun liveNow(): ApiResult<LiveListResponse> = call { api -> api.liveNow() }

    /**
     * A null channelId starts the stream as the user rather than as a channel.
     */
    suspend fun startLive(title: String, channelId: Long?): ApiResult<LiveStartResponse> =
        call(StartLiveCall(title, channelId))

    /**
     * Joining as a viewer; the stream id comes from liveNow or startLive.
     */
    suspend fun watchLive(id: Long): ApiResult<LiveWatchResponse> = call { api -> api.watchLive(id) }

    /**
     * Sent periodically while broadcasting; each call is an independent request.
     */
    suspend fun liveHeartbeat(id: Long): ApiResult<LiveHeartbeatResponse> =
        call { api -> api.liveHeartbeat(id) }

    /**
     * Ends the stream on the server; postLive can then turn it into a post with a caption.
     */
    suspend fun endLive(id: Long): ApiResult<LiveEndResponse> = call { api -> api.endLive(id) }

    /**
     * Publishes an ended stream as a post with the given caption.
     */
    suspend fun postLive(id: Long, caption: String): ApiResult<LivePostResponse> =
        call { api -> api.postLive(id, caption) }

    /**
     * after is the id of the last comment already seen, so only newer comments come back. A caller
     * polling from the start passes the lowest id it accepts.
     */
    suspend fun liveComments(id: Long, after: Long): ApiResult<LiveCommentsResponse> =
        call { api -> api.liveComments(id, after) }

    /**
     * The body is sent as given, with no trimming or length check.
     */
    suspend fun commentOnLive(id: Long, body: String): ApiResult<LiveCommentResponse> =
        call { api -> commentOnLiveCall(api, id, body) }

    /** Like a post, optionally with a reaction. */
    suspend fun likePost(id: Long, reaction: String? = null): ApiResult<PostLikeResponse> =
        call { api -> api.likePost(id, reaction) }

    /**
     * Sharing creates a new post, hence the upload response type.
     */
    suspend fun sharePost(id: Long): ApiResult<PostUploadResponse> = call(sharePostCall(id))

    /** Count a post view. */
    suspend fun viewPost(id: Long): ApiResult<PostViewResponse> = call { api -> api.viewPost(id) }

    /**
     * Comments are paged from page 1 by default.
     */
    suspend fun postComments(id: Long, page: Int = 1): ApiResult<PostCommentsResponse> =
        call { api -> api.postComments(id, page) }

    /** Comment on a post. */
    suspend fun commentOnPost(id: Long, body: String): ApiResult<PostCommentResponse> =
        call { api -> commentOnPostCall(api, id, body) }

    // ── Conversations ────────────────────────────────────────────────────

    /** The conversation list. */
    suspend fun conversations(): ApiResult<ConversationsResponse> = call { api -> api.conversations() }

    /** Page a conversation thread after or before a message id. */
    suspend fun thread(
        id: Long,
        afterId: Long? = null,
        beforeId: Long? = null,
        since: String? = null,
    ): ApiResult<ThreadResponse> =
        call { api -> api.thread(id, afterId, beforeId, since) }

    // ── Text sends ───────────────────────────────────────────────────────

    /** Send a text message tagged with [clientId]. */
    suspend fun sendText(
        conversationId: Long,
        clientId: String,
        body: String,
        replyToId: Long?,
    ): ApiResult<ChatMessageResponse> =
        call(sendTextCall(conversationId, clientId, body, replyToId))

    // ── Media sends ──────────────────────────────────────────────────────

    /** Send an image as JPEG bytes. */
    suspend fun sendImage(
        conversationId: Long,
        clientId: String,
        jpeg: ByteArray,
        replyToId: Long?,
    ): ApiResult<ChatMessageResponse> =
        call { api -> sendImage(api, conversationId, this, clientId, replyToId, jpeg) }

    /** Send a recorded voice note with its duration. */
    suspend fun sendVoice(
        conversationId: Long,
        clientId: String,
        file: File,
        seconds: Int,
        replyToId: Long?,
    ): ApiResult<ChatMessageResponse> =
        call(sendVoiceCall(conversationId, this, clientId, replyToId, seconds, file))

    /** Send a document file with its name and MIME type. */
    suspend fun sendFile(
        conversationId: Long,
        clientId: String,
        file: File,
        name: String,
        mime: String,
        replyToId: Long?,
    ): ApiResult<ChatMessageResponse> =
        call { api -> sendFile(api, conversationId, this, clientId, replyToId, name, file, mime) }

    // ── Location messages ────────────────────────────────────────────────

    /** Send a location pin tagged with [clientId]. */
    suspend fun sendLocation(
        conversationId: Long,
        clientId: String,
        latitude: Double,
        longitude: Double,
        label: String?,
        replyToId: Long?,
    ): ApiResult<ChatMessageResponse> =
        call(sendLocationCall(conversationId, clientId, latitude, longitude, label, replyToId))

    /** Mark the conversation read up to [messageId]. */
    suspend fun markRead(
        conversationId: Long,
        messageId: Long,
    ): ApiResult<MessageResponse> = call { api -> api.markRead(conversationId, messageId) }

    /** Typing signal. */
    suspend fun typing(conversationId: Long): ApiResult<MessageResponse> =
        call { api -> api.typing(conversationId) }

    // ── Message actions ──────────────────────────────────────────────────

    /** Delete a message. */
    suspend fun deleteMessage(id: Long): ApiResult<MessageResponse> =
        call { api -> api.deleteMessage(id) }

    /** Toggle the caller's [emoji] reaction on a message. */
    suspend fun react(messageId: Long, emoji: String): ApiResult<ChatMessageResponse> =
        call { api -> api.react(messageId, emoji) }

    /** Block a user. */
    suspend fun block(userId: Long): ApiResult<MessageResponse> =
        call { api -> api.block(userId) }

    /** Report a user, with optional conversation/message context; can also block them. */
    suspend fun report(
        userId: Long,
        reason: String,
        description: String,
        conversationId: Long?,
        messageId: Long?,
        alsoBlock: Boolean,
    ): ApiResult<MessageResponse> =
        call { api -> ReportCall(userId, reason, description, conversationId, messageId, alsoBlock)(api) }

    /** Build the multipart text parts the media sends share; the reply id is
     *  added only when set. */
    internal fun messageFields(
        clientId: String,
        type: String,
        replyToId: Long?,
    ): Map<String, RequestBody> {
        // Every value becomes a text/plain part. The reply id is sent as its decimal string, for
        // example 42 becomes "42".
        fun t(v: String) = v.toRequestBody(PLAIN_TEXT)
        return buildMap {
            // client_message_id is the caller-chosen tag used to match the server's echo to the
            // pending local message.
            put("client_message_id", t(clientId))
            put("type", t(type))
            // When replyToId is null the key is left out entirely, not sent as an empty value.
            if (replyToId != null) put("reply_to_id", t(replyToId.toString()))
        }
    }

    /** The signed-in user's profile. */
    suspend fun profile(): ApiResult<ProfileResponse> = call { api -> api.profile() }

    /** Update the editable profile fields. */
    suspend fun updateProfile(form: ProfileForm): ApiResult<ProfileResponse> =
        call { api -> updateProfileCall(api, form) }

    /** Upload a profile photo. */
    suspend fun uploadPhoto(jpeg: ByteArray): ApiResult<ProfileResponse> =
        call { api -> api.uploadPhoto(jpegPart("photo", jpeg)) }

    /** Reorder profile photos — ids in the new front-to-back order. */
    suspend fun reorderPhotos(ids: List<Long>): ApiResult<ProfileResponse> =
        call { api -> ReorderPhotosCall(ids)(api) }

    /** Make one of the user's photos the primary photo. */
    suspend fun primaryPhoto(id: Long): ApiResult<ProfileResponse> =
        call { api -> api.primaryPhoto(id) }

    /** Delete one of the user's photos by id. */
    suspend fun deletePhoto(id: Long): ApiResult<ProfileResponse> =
        call { api -> api.deletePhoto(id) }

    /** Submit a verification selfie. */
    suspend fun requestVerification(jpeg: ByteArray): ApiResult<ProfileResponse> =
        call { api -> api.requestVerification(jpegPart("selfie", jpeg)) }

    /**
     * The filename is built from the part name, for example "photo" becomes "photo.jpg". The type
     * is always image/jpeg, so the caller must pass JPEG bytes.
     */
    internal fun jpegPart(name: String, bytes: ByteArray) =
        MultipartBody.Part.createFormData(
            name,
            "$name.jpg",
            bytes.toRequestBody("image/jpeg".toMediaType()),
        )

    /** Fetch the caller's KYC record (agent or user). */
    suspend fun kyc(agent: Boolean): ApiResult<KycDto> =
        call { api -> api.fetchKyc(agent) }

    /**
     * Submit a KYC record with its ID and selfie photos as JPEG parts.
     * Blank optional payout fields are left out.
     */
    suspend fun submitKyc(
        agent: Boolean,
        form: KycFields,
        nidFront: ByteArray,
        nidBack: ByteArray,
        selfie: ByteArray,
    ): ApiResult<KycDto> = call { api ->
        fun t(v: String) = v.trim().toRequestBody(PLAIN_TEXT)
        // The three required fields are always sent, even when blank, and are trimmed first. For
        // example, " Rahim " becomes "Rahim".
        val fields = buildMap {
            put("full_name", t(form.fullName))
            put("nid_number", t(form.nidNumber))
            put("date_of_birth", t(form.dateOfBirth))
            // Optional payout fields are left out when blank; a value of only spaces counts as
            // blank and is dropped. Non-blank values are trimmed, so " 017 " is sent as "017".
            listOf(
                "bkash_number" to form.bkashNumber,
                "nagad_number" to form.nagadNumber,
                "bank_account_name" to form.bankAccountName,
                "bank_account_number" to form.bankAccountNumber,
                "bank_name" to form.bankName,
                "bank_branch" to form.bankBranch,
            ).forEach { (name, value) ->
                if (value.isNotBlank()) put(name, t(value))
            }
        }
        // The three JPEG parts and the field map are the same for both endpoints; only the target
        // changes.
        val front = jpegPart("nid_front", nidFront)
        val back = jpegPart("nid_back", nidBack)
        val selfiePart = jpegPart("selfie", selfie)
        // agent picks the agent KYC endpoint. Otherwise the user endpoint gets an identical body.
        if (agent) api.submitAgentKyc(fields, front, back, selfiePart)
        else api.submitKyc(fields, front, back, selfiePart)
    }

    /** Verify the KYC OTP code. */
    suspend fun verifyKycOtp(code: String): ApiResult<KycDto> =
        call { api -> verifyKycOtpCall(api, code) }

    // ── Wallet & withdrawals ─────────────────────────────────────────────

    /** Wallet balance and packages. */
    suspend fun wallet(): ApiResult<WalletResponse> =
        call { api -> api.wallet() }

    /** Buy a coin package with a manual payment receipt. */
    suspend fun manualPayment(
        packageId: Long,
        method: String,
        senderNumber: String,
        transactionId: String,
    ): ApiResult<PurchaseResponse> =
        call { api -> api.manualPayment(packageId, method, senderNumber, transactionId) }

    /** Google Play purchase. */
    suspend fun playPurchase(
        productId: String,
        purchaseToken: String,
    ): ApiResult<PurchaseResponse> =
        call { api -> api.playPurchase(productId, purchaseToken) }

    /** Withdrawal history. */
    suspend fun withdrawals(): ApiResult<WithdrawalsResponse> =
        call { api -> api.withdrawals() }

    /** Request a withdrawal. */
    suspend fun requestWithdrawal(
        amount: Double,
        method: String,
        accountNumber: String,
        accountName: String,
        bankName: String,
        branch: String,
    ): ApiResult<WithdrawalCreatedResponse> = call { api ->
        requestWithdrawal(
            api, amount, method, accountNumber, accountName, bankName, branch,
        )
    }

    // ── Calls ────────────────────────────────────────────────────────────

    /** ICE servers for call connections. */
    suspend fun iceServers(): ApiResult<IceServersResponse> = call { api -> api.iceServers() }

    /** The caller's in-progress call, if any. */
    suspend fun activeCall(): ApiResult<CallResponse?> = call { api -> api.activeCall() }

    /** Recent call history, paged. */
    suspend fun callHistory(page: Int): ApiResult<CallHistoryResponse> =
        call { api -> api.callHistory(page) }

    /** Random matchmaking call of the given `type`. */
    suspend fun randomCall(type: String): ApiResult<CallResponse> =
        call { api -> api.randomCall(type) }

    /** Start a call to [receiverId]. */
    suspend fun startCall(receiverId: Long, type: String): ApiResult<CallResponse> =
        call(startCallCall(receiverId, type))

    /** Fetch a call's current state. */
    suspend fun call(id: String): ApiResult<CallResponse> = call { api -> api.call(id) }

    /** Apply an action to a call. */
    suspend fun callAction(id: String, action: String): ApiResult<CallResponse> =
        call { api -> api.callAction(id, action) }

    /** Relay a call signal. */
    suspend fun sendSignal(
        id: String,
        callToken: String,
        type: String,
        payload: JsonObject,
    ): ApiResult<SignalCreatedResponse> = call(sendSignalCall(id, callToken, type, payload))

    /** Poll signals after the given id. */
    suspend fun signals(
        id: String,
        callToken: String,
        after: Long,
    ): ApiResult<SignalsResponse> = call { api -> api.signals(id, callToken, after) }

    // ── Notifications ────────────────────────────────────────────────────

    /** The authenticated user's notification inbox. */
    suspend fun notifications(page: Int): ApiResult<NotificationsResponse> =
        call { api -> api.notifications(page) }

    /** The unread badge count. */
    suspend fun unreadNotifications(): ApiResult<UnreadResponse> =
        call { api -> api.unreadNotifications() }

    /** Mark the whole inbox read. */
    suspend fun markAllNotificationsRead(): ApiResult<UnreadResponse> =
        call { api -> api.markAllNotificationsRead() }

    // ── Gifts, call text & account deletion ──────────────────────────────

    /** Gift options. */
    suspend fun gifts(): ApiResult<GiftsResponse> = call { api -> api.gifts() }

    /** Send a gift during a call, tagged with [clientId]. */
    suspend fun sendGift(
        callId: String,
        giftId: Long,
        clientId: String,
    ): ApiResult<GiftSentResponse> = call { api -> sendGift(api, callId, giftId, clientId) }

    /** Send a chat message during a call. */
    suspend fun sendCallText(
        callId: String,
        text: String,
    ): ApiResult<CallTextResponse> = call { api -> sendCallText(api, callId, text) }

    /** Delete the account; on success the local token is cleared too. */
    suspend fun deleteAccount(
        password: String?,
        confirm: String?,
    ): ApiResult<DeletedResponse> {
        // Unlike logout, the token is cleared only on Ok, so a wrong password or network error
        // keeps the user signed in.
        val result = call { api -> api.deleteAccountRequest(password, confirm) }
        // A 401 from this call has already cleared the token inside call, before this check runs.
        if (result is ApiResult.Ok) session.clearToken()
        return result
    }

    /**
     * Run one API call, converting every failure mode into [ApiResult].
     * A 401 additionally drops the stored token.
     *
     * Coroutine cancellation is rethrown rather than turned into an error
     * result, so a cancelled Job never surfaces as "Something went wrong".
     */
    private suspend fun <T> call(block: suspend (TelmeTroApi) -> T): ApiResult<T> = try {
        // client.api is read on every call rather than captured once, so each request uses
        // whatever instance the client holds at that moment. A successful return is always wrapped
        // in Ok, including a null value for nullable response types such as activeCall.
        ApiResult.Ok(block(client.api))
    } catch (e: CancellationException) {
        // Coroutine cancellation arrives as this exception type, and it is not an IOException or
        // HttpException. This clause must stay ahead of the catch-all Exception clause, which
        // would otherwise turn a cancelled Job into an error result and keep the coroutine
        // running.
        throw e
    } catch (e: HttpException) {
        // OkHttp's error body can be read only once, and reading or decoding it can itself throw.
        // Both steps are wrapped in runCatching, so an empty, unreadable or non-JSON body leaves
        // body null and the message falls back to the generic text below.
        val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            ?.let { runCatching { client.json.decodeFromString(ErrorBody.serializer(), it) }.getOrNull() }
        // Any 401 drops the stored token, whichever endpoint returned it, including the sign-in
        // calls. The token is cleared before the Err is built, so callers see the session already
        // gone when they handle the result.
        if (e.code() == 401) session.clearToken()
        // Message precedence is the first message of the first entry in errors, then the top-level
        // message, then generic text. For example, errors {"email": ["already taken"]} with
        // message "Invalid" yields "already taken", and an empty errors map or an empty first list
        // falls through to message.
        val message = body?.errors?.values?.firstOrNull()?.firstOrNull()
            ?: body?.message
            ?: "Something went wrong. Please try again."
        // httpStatus is always the real HTTP code, while code is the server's own error code and
        // is null whenever the body was missing or failed to decode.
        ApiResult.Err(message, code = body?.code, httpStatus = e.code())
    } catch (e: IOException) {
        // Network-level failures carry no HTTP status or server code, so callers can tell them
        // apart from server rejections by httpStatus being absent.
        ApiResult.Err("Connection problem. Please try again.")
    } catch (e: Exception) {
        // Serialization mismatches and other failures on the happy path.
        ApiResult.Err("Something went wrong. Please try again.")
    }
}
