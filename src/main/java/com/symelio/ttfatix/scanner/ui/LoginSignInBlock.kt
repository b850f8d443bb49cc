/*
 * Reads the three form states, awaits appState.signIn in the receiver scope, and on failure posts
 * a short snackbar through snackbarHostState.
 */
package com.symelio.ttfatix.scanner.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.symelio.ttfatix.scanner.AppState
import com.symelio.ttfatix.scanner.ui.common.AppSnackbarVisuals

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Signs in and, on failure, shows a snackbar from the outer scope.
internal class LoginSignInBlock(
    private val outerScope: CoroutineScope,
    private val appState: AppState,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val rememberMe: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) {
    suspend operator fun CoroutineScope.invoke() {
        // The state values are read when the async block runs.
        val signInResult = async { appState.signIn(email.value, password.value, rememberMe.value) }.await()
        println("Sign-in result received: $signInResult")
        // Only the exact string success skips the snackbar; a null reason shows the fixed fallback
        // message.
        if (signInResult.value != "success") {
            // Launching in outerScope lets invoke return without waiting for the snackbar to be
            // dismissed.
            outerScope.launch {
                snackbarHostState.showSnackbar(
                    AppSnackbarVisuals.Basic(
                        message = signInResult.reason ?: "Login failed.",
                        duration = SnackbarDuration.Short,
                    ),
                )
            }
        }
    }
}
