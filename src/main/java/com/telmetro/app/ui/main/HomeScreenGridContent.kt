package com.telmetro.app.ui.main

import android.content.Context
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.PostDto
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Holds the captured arguments of HomeScreen's lazy grid content lambda and adds its items with them.
class HomeScreenGridContent(
    @JvmField val state: HomeUiState,
    @JvmField val onSearchQuery: (String) -> Unit,
    @JvmField val onOpenPerson: (Long) -> Unit,
    @JvmField val onAddFriendFromSearch: (Long) -> Unit,
    @JvmField val onOpenChannel: (Long) -> Unit,
    @JvmField val onOpenSearch: () -> Unit,
    @JvmField val onCloseSearch: () -> Unit,
    @JvmField val onRefresh: () -> Unit,
    @JvmField val onOpenProfile: () -> Unit,
    @JvmField val onFollowChannelFromSearch: (Long) -> Unit,
    @JvmField val onOpenNotifications: () -> Unit,
    @JvmField val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    @JvmField val onOpenAddEmail: () -> Unit,
    @JvmField val postAsChannelId: MutableState<Long?>,
    @JvmField val onAvailableChange: (Boolean) -> Unit,
    @JvmField val available: Boolean,
    @JvmField val onSendFriendRequestFromSuggestion: (Long) -> Unit,
    @JvmField val onRandomCall: () -> Unit,
    @JvmField val photoIndex: SnapshotStateMap<Long, Int>,
    @JvmField val onStartCall: (HostDto, String) -> Unit,
    @JvmField val chosen: MutableState<HostDto?>,
    @JvmField val openStory: MutableState<PostDto?>,
    @JvmField val onDismissSuggestion: (Long) -> Unit,
    @JvmField val onMoreSuggestedChannels: () -> Unit,
    @JvmField val activePostId: Long?,
    @JvmField val inCall: Boolean,
    @JvmField val onViewPost: (Long) -> Unit,
    @JvmField val onToggleLikePost: (Long, String?) -> Unit,
    @JvmField val onOpenPostComments: (Long) -> Unit,
    @JvmField val context: Context,
    @JvmField val onRepostPost: (Long) -> Unit,
    @JvmField val onToggleFollowAuthor: (Long) -> Unit,
    @JvmField val onDeletePost: (Long) -> Unit,
    @JvmField val onToggleFollowChannel: (Long) -> Unit,
    @JvmField val activeSponsoredKey: String?,
    @JvmField val onAdSeen: (Long) -> Unit,
    @JvmField val onAdTapped: (Long) -> Unit,
    @JvmField val onFollowSuggestedChannel: (Long) -> Unit,
    @JvmField val onPickKind: (String) -> Unit,
    @JvmField val onOpenComposer: () -> Unit,
    @JvmField val onLoadMorePosts: () -> Unit
) : Function1<Any?, Any?> {

    // Unlike the restart holders, this one takes a single scope argument and no Composer or
    // changed value. It adds HomeScreen's grid items to the scope, with the captured fields in
    // homeScreenItems' parameter order.
    override fun invoke(scope: Any?): Any? =
        (scope as LazyGridScope).homeScreenItems(state, onSearchQuery, onOpenPerson, onAddFriendFromSearch, onOpenChannel, onOpenSearch, onCloseSearch, onRefresh, onOpenProfile, onFollowChannelFromSearch, onOpenNotifications, launcher, onOpenAddEmail, postAsChannelId, onAvailableChange, available, onSendFriendRequestFromSuggestion, onRandomCall, photoIndex, onStartCall, chosen, openStory, onDismissSuggestion, onMoreSuggestedChannels, activePostId, inCall, onViewPost, onToggleLikePost, onOpenPostComments, context, onRepostPost, onToggleFollowAuthor, onDeletePost, onToggleFollowChannel, activeSponsoredKey, onAdSeen, onAdTapped, onFollowSuggestedChannel, onPickKind, onOpenComposer, onLoadMorePosts)
}
