/*
 * Declares the Retrofit service for the app's backend: each suspend method maps to one HTTP
 * endpoint and returns the decoded response body. Callers build a request DTO, form fields or
 * multipart pieces, call a method from a coroutine, and get the parsed object back; a non-2xx
 * status surfaces as an exception rather than a return value. The interface holds no state of its
 * own. Order between calls comes only from the data each call needs, such as a call id and call
 * token before sendSignal or signals.
 */
package com.telmetro.app.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Paths have no leading slash, so each is appended to the base URL's path rather than replacing
 * it; Retrofit requires that base URL to end in "/". The implementation is generated at runtime
 * from these annotations.
 */
interface TelmeTroApi {
    @POST("auth/register") suspend fun register(@Body body: RegisterRequest): AuthResponse
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): LoginResponse
    /**
     * Unlike login, which returns LoginResponse, this second step returns the same AuthResponse
     * type as register, googleLogin and fastLogin.
     */
    @POST("auth/login/verify-otp") suspend fun loginVerifyOtp(@Body body: LoginVerifyOtpRequest): AuthResponse
    @POST("auth/google") suspend fun googleLogin(@Body body: GoogleLoginRequest): AuthResponse
    @POST("auth/fast") suspend fun fastLogin(@Body body: FastLoginRequest): AuthResponse
    @POST("auth/logout") suspend fun logout(): MessageResponse
    @POST("auth/password/forgot") suspend fun forgotPassword(@Body body: ForgotPasswordRequest): MessageResponse
    @POST("auth/password/reset") suspend fun resetPassword(@Body body: ResetPasswordRequest): MessageResponse
    @GET("me") suspend fun me(): MeResponse
    @POST("me/location") suspend fun saveLocation(@Body body: LocationRequest): SavedResponse
    @POST("presence/heartbeat") suspend fun heartbeat(@Body body: PresenceRequest): PresenceResponse

    @POST("account/email/otp") suspend fun requestEmailOtp(@Body body: EmailOtpRequest): MessageResponse
    @POST("account/email/verify") suspend fun verifyEmail(@Body body: VerifyEmailRequest): MessageResponse
    @POST("account/password/set") suspend fun setPassword(@Body body: SetPasswordRequest): MessageResponse
    @POST("account/password") suspend fun changePassword(@Body body: ChangePasswordRequest): ChangedResponse
    @POST("account/delete") suspend fun deleteAccount(@Body body: DeleteAccountRequest): DeletedResponse

    @GET("profile") suspend fun profile(): ProfileResponse
    @PUT("profile") suspend fun updateProfile(@Body body: UpdateProfileRequest): ProfileResponse
    @Multipart @POST("profile/photos") suspend fun uploadPhoto(@Part photo: MultipartBody.Part): ProfileResponse
    @Multipart @POST("profile/verification") suspend fun requestVerification(@Part selfie: MultipartBody.Part): ProfileResponse

    @Multipart @POST("reels")
    suspend fun uploadReel(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part video: MultipartBody.Part): ReelUploadResponse
    /**
     * Kotlin fills the default, so reels() requests page=1; this applies to every page parameter
     * that has a default.
     */
    @GET("reels") suspend fun reels(@Query("page") page: Int = 1): ReelsFeedResponse
    @POST("reels/{id}/like") suspend fun likeReel(@Path("id") id: Long): ReelLikeResponse
    @GET("reels/{id}/comments") suspend fun reelComments(@Path("id") id: Long, @Query("page") page: Int = 1): ReelCommentsResponse
    @POST("reels/{id}/comments") suspend fun commentOnReel(@Path("id") id: Long, @Body body: ReelCommentRequest): ReelCommentResponse
    @GET("people/{id}/reels") suspend fun userReels(@Path("id") id: Long, @Query("page") page: Int = 1): ReelsFeedResponse

    @GET("posts") suspend fun posts(@Query("page") page: Int = 1): PostsFeedResponse
    @Multipart @POST("posts")
    suspend fun uploadPost(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part media: MultipartBody.Part): PostUploadResponse
    /**
     * Form-encoded, not multipart: a null caption, textStyle or channelId is left out of the body,
     * and channelId 42 is sent as the text "42".
     */
    @FormUrlEncoded @POST("posts")
    suspend fun createTextPost(
        @Field("media_type") mediaType: String,
        @Field("caption") caption: String?,
        @Field("text_style") textStyle: String?,
        @Field("channel_id") channelId: Long?,
    ): PostUploadResponse
    /**
     * With the default null the reaction query is omitted, so likePost(7) calls posts/7/like with
     * no query string.
     */
    @POST("posts/{id}/like") suspend fun likePost(@Path("id") id: Long, @Query("reaction") reaction: String? = null): PostLikeResponse
    @GET("posts/{id}/comments") suspend fun postComments(@Path("id") id: Long, @Query("page") page: Int = 1): PostCommentsResponse
    @POST("posts/{id}/comments") suspend fun commentOnPost(@Path("id") id: Long, @Body body: PostCommentRequest): PostCommentResponse
    /**
     * sharePost returns PostUploadResponse, the same type as uploadPost and createTextPost.
     */
    @POST("posts/{id}/share") suspend fun sharePost(@Path("id") id: Long, @Body body: SharePostRequest): PostUploadResponse
    @POST("posts/{id}/view") suspend fun viewPost(@Path("id") id: Long): PostViewResponse
    @DELETE("posts/{id}") suspend fun deletePost(@Path("id") id: Long): MessageResponse

    @GET("channels/{id}") suspend fun channel(@Path("id") id: Long): ChannelResponse
    @GET("channels/{id}/posts") suspend fun channelPosts(@Path("id") id: Long, @Query("page") page: Int = 1): PostsFeedResponse
    @POST("channels/{id}/follow") suspend fun followChannel(@Path("id") id: Long): ChannelFollowResponse
    @GET("channels/mine") suspend fun myChannels(): MyChannelsResponse
    @GET("channels/suggested") suspend fun suggestedChannels(@Query("page") page: Int = 1): SuggestedChannelsResponse
    /**
     * A null photo or banner is left out of the body, here and in updateChannel.
     */
    @Multipart @POST("channels")
    suspend fun createChannel(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part photo: MultipartBody.Part?, @Part banner: MultipartBody.Part?): ChannelResponse
    /**
     * Updates use POST to channels/{id} with multipart, unlike updateProfile, which uses PUT with
     * a JSON body.
     */
    @Multipart @POST("channels/{id}")
    suspend fun updateChannel(@Path("id") id: Long, @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part photo: MultipartBody.Part?, @Part banner: MultipartBody.Part?): ChannelResponse

    @DELETE("profile/photos/{id}") suspend fun deletePhoto(@Path("id") id: Long): ProfileResponse
    @POST("profile/photos/{id}/primary") suspend fun primaryPhoto(@Path("id") id: Long): ProfileResponse
    /**
     * The new order travels in the request body, not in the path.
     */
    @POST("profile/photos/reorder") suspend fun reorderPhotos(@Body body: ReorderPhotosRequest): ProfileResponse
    @GET("hosts") suspend fun hosts(@Query("page") page: Int = 1): HostsResponse
    /**
     * The offset is a whole number of minutes, so an offset of five and a half hours ahead of UTC
     * is passed as 330 and one hour behind as -60.
     */
    @GET("host/earnings") suspend fun hostEarnings(@Query("utc_offset_minutes") utcOffsetMinutes: Int): HostEarningsResponse
    /**
     * Each map entry becomes one query parameter, so mapOf("a" to "1") yields discover?a=1 and an
     * empty map sends the bare path. Keys and values are non-null, so no filter can be sent as
     * null.
     */
    @GET("discover") suspend fun discover(@QueryMap filters: Map<String, String>): DiscoverResponse
    @POST("discover/{id}/like") suspend fun like(@Path("id") id: Long): SwipeResponse
    /**
     * superLike is the only discover action that sends a body; like and pass send only the id.
     */
    @POST("discover/{id}/super-like") suspend fun superLike(@Path("id") id: Long, @Body body: SuperLikeRequest): SwipeResponse
    @POST("discover/{id}/pass") suspend fun pass(@Path("id") id: Long): SwipeResponse
    @GET("likes/received") suspend fun likesReceived(): LikesReceivedResponse
    @GET("matches") suspend fun matches(): MatchesResponse
    @POST("matches/{id}/unmatch") suspend fun unmatch(@Path("id") id: Long): UnmatchResponse
    @GET("conversations") suspend fun conversations(): ConversationsResponse
    /**
     * afterId, beforeId and since are left out of the URL when null, so passing none sends no
     * cursor.
     */
    @GET("conversations/{id}/messages") suspend fun thread(
        @Path("id") id: Long,
        @Query("after_id") afterId: Long?,
        @Query("before_id") beforeId: Long?,
        @Query("since") since: String?,
    ): ThreadResponse
    /**
     * sendText, sendLocation and sendMedia all POST to the same conversations/{id}/messages path;
     * only the body differs: JSON from SendTextRequest, JSON from SendLocationRequest, or
     * multipart fields plus one file.
     */
    @POST("conversations/{id}/messages") suspend fun sendText(@Path("id") id: Long, @Body body: SendTextRequest): ChatMessageResponse
    @POST("conversations/{id}/messages") suspend fun sendLocation(@Path("id") id: Long, @Body body: SendLocationRequest): ChatMessageResponse
    @POST("messages/{id}/react") suspend fun react(@Path("id") id: Long, @Body request: ReactRequest): ChatMessageResponse
    @DELETE("messages/{id}") suspend fun deleteMessage(@Path("id") id: Long): MessageResponse
    @Multipart @POST("conversations/{id}/messages") suspend fun sendMedia(@Path("id") id: Long, @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): ChatMessageResponse
    @POST("conversations/{id}/typing") suspend fun typing(@Path("id") id: Long): MessageResponse
    /**
     * The body says what to mark as read; the path only names the conversation.
     */
    @POST("conversations/{id}/read") suspend fun markRead(@Path("id") id: Long, @Body body: ReadRequest): MessageResponse
    /**
     * The query text is percent-encoded by Retrofit, so spaces and symbols are safe to pass as
     * typed.
     */
    @GET("search") suspend fun search(@Query("q") query: String): SearchResponse
    /**
     * page has no default here, unlike the feed endpoints, so every caller must choose one.
     */
    @GET("notifications") suspend fun notifications(@Query("page") page: Int): NotificationsResponse
    @POST("notifications/read") suspend fun markAllNotificationsRead(): UnreadResponse
    @GET("notifications/unread-count") suspend fun unreadNotifications(): UnreadResponse

    @POST("agent/login") suspend fun agentLogin(@Body body: AgentLoginRequest): AgentAuthResponse
    @POST("agent/google") suspend fun agentGoogleLogin(@Body body: AgentGoogleLoginRequest): AgentAuthResponse
    @POST("agent/logout") suspend fun agentLogout(): MessageResponse
    @GET("agent/me") suspend fun agentMe(): AgentMeResponse
    /**
     * A null query is left out, so page alone lists every host.
     */
    @GET("agent/hosts") suspend fun agentHosts(@Query("page") page: Int, @Query("q") query: String?): AgentHostsResponse
    /**
     * Hosts are added under the agent path, separate from the plain hosts listing above.
     */
    @POST("agent/hosts") suspend fun addAgentHost(@Body body: AddHostRequest): AgentHostResponse
    @GET("agent/commissions") suspend fun agentCommissions(@Query("page") page: Int): AgentCommissionsResponse
    @GET("agent/withdrawals") suspend fun agentWithdrawals(): AgentWithdrawalsResponse
    @POST("agent/withdrawals") suspend fun requestAgentWithdrawal(@Body body: WithdrawalRequest): AgentWithdrawalCreatedResponse
    @GET("agent/kyc") suspend fun agentKyc(): KycDto
    /**
     * Three required file parts, front and back of the ID and a selfie, sent with the text fields
     * in one multipart request; kyc below takes the same shape.
     */
    @Multipart @POST("agent/kyc")
    suspend fun submitAgentKyc(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part nidFront: MultipartBody.Part,
        @Part nidBack: MultipartBody.Part,
        @Part selfie: MultipartBody.Part,
    ): KycDto

    @POST("membership/boost") suspend fun boost(@Body body: BoostRequest): MembershipResponse
    @GET("membership") suspend fun membership(): MembershipResponse
    @POST("membership/subscribe") suspend fun subscribe(@Body body: SubscribeRequest): MembershipResponse
    @POST("wallet/play-purchases") suspend fun playPurchase(@Body body: PlayPurchaseRequest): PurchaseResponse
    @POST("wallet/manual-payments") suspend fun manualPayment(@Body body: ManualPaymentRequest): PurchaseResponse
    @GET("kyc") suspend fun kyc(): KycDto
    @Multipart @POST("kyc")
    suspend fun submitKyc(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part nidFront: MultipartBody.Part,
        @Part nidBack: MultipartBody.Part,
        @Part selfie: MultipartBody.Part,
    ): KycDto
    /**
     * The OTP step answers with the same KycDto as kyc and submitKyc.
     */
    @POST("kyc/verify-otp") suspend fun verifyKycOtp(@Body body: VerifyKycOtpRequest): KycDto
    @GET("gifts") suspend fun gifts(): GiftsResponse
    @GET("wallet") suspend fun wallet(): WalletResponse
    @GET("wallet/transactions") suspend fun transactions(@Query("page") page: Int): TransactionsResponse
    @POST("withdrawals") suspend fun requestWithdrawal(@Body body: WithdrawalRequest): WithdrawalCreatedResponse
    @GET("withdrawals") suspend fun withdrawals(): WithdrawalsResponse
    @GET("friends") suspend fun friends(): FriendsListResponse
    @GET("friends/directory") suspend fun friendDirectory(@Query("page") page: Int = 1): FriendDirectoryResponse
    /**
     * The account number is sent as a String query value, exactly as the caller passes it.
     */
    @GET("friends/search") suspend fun friendSearch(@Query("account_number") accountNumber: String): FriendSearchResponse
    @POST("friends/{id}/request") suspend fun sendFriendRequest(@Path("id") id: Long): FriendRequestResponse
    @POST("friend-requests/{id}/accept") suspend fun acceptFriendRequest(@Path("id") id: Long): FriendRequestResponse
    @POST("friend-requests/{id}/reject") suspend fun rejectFriendRequest(@Path("id") id: Long): FriendRequestResponse
    @POST("friend-requests/{id}/cancel") suspend fun cancelFriendRequest(@Path("id") id: Long): FriendRequestResponse
    @GET("friends/{id}") suspend fun friendProfile(@Path("id") id: Long): FriendProfileResponse
    @POST("friends/{id}/message") suspend fun messageFriend(@Path("id") id: Long): FriendMessageResponse
    @DELETE("friends/{id}") suspend fun unfriend(@Path("id") id: Long): UnfriendResponse

    @POST("live") suspend fun startLive(@Body body: LiveStartRequest): LiveStartResponse
    @GET("live") suspend fun liveNow(): LiveListResponse
    @GET("live/{id}") suspend fun watchLive(@Path("id") id: Long): LiveWatchResponse
    @POST("live/{id}/heartbeat") suspend fun liveHeartbeat(@Path("id") id: Long): LiveHeartbeatResponse
    @POST("live/{id}/end") suspend fun endLive(@Path("id") id: Long): LiveEndResponse
    /**
     * The default after of 0 asks for comments from the start; callers pass a later id to fetch
     * only newer ones.
     */
    @GET("live/{id}/comments") suspend fun liveComments(@Path("id") id: Long, @Query("after") after: Long = 0): LiveCommentsResponse
    @POST("live/{id}/comments") suspend fun commentOnLive(@Path("id") id: Long, @Body body: LiveCommentRequest): LiveCommentResponse
    @POST("live/{id}/post") suspend fun postLive(@Path("id") id: Long, @Body body: LiveCaptionRequest): LivePostResponse

    @POST("calls/random") suspend fun randomCall(@Body body: RandomCallRequest): CallResponse
    @POST("calls") suspend fun startCall(@Body body: StartCallRequest): CallResponse
    @GET("calls/active") suspend fun activeCall(): CallResponse
    /**
     * Call ids are String, while most other resources here use Long ids.
     */
    @GET("calls/{id}") suspend fun call(@Path("id") id: String): CallResponse
    @GET("calls/ice-servers") suspend fun iceServers(): IceServersResponse
    /**
     * action fills its own path segment and is percent-encoded, so a value holding "/" stays
     * inside that one segment instead of adding a new one.
     */
    @POST("calls/{id}/{action}") suspend fun callAction(@Path("id") id: String, @Path("action") action: String): CallResponse
    /**
     * The call token is sent as the X-Call-Token header, not in the body, on both sendSignal and
     * signals; it is non-null, so the header is always present.
     */
    @POST("calls/{id}/signals") suspend fun sendSignal(@Path("id") id: String, @Header("X-Call-Token") callToken: String, @Body body: SignalRequest): SignalCreatedResponse
    /**
     * after is required here, unlike liveComments, so the caller keeps track of which signals it
     * has already read.
     */
    @GET("calls/{id}/signals") suspend fun signals(@Path("id") id: String, @Header("X-Call-Token") callToken: String, @Query("after") after: Long): SignalsResponse
    /**
     * Gifts and in-call texts address the call by its String id and take no call token header.
     */
    @POST("calls/{id}/gifts") suspend fun sendGift(@Path("id") id: String, @Body body: SendGiftRequest): GiftSentResponse
    @POST("calls/{id}/messages") suspend fun sendCallText(@Path("id") id: String, @Body body: CallTextRequest): CallTextResponse

    @GET("people/{id}") suspend fun person(@Path("id") id: Long): PersonResponse
    @POST("people/{id}/follow") suspend fun toggleFollow(@Path("id") id: Long): FollowResponse
    @GET("people/blocked") suspend fun blockedPeople(): BlockedPeopleResponse
    @POST("people/{id}/block") suspend fun block(@Path("id") id: Long): MessageResponse
    @DELETE("people/{id}/block") suspend fun unblock(@Path("id") id: Long): MessageResponse
    @POST("reports") suspend fun report(@Body body: ReportRequest): MessageResponse
    /**
     * Call history is paged, while activeCall and call(id) return a single call.
     */
    @GET("calls/history") suspend fun callHistory(@Query("page") page: Int): CallHistoryResponse

    /**
     * placement is a required query value selecting which sponsored ads the feed returns.
     */
    @GET("ads/feed") suspend fun sponsoredAds(@Query("placement") placement: String): AdsFeedResponse
    @GET("ads/pricing") suspend fun adPricing(): AdPricingDto
    @GET("ads/mine") suspend fun myAds(): MyAdsResponse
    /**
     * Ad creation posts multipart fields and one media part to ads/mine, the same path that GET
     * myAds reads.
     */
    @Multipart @POST("ads/mine")
    suspend fun createAd(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part media: MultipartBody.Part): MyAdResponse
    /**
     * Impression and click return the same AdAckResponse and send no body, only the ad id in the
     * path.
     */
    @POST("ads/{id}/impression") suspend fun adImpression(@Path("id") id: Long): AdAckResponse
    @POST("ads/{id}/click") suspend fun adClick(@Path("id") id: Long): AdAckResponse
    /**
     * Toggling sends no body; the path alone names the ad.
     */
    @POST("ads/mine/{id}/toggle") suspend fun toggleMyAd(@Path("id") id: Long): MyAdResponse

    /**
     * The exit report goes as a JSON body and the reply is a plain MessageResponse.
     */
    @POST("diagnostics/app-exit") suspend fun reportAppExit(@Body body: AppExitReport): MessageResponse
    @GET("auth/options") suspend fun authOptions(): AuthOptionsResponse
    @GET("app/ads") suspend fun adsConfig(): AdsConfigDto
    /**
     * app is a required query value, so the same endpoint can answer for more than one app name.
     */
    @GET("app/update") suspend fun appUpdate(@Query("app") app: String): AppUpdateDto
}
