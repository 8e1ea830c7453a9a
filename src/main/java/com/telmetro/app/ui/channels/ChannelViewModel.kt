/*
 * Holds the Channels hub state in one ChannelUiState flow and exposes it read-only. Each public
 * action first marks the state synchronously, for example with a loading, saving or posting flag.
 * It then launches a coroutine in viewModelScope that calls AppRepository and folds the ApiResult
 * back into the state. Failures go into message, which stays until clearMessage resets it. Loading
 * more posts, following and posting all need the channel that open loaded into viewing, and return
 * early without it. Two job fields let each new open cancel loads still running for the previous
 * channel.
 */
package com.telmetro.app.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.ChannelBriefDto
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.PostDto

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Backs the Channels hub: my channels, an open channel, and channel posts. */
class ChannelViewModel(private val repository: AppRepository) : ViewModel() {

    /**
     * Every write goes through update, which applies a copy of the current state, so concurrent
     * coroutines each change only the fields they copy.
     */
    private val _state = MutableStateFlow(ChannelUiState())
    val state: StateFlow<ChannelUiState> = _state.asStateFlow()

    /**
     * The loadingMine flag is set before the launch so a spinner can show at once. There is no job
     * guard, so repeated calls run side by side and the last one to finish wins. On Err the
     * existing mine list is kept.
     */
    fun loadMine() {
        _state.update { it.copy(loadingMine = true) }
        viewModelScope.launch {
            when (val result = repository.myChannels()) {
                is ApiResult.Ok -> _state.update {
                    it.copy(mine = result.value.channels, loadingMine = false)
                }
                is ApiResult.Err -> _state.update {
                    it.copy(loadingMine = false, message = result.message)
                }
            }
        }
    }

    /** Create ([id] null) or update a channel from the editor form. */
    fun save(id: Long?, form: ChannelForm, onDone: () -> Unit) {
        // Validation runs before the saving check, so a blank name such as "   " gets its message
        // even while another save is pending.
        if (form.name.isBlank()) {
            _state.update { it.copy(message = "Give your channel a name.") }
            return
        }
        // This blocks a second submit until saving is cleared, which both result branches do.
        if (_state.value.saving) return
        _state.update { it.copy(saving = true, message = null) }
        viewModelScope.launch {
            // Null optional fields stay null, but a whitespace-only description, category or
            // website is sent as an empty string.
            val name = form.name.trim()
            val description = form.description?.trim()
            val category = form.category?.trim()
            val website = form.website?.trim()
            val result = if (id != null) {
                repository.updateChannel(
                    id,
                    name,
                    description,
                    category,
                    website,
                    form.photo,
                    form.photoMime,
                    form.banner,
                    form.bannerMime,
                )
            } else {
                repository.createChannel(
                    name,
                    description,
                    category,
                    website,
                    form.photo,
                    form.photoMime,
                    form.banner,
                    form.bannerMime,
                )
            }
            // The image files are deleted once the repository call returns, whether it succeeded
            // or failed.
            form.photo?.delete()
            form.banner?.delete()
            when (result) {
                is ApiResult.Ok -> {
                    val channel = result.value.channel
                    _state.update { current ->
                        val updated = if (id == null) {
                            // A created channel is put at the head of the list. An updated one
                            // replaces the entry with the same id, and if no entry matches, the
                            // list is unchanged.
                            listOf(channel) + current.mine
                        } else {
                            current.mine.map { if (it.id == channel.id) channel else it }
                        }
                        current.copy(
                            mine = updated,
                            saving = false,
                            viewing = current.viewing.takeIf { it?.id == channel.id }
                                ?.let { channel } ?: current.viewing,
                        )
                    }
                    // onDone is called only on success, after the state already holds the saved
                    // channel.
                    onDone()
                }
                is ApiResult.Err -> _state.update {
                    it.copy(saving = false, message = result.message)
                }
            }
        }
    }

    fun open(channelId: Long) {
        // Clearing viewing, posts and the next page first means the old channel's content is never
        // shown under the new one.
        _state.update { it.copy(viewing = null, viewingLoading = true, posts = emptyList(), postsNextPage = null) }
        // Loads still running for an earlier channel are cancelled, so their late answers can't
        // replace this one.
        openJob?.cancel()
        morePostsJob?.cancel()
        openJob = viewModelScope.launch {
            // The three requests run one after another, so the channel appears only after all of
            // them finish.
            val channelResult = repository.channel(channelId)
            val postsResult = repository.channelPosts(channelId, 1)
            // Fetch live now to check if this channel has an active stream
            val liveResult = repository.liveNow()

            // A failed live request gives null. Streams the viewer owns are skipped, so only
            // another user's live stream on this channel is kept.
            val liveStream = (liveResult as? ApiResult.Ok)?.value
                ?.streams?.find { it.channel?.id == channelId && !it.isOwner }

            // Only a channel failure is shown as a message. A posts failure leaves an empty list
            // with a null next page, which stops further paging.
            _state.update { s ->
                s.copy(
                    viewing = (channelResult as? ApiResult.Ok)?.value?.channel,
                    viewingLoading = false,
                    posts = (postsResult as? ApiResult.Ok)?.value?.posts ?: emptyList(),
                    postsNextPage = (postsResult as? ApiResult.Ok)?.value?.nextPage,
                    liveNow = liveStream,
                    message = (channelResult as? ApiResult.Err)?.message ?: s.message,
                )
            }
        }
    }

