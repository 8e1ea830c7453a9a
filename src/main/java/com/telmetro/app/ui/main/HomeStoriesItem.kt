/*
 * Grid item that shows the stories row and stores a tapped post in shared state as the story to
 * open.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetro.app.data.api.PostDto

internal class HomeStoriesItem(
    private val storyPosts: List<PostDto>,
    private val openStory: MutableState<PostDto?>
) {
    @Composable
    fun LazyGridItemScope.Content() =
        StoriesRow(storyPosts, remember { { post: PostDto -> openStory.value = post } })
}
