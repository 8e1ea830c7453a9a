/*
 * Posting status kept apart from LivePhase: idle, posting, done or error.
 */
package com.telmetro.app.ui.live

enum class PostLiveState { IDLE, POSTING, DONE, ERROR }
