/*
 * Stores one snapshot of every argument HomeScreen needs and composes HomeScreen with that
 * snapshot when invoked. The snapshot holds the home UI state, the grid scroll state, the in-call
 * and availability flags, and the screen's callbacks. The fields are public `@JvmField` vals, read
 * directly and set once at construction. Every call to `invoke` therefore composes with the same
 * values, and new state only reaches HomeScreen if a caller builds a new instance. The six
 * trailing Ints are kept but never forwarded.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import com.telmetro.app.data.api.HostDto
import java.io.File

// Holds the captured arguments of a composable lambda and composes HomeScreen with them.
class HomeScreenRestart2(
    @JvmField val state: HomeUiState,
    @JvmField val gridState: LazyGridState,
    @JvmField val inCall: Boolean,
    @JvmField val onSearchQuery: (String) -> Unit,
    @JvmField val onOpenSearch: () -> Unit,
    @JvmField val onToggleLikePost: (Long, String?) -> Unit,
    @JvmField val onCloseSearch: () -> Unit,
    @JvmField val onRefresh: () -> Unit,
    @JvmField val onOpenProfile: () -> Unit,
    @JvmField val onOpenNotifications: () -> Unit,
    @JvmField val onLoadMorePosts: () -> Unit,
    @JvmField val onOpenPerson: (Long) -> Unit,
    @JvmField val onMoreSuggestedChannels: () -> Unit,
    @JvmField val onOpenChannel: (Long) -> Unit,
    @JvmField val onFollowSuggestedChannel: (Long) -> Unit,
    @JvmField val onClearPostMessage: () -> Unit,
    @JvmField val onAddFriendFromSearch: (Long) -> Unit,
    @JvmField val onFollowChannelFromSearch: (Long) -> Unit,
    @JvmField val onRandomCall: () -> Unit,
    @JvmField val onOpenAddEmail: () -> Unit,
    @JvmField val onSendFriendRequestFromSuggestion: (Long) -> Unit,
    @JvmField val onDismissSuggestion: (Long) -> Unit,
    @JvmField val onViewPost: (Long) -> Unit,
    @JvmField val onPostText: (String, String, Long?) -> Unit,
    @JvmField val available: Boolean,
    @JvmField val onAvailableChange: (Boolean) -> Unit,
    @JvmField val onClosePostComments: () -> Unit,
    @JvmField val onClosePerson: () -> Unit,
    @JvmField val onOpenPostComments: (Long) -> Unit,
    @JvmField val onClearPersonMessage: () -> Unit,
    @JvmField val onSendPostComment: (String) -> Unit,
    @JvmField val onRepostPost: (Long) -> Unit,
    @JvmField val onDeletePost: (Long) -> Unit,
    @JvmField val onUnfriend: (Long, String) -> Unit,
    @JvmField val onBlock: (Long, String) -> Unit,
    @JvmField val onCloseAddEmail: () -> Unit,
    @JvmField val onCallAt: (Long, String, String) -> Unit,
    @JvmField val onStartCall: (HostDto, String) -> Unit,
    @JvmField val onToggleFollowAuthor: (Long) -> Unit,
    @JvmField val onUploadPost: (File, String, String, Int?, String?, Long?) -> Unit,
    @JvmField val onSetAccountPassword: (String, String) -> Unit,
    @JvmField val onToggleFollowChannel: (Long) -> Unit,
    @JvmField val onAdSeen: (Long) -> Unit,
    @JvmField val onClearUnreadNotifications: () -> Unit,
    @JvmField val onAdTapped: (Long) -> Unit,
    @JvmField val onRefreshHosts: () -> Unit,
    @JvmField val onAcceptFriendRequest: (Long) -> Unit,
    @JvmField val onRejectFriendRequest: (Long) -> Unit,
    @JvmField val onSendFriendRequest: (Long) -> Unit,
    @JvmField val onMessagePerson: (Long) -> Unit,
    @JvmField val onRequestEmailOtp: (String) -> Unit,
    @JvmField val onVerifyEmailOtp: (String) -> Unit,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val changed2: Int,
    @JvmField val changed3: Int,
    @JvmField val changed4: Int,
    @JvmField val changed5: Int
) {

    /**
     * Composes HomeScreen with the values captured at construction, in its parameter order; the
     * six trailing Ints (recomposition flags) have no use in a direct call.
     */
    @Composable
    operator fun invoke() {
        // Arguments are matched by position, so this list must follow HomeScreen's parameter order
        // exactly. Many callbacks share a type, for example `onOpenPerson`, `onOpenChannel`,
        // `onViewPost` and `onDeletePost` are all `(Long) -> Unit`. If two of them are swapped,
        // the code still compiles but taps reach the wrong handler. The two plain Booleans,
        // `inCall` in third place and `available` just before `onAvailableChange`, are just as
        // easy to misplace. When HomeScreen gains or reorders a parameter, both the constructor
        // and this call have to change together.
        HomeScreen(state, gridState, inCall, onSearchQuery, onOpenSearch, onToggleLikePost, onCloseSearch, onRefresh, onOpenProfile, onOpenNotifications, onLoadMorePosts, onOpenPerson, onMoreSuggestedChannels, onOpenChannel, onFollowSuggestedChannel, onClearPostMessage, onAddFriendFromSearch, onFollowChannelFromSearch, onRandomCall, onOpenAddEmail, onSendFriendRequestFromSuggestion, onDismissSuggestion, onViewPost, onPostText, available, onAvailableChange, onClosePostComments, onClosePerson, onOpenPostComments, onClearPersonMessage, onSendPostComment, onRepostPost, onDeletePost, onUnfriend, onBlock, onCloseAddEmail, onCallAt, onStartCall, onToggleFollowAuthor, onUploadPost, onSetAccountPassword, onToggleFollowChannel, onAdSeen, onClearUnreadNotifications, onAdTapped, onRefreshHosts, onAcceptFriendRequest, onRejectFriendRequest, onSendFriendRequest, onMessagePerson, onRequestEmailOtp, onVerifyEmailOtp)
    }
}
