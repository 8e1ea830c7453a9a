/*
 * Holds one immutable snapshot of the friends screen: friends, incoming and outgoing requests, a
 * paged directory, a single-person search, and an open profile with its reels. Each of these has
 * its own loading and error fields.
 */
package com.telmetro.app.ui.friends

import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.FriendRequestDto
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.data.api.ReelDto

/**
 * Every field has a default, so the no-argument constructor gives the starting state, with loading
 * already true.
 */
data class FriendsUiState(
    val loading: Boolean = true,
    val friends: List<BriefPersonDto> = emptyList(),
    val incoming: List<FriendRequestDto> = emptyList(),
    val outgoing: List<FriendRequestDto> = emptyList(),
    val directory: List<BriefPersonDto> = emptyList(),
    /** Next page of the directory to load, if any. */
    val directoryNextPage: Int? = null,
    val directoryLoadingMore: Boolean = false,
    val searchQuery: String = "",
    val searchResult: PersonDto? = null,
    val searchLoading: Boolean = false,
    val searchError: String? = null,
    val error: String? = null,
    val message: String? = null,
    // open person profile
    val person: PersonDto? = null,
    val personLoading: Boolean = false,
    /** Reels of the open person profile. */
    val personReels: List<ReelDto> = emptyList(),
)
