/*
 * Draws the signed-in app as either a single full screen or the tabbed Scaffold, chosen by the
 * remembered `open` value. Each full screen's callbacks set `open` to another Destination, to that
 * destination's `back`, or to null for the tabs, and the next composition draws the result;
 * Destinations that carry a `back` chain into a path leading back to the tabs. The effects that
 * refresh home, copy the user's channels into homeVm, keep the app reachable and open a notified
 * conversation are started before that choice, so they keep running whichever screen is showing.
 * The tab index lives in `selected`, an index into Tab.entries that the bottom bar, the Home
 * screen and the Discover screen all write.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.call.CallPhase
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.ui.ads.AdvertiseScreen
import com.telmetro.app.ui.ads.AdvertiseViewModel
import com.telmetro.app.ui.ads.LocationSync
import com.telmetro.app.ui.calls.CallHistoryScreen
import com.telmetro.app.ui.calls.CallHistoryViewModel
import com.telmetro.app.ui.channels.ChannelHubScreen
import com.telmetro.app.ui.channels.ChannelScreen
import com.telmetro.app.ui.channels.ChannelViewModel
import com.telmetro.app.ui.chat.ChatScreen
import com.telmetro.app.ui.chat.ChatViewModel
import com.telmetro.app.ui.chat.ConversationsScreen
import com.telmetro.app.ui.chat.ConversationsViewModel
import com.telmetro.app.ui.discover.DiscoverScreen
import com.telmetro.app.ui.discover.DiscoverViewModel
import com.telmetro.app.ui.friends.FriendsScreen
import com.telmetro.app.ui.friends.FriendsViewModel
import com.telmetro.app.ui.host.HostEarningsScreen
import com.telmetro.app.ui.host.HostEarningsViewModel
import com.telmetro.app.ui.kyc.KycScreen
import com.telmetro.app.ui.kyc.KycViewModel
import com.telmetro.app.ui.live.GoLiveScreen
import com.telmetro.app.ui.live.LiveViewModel
import com.telmetro.app.ui.live.WatchLiveScreen
import com.telmetro.app.ui.matches.MatchesScreen
import com.telmetro.app.ui.matches.MatchesViewModel
import com.telmetro.app.ui.membership.MembershipScreen
import com.telmetro.app.ui.membership.MembershipViewModel
import com.telmetro.app.ui.notifications.NotificationsScreen
import com.telmetro.app.ui.notifications.NotificationsViewModel
import com.telmetro.app.ui.profile.ProfileScreen
import com.telmetro.app.ui.profile.ProfileViewModel
import com.telmetro.app.ui.reels.ReelsScreen
import com.telmetro.app.ui.reels.ReelsViewModel
import com.telmetro.app.ui.safety.SafetyScreen
import com.telmetro.app.ui.safety.SafetyViewModel
import com.telmetro.app.ui.wallet.TransactionsScreen
import com.telmetro.app.ui.wallet.TransactionsViewModel
import com.telmetro.app.ui.wallet.WalletScreen
import com.telmetro.app.ui.wallet.WalletViewModel
import com.telmetro.app.ui.wallet.WithdrawScreen
import com.telmetro.app.ui.wallet.WithdrawViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/** A screen MainScreen draws in place of its tabs until that screen goes back. */
internal sealed interface Destination {
    /**
     * showEarned is true when the screen is opened from HostEarnings, and equals me.isHost when it
     * is opened from the Account menu, where back is left null.
     */
    data class CallHistory(val showEarned: Boolean, val back: Destination? = null) : Destination
    data object Wallet : Destination
    data object Transactions : Destination
    /**
     * back has no default, so every caller names where back leads: Wallet or HostEarnings in the
     * code below.
     */
    data class Withdraw(val back: Destination?) : Destination
    data object HostEarnings : Destination
    data object Profile : Destination
    data object Notifications : Destination
    data object Membership : Destination
    data object Safety : Destination
    /**
     * From Withdraw, back holds that whole Withdraw value, so going back restores the same
     * withdraw screen with its own back intact; from the Account menu it is null.
     */
    data class Kyc(val back: Destination?) : Destination
    data object Channels : Destination
    /** A channel's page; back returns to [back] (null: the tabs). */
    data class Channel(val id: Long, val back: Destination? = null) : Destination
    data object GoLive : Destination
    /** Someone's live stream; back returns to [back] (null: the tabs). */
    data class WatchLive(val streamId: Long, val back: Destination? = null) : Destination
    data object Advertise : Destination
    data object Friends : Destination
    /** The thread that chatVm has open. */
    data object Chat : Destination
}