    /**
     * openJob holds the latest open load. morePostsJob holds the running page load, which open
     * also cancels.
     */
    private var openJob: Job? = null
    private var morePostsJob: Job? = null

    /** Load the next page of posts for the open channel and append them. */
    fun loadMorePosts() {
        // Paging needs a loaded channel and a next page. A null postsNextPage means the last page
        // has arrived.
        val id = _state.value.viewing?.id ?: return
        val page = _state.value.postsNextPage ?: return
        // A page still loading is not asked for twice, so it can't be appended twice.
        if (morePostsJob?.isActive == true) return
        morePostsJob = viewModelScope.launch {
            // Results are appended in order, so page 2 returning nextPage 3 sets up the following
            // call.
            when (val result = repository.channelPosts(id, page)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        posts = it.posts + result.value.posts,
                        postsNextPage = result.value.nextPage,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /**
     * The request uses the channel read at call time. On success, that snapshot is copied with the
     * server's followersCount and following flag.
     */
    fun toggleFollow() {
        val channel = _state.value.viewing ?: return
        viewModelScope.launch {
            when (val result = repository.followChannel(channel.id)) {
                is ApiResult.Ok -> {
                    val follow = result.value
                    _state.update {
                        it.copy(
                            viewing = channel.copy(
                                followersCount = follow.followersCount,
                                following = follow.following,
                            ),
                        )
                    }
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /** Toggle the viewer's reaction on a post (optimistic-free; reflects server state). */
    fun likePost(id: Long, reaction: String? = null) {
        // Only an Ok result changes state, and failures set no message. Each post whose id matches
        // gets the server's counts, liked flag, reaction and reactions. If the id is not in the
        // list, nothing changes.
        viewModelScope.launch {
            val updated = repository.likePost(id, reaction)
            if (updated is ApiResult.Ok) {
                val like = updated.value
                _state.update {
                    it.copy(
                        posts = it.posts.map { post ->
                            if (post.id == id) {
                                post.copy(
                                    likesCount = like.likesCount,
                                    liked = like.liked,
                                    myReaction = like.myReaction,
                                    reactions = like.reactions,
                                )
                            } else {
                                post
                            }
                        },
                    )
                }
            }
        }
    }

    /** Delete an owned post and drop it from the open channel's list. */
    fun deletePost(id: Long) {
        // The post leaves the list only after the server confirms the delete. On Err the list
        // stays as it was.
        viewModelScope.launch {
            when (val result = repository.deletePost(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(posts = it.posts.filterNot { p -> p.id == id })
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /** Stamps the open channel, marked as owned by the viewer, onto a newly created post. */
    private fun ownPost(post: PostDto, channel: ChannelDto): PostDto =
        post.copy(
            channel = ChannelBriefDto(
                channel.id,
                channel.name,
                channel.photoUrl,
                true,
                false,
            ),
        )

    /**
     * The posting flag keeps a double tap from sending the text twice. The returned post is
     * stamped by ownPost and put at the top of the feed.
     */
    fun postText(text: String, style: String) {
        val channel = _state.value.viewing ?: return
        if (_state.value.posting) return
        _state.update { it.copy(posting = true) }
        viewModelScope.launch {
            when (val result = repository.postText(text.trim(), style, channel.id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        posting = false,
                        posts = listOf(ownPost(result.value.post, channel)) + it.posts,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(posting = false, message = result.message) }
            }
        }
    }

    fun uploadPost(
        file: File,
        mimeType: String,
        mediaType: String,
        durationSeconds: Int?,
        caption: String?,
    ) {
        val channel = _state.value.viewing ?: return
        // posting is set here without first checking whether another post is in flight.
        _state.update { it.copy(posting = true) }
        viewModelScope.launch {
            val result = repository.uploadPost(file, mimeType, mediaType, durationSeconds, caption, channel.id)
            when (result) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        posting = false,
                        posts = listOf(ownPost(result.value.post, channel)) + it.posts,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(posting = false, message = result.message) }
            }
            // The file is deleted inside the coroutine, so it stays on disk until the upload
            // finishes with either result.
            file.delete()
        }
    }

    /**
     * This clears only the message and leaves every other field as it is.
     */
    fun clearMessage() = _state.update { it.copy(message = null) }
}
