/*
 * Holds a single immutable snapshot of the home screen's data, grouped into the person being
 * viewed, the posts feed and its comments, reels, channels and search, suggested and sponsored
 * content, ads, live streams and an add-email flow. Every field has a default, so constructing it
 * with no arguments gives the starting state: loading is true and every list, message and optional
 * object is empty or null. Because it is a data class, a changed state is made by copying with
 * only the changed fields, and two snapshots holding the same values compare equal.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.AdsConfigDto
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.LiveStreamDto
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.data.api.PostCommentDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.data.api.ReelDto
import com.telmetro.app.data.api.UserDto

/**
 * Non-obvious defaults: billingIntervalSeconds starts at 15 and freeCallSeconds at 0. The two
 * pagers start differently: postsNextPage is nullable and starts null, while
 * suggestedChannelsNextPage is non-null and starts at page 1. Any field added here needs a
 * default, or every argument-free construction stops compiling.
 */
data class HomeUiState(
    val loading: Boolean = true,
    val me: UserDto? = null,
    val hosts: List<HostDto> = emptyList(),
    val error: String? = null,
    val billingIntervalSeconds: Int = 15,
    val freeCallSeconds: Int = 0,
    val unreadNotifications: Int = 0,

    // ── Viewed person ─────────────────────────────────────────
    val person: PersonDto? = null,
    val personLoading: Boolean = false,
    val personMessage: String? = null,
    val personReels: List<ReelDto> = emptyList(),

    // ── Posts feed ────────────────────────────────────────────
    val posts: List<PostDto> = emptyList(),
    val postsNextPage: Int? = null,
    val postsLoadingMore: Boolean = false,
    val uploadingPost: Boolean = false,
    val postMessage: String? = null,

    // ── Post comments ─────────────────────────────────────────
    val postCommentsFor: Long? = null,
    val postComments: List<PostCommentDto> = emptyList(),
    val postCommentsLoading: Boolean = false,
    val sendingPostComment: Boolean = false,

    // ── People You May Know ───────────────────────────────────
    val peopleYouMayKnow: List<BriefPersonDto> = emptyList(),

    // ── Reels ─────────────────────────────────────────────────
    val reels: List<ReelDto> = emptyList(),

    // ── Channels + search ─────────────────────────────────────
    val channels: List<ChannelDto> = emptyList(),
    val searchActive: Boolean = false,
    val searchQuery: String = "",
    val searchLoading: Boolean = false,
    val searchPeople: List<BriefPersonDto> = emptyList(),
    val searchChannels: List<ChannelDto> = emptyList(),

    // ── Suggested channels + sponsored ────────────────────────
    val suggestedChannels: List<ChannelDto> = emptyList(),
    val suggestedChannelsNextPage: Int = 1,
    val suggestedChannelsLoading: Boolean = false,
    val sponsored: List<AdDto> = emptyList(),

    // ── Ads config ────────────────────────────────────────────
    val ads: AdsConfigDto? = null,

    // ── Live streams ──────────────────────────────────────────
    val live: List<LiveStreamDto> = emptyList(),

    // ── Add-email modal ───────────────────────────────────────
    val addEmailStep: AddEmailStep? = null,
    val addEmailLoading: Boolean = false,
    val addEmailError: String? = null,
    val addEmailPendingEmail: String? = null,
)
