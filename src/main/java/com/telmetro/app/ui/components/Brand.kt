package com.telmetro.app.ui.components

import androidx.compose.ui.graphics.Brush
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.BrandBlue
import com.telmetro.app.ui.theme.BrandPurple

/**
 * The app's signature gradient, for headers, badges and the signed-out background.
 */
val brandGradient = Brush.linearGradient(listOf(BrandBlue, BrandPurple, Brand))
