/*
 * Five phases a live session can be in, including ERROR.
 */
package com.telmetro.app.ui.live

enum class LivePhase { IDLE, STARTING, LIVE, ENDED, ERROR }
