package com.telmetro.app.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** MainScreen's bottom-bar sections, in bar order. */
enum class Tab(val label: String, val icon: ImageVector) {
    Home("Home", Icons.Filled.Home),
    Reels("Reels", Icons.Filled.VideoLibrary),
    Discover("Discover", Icons.Filled.Favorite),
    Matches("Matches", Icons.Filled.People),
    Chats("Chats", Icons.AutoMirrored.Filled.Chat),
    Account("Account", Icons.Filled.Person),
}
