/*
 * Declares the app's fixed color constants and a composable wrapper that applies them through
 * Material 3, always with the same light color scheme and default typography.
 */
package com.telmetro.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each value is a 32-bit ARGB literal whose leading FF gives full opacity.
 */
val Brand = Color(0xFFE8198B)
val BrandDark = Color(0xFF7A12D6)
val BrandSoft = Color(0xFFFCE8F4)
val BrandBlue = Color(0xFF2B1BF7)
val BrandPurple = Color(0xFF8C14E6)
val BrandOrange = Color(0xFFFF6B3A)
val Ink = Color(0xFF1D1B26)
val Muted = Color(0xFF807C8F)
val Online = Color(0xFF20B26B)
val Busy = Color(0xFFE39B1B)
val Danger = Color(0xFFD93636)
/**
 * These two colors are not placed in LightColors, so MaterialTheme.colorScheme never exposes them
 * and callers must reference them directly.
 */
val CallBackgroundTop = Color(0xFF3D0A66)
val CallBackgroundBottom = Color(0xFF8A0E5C)

/**
 * Any color role not passed here keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = BrandSoft,
    onPrimaryContainer = BrandDark,
    secondary = BrandPurple,
    background = Color(0xFFEFF2FE),
    onBackground = Ink,
    surface = Color(0xFFF5F7FE),
    onSurface = Ink,
    surfaceVariant = Color(0xFFF1EEF6),
    onSurfaceVariant = Muted,
    error = Danger
)

@Composable
fun TelmeTroTheme(content: @Composable () -> Unit) {
    // Only LightColors is ever passed, so the system dark mode setting does not change these
    // colors.
    MaterialTheme(
        colorScheme = LightColors,
        typography = Typography(),
        content = content
    )
}
