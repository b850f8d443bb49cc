/*
 * Provides shared Compose UI pieces: a top app bar with an overflow menu, and a snackbar that
 * draws itself from the app's own visuals types. AppBar reads the current user and the legacy-mode
 * flag from AppState, so the menu reflects them on recomposition. Menu choices close the menu
 * first, then toggle legacy mode on AppState or hand off to the caller's sign-in/out callback.
 * AppSnackbar picks its buttons by matching the visuals subtype and reports the user's choice back
 * through SnackbarData.
 */
package com.symelio.ttfatix.scanner.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symelio.ttfatix.scanner.AppState
import com.symelio.ttfatix.scanner.PlatformActionManager
import com.symelio.ttfatix.scanner.getPlatformContext
import com.symelio.ttfatix.scanner.models.Screen

@Composable
fun AppBar(
    appState: AppState,
    screen: Screen,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onSignInOut: () -> Unit,
    onSettings: () -> Unit
) {
    // Collecting the StateFlow makes the bar recompose whenever the signed-in user changes.
    val currentProfile by appState.currentUser.collectAsState()
    // A profile counts as signed in only when it carries a uuid, so a null uuid yields the "Sign
    // In" label.
    val isSignedIn = currentProfile.uuid != null
    val scope = rememberCoroutineScope()

    var showMenu by remember { mutableStateOf(false) }

    val platformContext = getPlatformContext()
    val actionManager = remember { PlatformActionManager(platformContext) }


    // The flag is remembered once and collected inside the leading icon, so only the check mark
    // recomposes when legacy mode flips.
    val legacyMode = remember {
        appState.legacyMode
    }

    // The title's explicit white color overrides titleContentColor, so screen.color tints only the
    // container here.
    TopAppBar(
        title = {
            Text(
                text = screen.title,
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )

        },
        actions = {
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { showMenu = true }, content = ComposableSingletonsReusables.settingsMenuIcon)
                // Wrapping the button and menu in one Box anchors the dropdown to the settings
                // button; showMenu is cleared on outside taps via onDismissRequest.
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    // Toggles the legacy mode
                    DropdownMenuItem(
                        text = ComposableSingletonsReusables.legacyModeLabel,
                        onClick = {
                            showMenu = false
                            appState.toggleLegacyMode()
                        },
                        // The check mark shows while legacy mode is on
                        leadingIcon = {
                            if (legacyMode.collectAsState().value) Icon(Icons.Default.Check, contentDescription = null)
                        },
                        enabled = true
                    )

                    // The menu closes before onSignInOut runs, so the callback never sees an open
                    // menu; for example, with a uuid present the item reads "Sign Out".
                    DropdownMenuItem(
                        text = {
                            Text(signInSignOutText(isSignedIn))
                        },
                        onClick = {
                            showMenu = false
                            onSignInOut()
                        },
                        enabled = true
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = screen.color,
            titleContentColor = screen.color,
        )

    )
}

/**
 * Maps the signed-in state to the menu label: true gives "Sign Out", false gives "Sign In".
 */
private fun signInSignOutText(isSignedIn: Boolean): String {
    if (isSignedIn)
        return "Sign Out"
    else
        return "Sign In"
}

@Composable
fun AppSnackbar(
    data: SnackbarData,
    backgroundColor: Color = SnackbarDefaults.color,
    textColor: Color = SnackbarDefaults.contentColor
) {
    // Snackbars whose visuals are not AppSnackbarVisuals draw nothing, because the function
    // returns before composing a Snackbar.
    val visuals = data.visuals as? AppSnackbarVisuals ?: return

    Snackbar(
        modifier = Modifier.padding(16.dp),
        action = {
            when (visuals) {
                is AppSnackbarVisuals.OkCancel -> {
                    // performAction resolves the pending showSnackbar call with ActionPerformed,
                    // while Cancel's dismiss resolves it with Dismissed.
                    TextButton(onClick = { data.performAction() }) {
                        Text("Ok", color = textColor)
                    }
                }
                is AppSnackbarVisuals.Basic -> { }
            }
        },
        dismissAction = {
            when (visuals) {
                is AppSnackbarVisuals.OkCancel -> {
                    TextButton(onClick = { data.dismiss() }) {
                        Text("Cancel", color = textColor)
                    }
                }
                is AppSnackbarVisuals.Basic -> {
                    // A Basic snackbar gets a close icon only when withDismissAction is set;
                    // otherwise it has no buttons and waits for its duration.
                    if (visuals.withDismissAction) {
                        IconButton(onClick = { data.dismiss() }) {
                            ComposableSingletonsReusables.dismissIcon()
                        }
                    }
                }
            }
        },
        containerColor = backgroundColor,
        contentColor = textColor
    ) {
        // The body shows just the message text; any actionLabel on the visuals is unused, since
        // OkCancel labels are fixed.
        Text(visuals.message)
    }
}
