/*
 * Sets up the app's Material 3 theme. Brand colours are mapped into a light and a dark colour
 * scheme, and TTFATheme picks one of them and wraps the content with default typography and
 * shapes.
 */
package com.symelio.ttfatix.scanner.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ---- Colors ----
val Red   = Color(0xFFCC0000)
val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)
val Gold  = Color(0xFFFFD700)
val Green = Color(0xFF008000)
val Blue  = Color(0xFF1E90FF)

/**
 * Colour roles not set here, such as tertiary or error, keep the Material light defaults.
 */
private val LightColors = lightColorScheme(
    primary = Red,
    onPrimary = White,
    primaryContainer = Gold,
    secondary = Black,
    onSecondary = White,
    secondaryContainer = Blue,
    background = White,
    onBackground = Black,
    surface = Color(0xFFF8F8F8),
    onSurface = Black
)

private val DarkColors = darkColorScheme(
    primary = Red,
    onPrimary = White,
    primaryContainer = Green,
    secondary = Gold,
    onSecondary = Black,
    secondaryContainer = Blue,
    background = Black,
    onBackground = White,
    surface = Color(0xFF121212),
    onSurface = White
)

@Composable
fun TTFATheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to false and nothing here reads the system setting, so callers must pass
    // true to get the dark scheme.
    val colors = if (darkTheme) DarkColors else LightColors
    MaterialTheme(
        colorScheme = colors,
        typography = Typography(),
        shapes = Shapes(),
        content = content
    )
}
