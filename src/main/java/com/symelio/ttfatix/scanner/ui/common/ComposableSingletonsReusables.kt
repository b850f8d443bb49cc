/*
 * Holds composable lambdas for a settings icon, a label and a close icon as single shared
 * instances, so screens can pass them as slot content without building new lambdas.
 */
package com.symelio.ttfatix.scanner.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsReusables {
    internal val settingsMenuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "Settings menu",
            tint = Color.White
        )
    }

    internal val legacyModeLabel: @Composable () -> Unit = {
        Text("Legacy Mode")
    }

    /**
     * With no tint given, Icon uses the current LocalContentColor, so this icon follows its
     * surroundings while the settings icon is always white.
     */
    internal val dismissIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Dismiss"
        )
    }
}
