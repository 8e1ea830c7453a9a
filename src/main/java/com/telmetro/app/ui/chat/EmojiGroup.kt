package com.telmetro.app.ui.chat

/** One tab of the emoji panel: the glyph shown on its pill and the emoji it holds. */
internal class EmojiGroup(val tab: String, val emojis: List<String>)
