package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A feed post; sharedPost is the original of a repost. */
@Serializable
data class PostDto(
    val id: Long,
    val user: BriefPersonDto? = null,
    val channel: ChannelBriefDto? = null,
    @SerialName("shared_post") val sharedPost: SharedPostDto? = null,
    @SerialName("media_type") val mediaType: String? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    val caption: String? = null,
    @SerialName("text_style") val textStyle: String? = null,
    @SerialName("likes_count") val likesCount: Int = 0,
    val liked: Boolean = false,
    @SerialName("my_reaction") val myReaction: String? = null,
    val reactions: List<String> = emptyList(),
    @SerialName("comments_count") val commentsCount: Int = 0,
    @SerialName("views_count") val viewsCount: Int = 0,
)
