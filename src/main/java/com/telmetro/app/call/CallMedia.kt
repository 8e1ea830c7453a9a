package com.telmetro.app.call

import org.webrtc.VideoTrack

/** Local and remote video tracks of a call. */
data class CallMedia(val local: VideoTrack? = null, val remote: VideoTrack? = null)
