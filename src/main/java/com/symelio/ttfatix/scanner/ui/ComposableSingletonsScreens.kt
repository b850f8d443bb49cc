/*
 * Holds ready-made composable lambdas for the snackbar, the email and password fields, the login
 * button and the settings and scan-history top bars. Screens pass these values into slot
 * parameters. Each read of a companion val returns the same lambda instance, so no new one is
 * built on each recomposition.
 */
package com.symelio.ttfatix.scanner.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.symelio.ttfatix.scanner.ui.common.AppSnackbar

/**
 * Shared composable lambda instances used by the screens.
 */
class ComposableSingletonsScreens {
  companion object {
    /**
     * Called by a snackbar host with the message to show. It draws that message through
     * AppSnackbar on a dark grey container with white text, and it creates both colours on every
     * call.
     */
    internal val snackbar: @Composable (arg: SnackbarData) -> Unit = { data ->
      val containerColor = Color(0xFF333333)
      val contentColor = Color.White
      AppSnackbar(
                data = data,
                backgroundColor =  containerColor ,
                textColor = contentColor,
            )
    }

    internal val emailLabel: @Composable () -> Unit = { Text(text = "Email") }

    internal val emailIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Email,
            contentDescription = "Email") }

    internal val passwordLabel: @Composable () -> Unit = { Text("Password") }

    internal val passwordIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Lock,
            contentDescription = "Password") }

    /**
     * The RowScope receiver fits row-based content slots such as a button's content, and the white
     * text assumes a dark button colour.
     */
    internal val loginLabel: @Composable RowScope.() -> Unit = { Text(text = "Login",
            color = Color.White) }

    internal val settingsTitle: @Composable () -> Unit = { Text(text = "Settings") }

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts, and the white tint assumes
     * a dark top bar.
     */
    internal val settingsBackIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Localized description",
                tint = Color.White) }

    /**
     * Has the same RowScope receiver and white text as loginLabel, so it fits the same kind of
     * button slot.
     */
    internal val clearHistoryLabel: @Composable RowScope.() -> Unit = { Text(text = "Clear History",
                    color = Color.White) }

    internal val scanHistoryTitle: @Composable () -> Unit = { Text(text = "Scan History") }

    /**
     * Draws the same icon, tint and description as settingsBackIcon, but as a separate instance
     * for the scan-history bar.
     */
    internal val scanHistoryBackIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Localized description",
                        tint = Color.White) }
}
}