/** The signed-in app: the bottom-bar tabs, and the screens they open. */
@Composable
fun MainScreen(
    homeVm: HomeViewModel,
    walletVm: WalletViewModel,
    withdrawVm: WithdrawViewModel,
    profileVm: ProfileViewModel,
    discoverVm: DiscoverViewModel,
    matchesVm: MatchesViewModel,
    conversationsVm: ConversationsViewModel,
    chatVm: ChatViewModel,
    callHistoryVm: CallHistoryViewModel,
    notificationsVm: NotificationsViewModel,
    membershipVm: MembershipViewModel,
    transactionsVm: TransactionsViewModel,
    hostEarningsVm: HostEarningsViewModel,
    safetyVm: SafetyViewModel,
    kycVm: KycViewModel,
    friendsVm: FriendsViewModel,
    reelsVm: ReelsViewModel,
    channelsVm: ChannelViewModel,
    liveVm: LiveViewModel,
    advertiseVm: AdvertiseViewModel,
    available: Boolean,
    onAvailableChange: (Boolean) -> Unit,
    keepAppReachable: () -> Unit,
    onExit: () -> Unit,
    onNavigate: (String) -> Unit,
    billing: PlayBilling,
    callPhase: CallPhase,
    onStartCall: (HostDto, String) -> Unit,
    onRandomCall: () -> Unit,
    onCallAt: (Long, String, String) -> Unit,
    openConversationId: Long?,
    onConversationOpened: () -> Unit,
) {
    // Read as state.value inside composition, so every branch below that reads it recomposes when
    // homeVm emits a new state.
    val state = homeVm.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Remembered above the early returns, so the Home grid keeps its scroll position while a full
    // screen covers the tabs.
    val homeGridState = rememberLazyGridState()
    // 0 selects the first Tab entry; every write in this file stores a Tab's ordinal, so the index
    // stays inside Tab.entries.
    val selected = remember { mutableIntStateOf(0) }
    // null shows the tabs. It is held with remember, not rememberSaveable, so it returns to null
    // whenever this composition is recreated.
    var open by remember { mutableStateOf<Destination?>(null) }
    // The refresh loop runs for as long as its effect lives and reads this holder, so it sees the
    // newest availability without its effect being restarted.
    val showOnline = rememberUpdatedState(available)
    // Shared as a state holder with refreshLoop; it starts false here.
    val watchingVideo = remember { mutableStateOf(false) }
    // A match, a person's "message" and a message notification open a thread here.
    val openChat: (Long) -> Unit = { id -> chatVm.open(id); open = Destination.Chat }

    // Keyed on homeVm, so it restarts only when a different view model instance is passed, and it
    // is cancelled when MainScreen leaves composition.
    LaunchedEffect(homeVm) { refreshLoop(homeVm, state, showOnline, watchingVideo) }
    // My channels, once loaded, made or renamed, are Home's "Post as" and Go live's "Go live as" too.
    LaunchedEffect(channelsVm) {
        // The filter drops every state emitted while loadingMine is true, so a load in progress
        // never pushes a partial list; distinctUntilChanged drops equal lists. Example:
        // (loadingMine=true, mine=[]) is skipped, (false, [A]) calls setChannels([A]), and a later
        // (false, [A]) is dropped.
        channelsVm.state.filter { !it.loadingMine }.map { it.mine }.distinctUntilChanged().collect(homeVm::setChannels)
    }
    // A signed-in user stays reachable for incoming calls.
    LaunchedEffect(Unit) { keepAppReachable() }
    // The device location, once allowed, reaches the server at most every 6 hours.
    LocationSync(SaveLocationRef(homeVm))
    // The conversation of a message notification opens once, then the id is handed back.
    LaunchedEffect(openConversationId) {
        // The effect reruns only when the id changes, and a null id does nothing. Handing it back
        // through onConversationOpened lets the caller clear it, so the same id can trigger again
        // later.
        if (openConversationId != null) {
            // openChat replaces whatever destination is open, including another full screen, with
            // the chat.
            openChat(openConversationId)
            onConversationOpened()
        }
    }

    // Each branch draws one screen and returns before the Scaffold. The local `destination` pins
    // the current value, so the `back` lambdas below read the destination that was open when they
    // were built.
    when (val destination = open) {
        is Destination.CallHistory -> {
            CallHistoryScreen(callHistoryVm, destination.showEarned, onBack = { open = destination.back })
            return
        }
        Destination.Wallet -> {
            // The uuid is null until homeVm has loaded the signed-in user.
            WalletScreen(
                walletVm, billing, state.value.me?.uuid,
                onTransactions = { open = Destination.Transactions },
                onWithdraw = { open = Destination.Withdraw(back = Destination.Wallet) },
                onBack = { open = null },
            )
            return
        }
        Destination.Transactions -> {
            // Back from Transactions always leads to Wallet, whether it was opened from Wallet or
            // from the Account menu.
            TransactionsScreen(transactionsVm, onBack = { open = Destination.Wallet })
            return
        }
        is Destination.Withdraw -> {
            // Example chain: Wallet opens Withdraw(back=Wallet), which opens
            // Kyc(back=Withdraw(back=Wallet)); three backs then lead to Withdraw, Wallet and
            // finally the tabs.
            WithdrawScreen(withdrawVm, onOpenKyc = { open = Destination.Kyc(back = destination) }, onBack = { open = destination.back })
            return
        }
        Destination.HostEarnings -> {
            HostEarningsScreen(
                hostEarningsVm,
                onWithdraw = { open = Destination.Withdraw(back = Destination.HostEarnings) },
                onCallHistory = { open = Destination.CallHistory(showEarned = true, back = Destination.HostEarnings) },
                onBack = { open = null },
            )
            return
        }
        is Destination.Kyc -> {
            KycScreen(kycVm, onBack = { open = destination.back })
            return
        }
        Destination.Channels -> {
            // A channel opened from the hub gets back=Channels, so leaving it returns to the hub
            // rather than to the tabs.
            ChannelHubScreen(channelsVm, onOpenChannel = { open = Destination.Channel(it, back = destination) }, onBack = { open = null })
            return
        }
        is Destination.Channel -> {
            // The stream's back is this Channel value, which still carries its own back, so two
            // backs return to wherever the channel was opened from.
            ChannelScreen(channelsVm, destination.id, onWatchLive = { open = Destination.WatchLive(it, back = destination) }, onBack = { open = destination.back })
            return
        }
        Destination.GoLive -> {
            // These channels are the ones the channelsVm effect above copied into homeVm.
            GoLiveScreen(liveVm, state.value.channels, onBack = { open = null })
            return
        }
        is Destination.WatchLive -> {
            WatchLiveScreen(liveVm, destination.streamId, onBack = { open = destination.back })
            return
        }
        Destination.Advertise -> {
            AdvertiseScreen(advertiseVm, onOpenWallet = { open = Destination.Wallet }, onBack = { open = null })
            return
        }
        Destination.Friends -> {
            FriendsScreen(friendsVm, onOpenChat = openChat, onBack = { open = null })
            return
        }
        Destination.Profile -> {
            ProfileScreen(profileVm, onBack = { open = null })
            return
        }
        Destination.Notifications -> {
            // Marking everything read here also clears the unread count that Home shows.
            NotificationsScreen(notificationsVm, onAllRead = homeVm::clearUnreadNotifications, onBack = { open = null })
            return
        }
        Destination.Membership -> {
            MembershipScreen(membershipVm, onOpenWallet = { open = Destination.Wallet }, onBack = { open = null })
            return
        }
        Destination.Safety -> {
            // The flag is true only when the user's authProvider is exactly "password"; it is
            // false while the user has not loaded.
            SafetyScreen(safetyVm, state.value.me?.authProvider == "password", onNavigate, onBack = { open = null })
            return
        }
        Destination.Chat -> {
            ChatScreen(chatVm, onBack = { open = null })
            return
        }
        null -> Unit
    }

    // The bottom bar object is built and invoked in place on every composition, sharing the scope,
    // the grid state and selected with the rest of the screen.
    Scaffold(bottomBar = { MainBottomBarContent(homeVm, scope, homeGridState, selected)() }) { padding ->
        Box(Modifier.padding(padding)) {
            // Indexing throws if selected holds anything outside Tab.entries, so writes must keep
            // storing ordinals.
            when (Tab.entries[selected.intValue]) {
                // Arguments are mostly positional, so their order must match HomeScreen's
                // parameters. The third is true whenever a call is in any phase other than IDLE.
                Tab.Home -> HomeScreen(
                    state.value, homeGridState, callPhase != CallPhase.IDLE, OnSearchQueryRef(homeVm), OpenSearchRef(homeVm),
                    ToggleLikePostRef(homeVm), CloseSearchRef(homeVm), homeVm::refreshPosts,
                    { selected.intValue = Tab.Account.ordinal }, onOpenNotifications = { open = Destination.Notifications }, LoadMorePostsRef(homeVm),
                    OpenPersonRef(homeVm), MoreSuggestedChannelsRef(homeVm), { open = Destination.Channel(it) }, FollowSuggestedChannelFunction(homeVm),
                    ClearPostMessageRef(homeVm), AddFriendFromSearchRef(homeVm), FollowChannelFromSearchRef(homeVm), onRandomCall,
                    OpenAddEmailRef(homeVm), SendFriendRequestFromSuggestionRef(homeVm), DismissSuggestionRef(homeVm),
                    MarkPostViewedRef(homeVm), PostTextRef(homeVm), available, onAvailableChange, ClosePostCommentsRef(homeVm),
                    ClosePersonRef(homeVm), OpenPostCommentsRef(homeVm), ClearPersonMessageRef(homeVm), SendPostCommentRef(homeVm),
                    RepostPostRef(homeVm), DeletePostRef(homeVm), UnfriendPersonRef(homeVm), BlockPersonRef(homeVm),
                    homeVm::closeAddEmail, onCallAt, onStartCall, ToggleFollowAuthorRef(homeVm), UploadPostRef(homeVm),
                    homeVm::setAccountPassword, ToggleFollowChannelRef(homeVm), AdSeenFunction(homeVm),
                    homeVm::clearUnreadNotifications, AdTappedFunction(homeVm), homeVm::refreshHosts,
                    AcceptFriendRequestRef(homeVm), RejectFriendRequestRef(homeVm), SendFriendRequestRef(homeVm),
                    onMessagePerson = { id ->
                        MessagePersonRef(homeVm)(id) { conversationId ->
                            homeVm.closePerson()
                            // closePerson always runs in this callback, and the chat opens only
                            // when a conversation id comes back; a null id just closes the person
                            // view.
                            conversationId?.let(openChat)
                        }
                    },
                    homeVm::requestEmailOtp, homeVm::verifyEmailOtp, onWatchLive = { open = Destination.WatchLive(it) },
                )
                Tab.Reels -> ReelsScreen(reelsVm)
                // Discover's shortcut switches tabs in place instead of opening a full screen.
                Tab.Discover -> DiscoverScreen(discoverVm, onOpenMatches = { selected.intValue = Tab.Matches.ordinal })
                Tab.Matches -> MatchesScreen(matchesVm, onOpenChat = openChat, onUpgrade = { open = Destination.Membership })
                Tab.Chats -> ConversationsScreen(conversationsVm, onOpen = openChat)
                // While the user is null, let yields null and the Account tab draws nothing.
                Tab.Account -> state.value.me?.let { me ->
                    Column {
                        // The same availability flag and callback are passed to HomeScreen, so
                        // both places show and change one value.
                        AvailableForCallsRow(available, onAvailableChange)
                        // Every full screen opened from this menu has a null back, or no back at
                        // all, so leaving it returns to the tabs.
                        AccountMenu(
                            user = me,
                            onEditProfile = { open = Destination.Profile },
                            onNotifications = { open = Destination.Notifications },
                            onWallet = { open = Destination.Wallet },
                            onTransactions = { open = Destination.Transactions },
                            onEarnings = { open = Destination.HostEarnings },
                            onCallHistory = { open = Destination.CallHistory(showEarned = me.isHost) },
                            onMembership = { open = Destination.Membership },
                            onFriends = { open = Destination.Friends },
                            onSafety = { open = Destination.Safety },
                            onKyc = { open = Destination.Kyc(back = null) },
                            channels = state.value.channels,
                            onChannels = { open = Destination.Channels },
                            onGoLive = { open = Destination.GoLive },
                            onAdvertise = { open = Destination.Advertise },
                            onExit = onExit,
                            onOpenChannel = { open = Destination.Channel(it) },
                            onNavigate = onNavigate,
                            onDeleteAccount = DeleteAccountRef(homeVm),
                            onLogout = LogoutRef(homeVm),
                        )
                    }
                }
            }
        }
    }
}
