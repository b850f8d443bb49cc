/*
 * Shows the scanner screen, which drives the external QR camera activity from AppState's scan
 * state and shows the outcome of each scan. Entering the Scanning state opens the camera; the
 * decoded code goes through a filter into AppState.onQrDetected, and AppState then moves through
 * the validating and result states, drawn here as a spinner or as a coloured heading with an
 * acknowledge button. Sound is passed as the camera's beep option, vibration as a short pulse on
 * each result.
 */
package com.symelio.ttfatix.scanner.ui

import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.symelio.ttfatix.scanner.AppState
import com.symelio.ttfatix.scanner.models.ScanState

/**
 * Opens the camera scanner while scanning, shows the validation of each ticket code and
 * vibrates on every result while vibration is on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScannerScreen(
    appState: AppState,
    onSignOutNavigationRequest: () -> Unit,
    onSettingsNavigationRequest: () -> Unit,
    onHistoryNavigationRequest: () -> Unit
) {
    val scanState by appState.scanState.collectAsState()
    val soundEnabled by appState.soundEnabled.collectAsState()
    val vibrationEnabled by appState.vibrationEnabled.collectAsState()
    val context = LocalContext.current

    // The decoded text arrives in result.contents, which is null when the camera returns without a
    // code; such results are dropped. Outside legacy mode only codes passing isPotentialTicketCode
    // reach AppState, so a code like "LEG-0001" is ignored. legacyMode is read by value at
    // callback time, not from a collected snapshot.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents
        if (code != null && (appState.legacyMode.value || appState.isPotentialTicketCode(code))) {
            appState.onQrDetected(code)
        }
    }
    // QR codes only; the beep flag is the soundEnabled value of the composition that built this
    // lambda.
    val launchScanner = {
        scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(soundEnabled))
    }

    // Keyed on scanState, so it reruns on each state change and each time the screen enters
    // composition while in that state.
    LaunchedEffect(scanState) {
        when (scanState) {
            ScanState.Scanning -> launchScanner()
            is ScanState.Result -> if (vibrationEnabled) {
                // With no vibrator service nothing happens; otherwise one 300 ms pulse at default
                // strength.
                context.getSystemService(Vibrator::class.java)
                    ?.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
            }
            else -> {}
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsScreensAndroid.scannerTitle,
                navigationIcon = ComposableSingletonsScreensAndroid.noNavigationIcon,
                actions = {
                    IconButton(onClick = onHistoryNavigationRequest) {
                        Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Scan History")
                    }
                    IconButton(onClick = onSettingsNavigationRequest, content = ComposableSingletonsScreensAndroid.settingsIcon)
                    IconButton(onClick = onSignOutNavigationRequest) {
                        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Sign Out")
                    }
                },
                colors = barColors()
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only Validating and Result have their own content; every other state shows a Scan
            // button that opens the camera by hand.
            when (val state = scanState) {
                ScanState.Validating -> CircularProgressIndicator()
                is ScanState.Result -> {
                    Text(
                        state.message,
                        color = resultColor(state.type),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // The screen does not leave the result itself; it waits for AppState to change
                    // scanState.
                    Button(onClick = { appState.acknowledgeResult() }, content = ComposableSingletonsScreensAndroid.acknowledgeLabel)
                }
                else -> Button(onClick = launchScanner) { Text("Scan") }
            }
        }
    }
}
