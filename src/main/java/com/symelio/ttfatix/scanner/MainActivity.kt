/*
 * Builds the app's Compose UI as a navigation graph with four routes: login, scanner, settings and
 * history. One AppState instance is passed to every screen, so they all read and change the same
 * state. The first route depends on whether a user is signed in. Screens never navigate by
 * themselves; they call back into this graph, which picks the next route.
 */
package com.symelio.ttfatix.scanner

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.symelio.ttfatix.scanner.models.Profile
import com.symelio.ttfatix.scanner.ui.HistoryScreen
import com.symelio.ttfatix.scanner.ui.LoginScreen
import com.symelio.ttfatix.scanner.ui.ScannerScreen
import com.symelio.ttfatix.scanner.ui.SettingsScreen
import com.symelio.ttfatix.scanner.ui.theme.TTFATheme

class MainActivity : ComponentActivity() {

    /**
     * Created through viewModels(), so it lives in the activity's ViewModel store and survives
     * configuration changes such as rotation.
     */
    private val appState: AppState by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TTFATheme {
                val navController = rememberNavController()

                // Profile.empty marks that no user is signed in, so the graph starts at login. Any
                // other profile starts at scanner. collectAsState re-reads this value whenever
                // currentUser emits.
                val startDestination = if (appState.currentUser.collectAsState().value == Profile.empty) "login" else "scanner"
                NavHost(
                    navController = navController,
                    startDestination = startDestination
                ) {
                    composable("login") {
                        LoginScreen(
                            appState = appState
                        )
                    }

                    composable("scanner") {
                        // On sign-out, the graph moves to login first and only then calls
                        // signOutUser to clear the user.
                        ScannerScreen(
                            appState = appState,
                            onSignOutNavigationRequest = {
                                navController.navigate("login") {
                                    popUpTo(0) // Clears the back stack : bro cant bck without login
                                }
                                appState.signOutUser()
                            },
                            onSettingsNavigationRequest = { navController.navigate("settings") },
                            onHistoryNavigationRequest =  { navController.navigate("history") }
                        )
                    }
                    
                    composable("settings"){
                        SettingsScreen(
                            appState,
                            onBackNavigationRequest = {
                                navController.navigate("scanner") {
                                    // The back stack is cleared, so pressing back on the new
                                    // scanner entry leaves the app instead of reopening settings.
                                    popUpTo(0)
                                }
                            },

                        )
                    }

                    composable("history") {
                        HistoryScreen(
                            appState = appState,
                            onBackNavigationRequest = {
                                navController.navigate("scanner") {
                                    // Same clearing as settings, so history cannot be reached
                                    // again with back.
                                    popUpTo(0)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
