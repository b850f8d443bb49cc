/*
 * Holds shared composable lambdas for the scanner screen's top bar and its acknowledge button. It
 * follows the same pattern as ComposableSingletonsScreens, where each value is one fixed instance.
 */
package com.symelio.ttfatix.scanner.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda instances used by the Android screens.
 */
class ComposableSingletonsScreensAndroid {
  companion object {
    internal val scannerTitle: @Composable () -> Unit = { Text(text =
            "Example Tickets Scanner")
          }

    /**
     * Renders nothing, which fills a navigation-icon slot when no icon should appear.
     */
    internal val noNavigationIcon: @Composable () -> Unit = {}

    internal val settingsIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Settings,
            contentDescription = "Settings") }

    /**
     * Its RowScope receiver fits a button's content slot, and its label text is written as Unicode
     * escapes.
     */
    internal val acknowledgeLabel: @Composable RowScope.() -> Unit = { Text(text =
            "\u0041\u0043\u004B\u004E\u004F\u0057\u004C\u0045\u0044\u0047\u0045") }
}
}
