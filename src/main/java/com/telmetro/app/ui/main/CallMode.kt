package com.telmetro.app.ui.main

/** A call's kind as CallManager.startCall takes it: "audio" or "video". */
typealias CallMode = String
