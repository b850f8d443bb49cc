/*
 * Defines the snackbar styles the app hands to Material 3 snackbar hosts. Each subclass fixes
 * whether a dismiss action is shown and leaves the action label null, so callers supply only a
 * message and, optionally, a duration.
 */
package com.symelio.ttfatix.scanner.ui.common

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

sealed class AppSnackbarVisuals(
    override val message: String,
    override val duration: SnackbarDuration,
    override val withDismissAction: Boolean = false,
    override val actionLabel: String? = null
) : SnackbarVisuals {

    class Basic(
        message: String,
        duration: SnackbarDuration = SnackbarDuration.Short
    ) : AppSnackbarVisuals(message, duration, withDismissAction = true)

    class OkCancel(
        message: String,
        duration: SnackbarDuration = SnackbarDuration.Indefinite
    )  : AppSnackbarVisuals(message, duration, withDismissAction = false, actionLabel = null)
}
