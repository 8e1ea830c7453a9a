package com.telmetro.app.ui.discover

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Composable lambda instances of the person details screen, created once and shared across recompositions.
internal object PersonDetailsIcons {
   /**
    * Each icon is held as one shared instance, so its content is not reallocated on recomposition.
    * False leaves both untracked, which fits because neither icon reads any state.
    */
   internal val back: Function2<Composer, Int, Unit> = composableLambdaInstance(-610314031, false, backIcon) as Function2<Composer, Int, Unit>
   internal val close: Function2<Composer, Int, Unit> = composableLambdaInstance(-353370851, false, closeIcon) as Function2<Composer, Int, Unit>
}

// White back arrow icon.
private val backIcon: @Composable () -> Unit = {
   Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

// White close icon.
private val closeIcon: @Composable () -> Unit = {
   Icon(Icons.Filled.Close, "Close", tint = Color.White)
}
