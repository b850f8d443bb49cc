/*
 * Bundles a screen's title, whether it has a drawer, and its Compose color.
 */
package com.symelio.ttfatix.scanner.models

import androidx.compose.ui.graphics.Color

data class Screen(val title: String, val hasDrawer: Boolean, val color: Color)
