/*
 * Draws the login, scan history and settings screens from the flows of one AppState and sends user
 * actions back to it as method calls. Each screen collects only the flows it needs with
 * collectAsState, so a change in AppState recomposes only the screens that read it. History and
 * settings share ScreenWithBackBar, which puts their content under a top bar whose back button
 * calls the navigation callback the caller passes in. resultColor and barColors are shared with
 * the scanner screen, so result headings and top bars look the same across screens.
 */
package com.symelio.ttfatix.scanner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.symelio.ttfatix.scanner.AppState
import com.symelio.ttfatix.scanner.models.ResultType
import com.symelio.ttfatix.scanner.models.ScanHistoryItem
import com.symelio.ttfatix.scanner.models.toDisplayText
import com.symelio.ttfatix.scanner.ui.common.ComposableSingletonsReusables
import com.symelio.ttfatix.scanner.ui.theme.Blue
import com.symelio.ttfatix.scanner.ui.theme.Green
import com.symelio.ttfatix.scanner.ui.theme.Red
import com.symelio.ttfatix.scanner.ui.theme.White

import kotlinx.coroutines.launch

/**
 * Email and password sign-in; a remembered login signs in by itself on first show.
 */
@Composable
fun LoginScreen(appState: AppState) {
    // Field text and the remember-me choice live in state holders kept across recompositions; the
    // sign-in block is handed the holders themselves, so it reads whatever the fields hold at the
    // moment it runs.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val rememberMe = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // remember has no keys here, so one sign-in block is built for this composition and serves
    // every Login click as well as the automatic sign-in.
    val signIn = remember { LoginSignInBlock(scope, appState, email, password, rememberMe, snackbarHostState) }
    val isLoading by appState.isLoading.collectAsState()
    val loginError by appState.loginError.collectAsState()

    // Keyed on Unit, the effect runs once each time the screen enters composition, not on
    // recomposition. When a login was remembered, the callback fills both fields and ticks
    // Remember me, then starts the same sign-in the Login button starts, so a remembered login
    // takes the same path as a typed one.
    LaunchedEffect(Unit) {
        appState.autoLoginIfRemembered { savedEmail, savedPassword ->
            email.value = savedEmail
            password.value = savedPassword
            rememberMe.value = true
            scope.launch { with(signIn) { invoke() } }
        }
    }

    // snackbarHostState is also given to the sign-in block, so any snackbar shown on it appears in
    // this host.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = ComposableSingletonsScreens.snackbar) }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = ComposableSingletonsScreens.emailLabel,
                leadingIcon = ComposableSingletonsScreens.emailIcon,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = ComposableSingletonsScreens.passwordLabel,
                leadingIcon = ComposableSingletonsScreens.passwordIcon,
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The whole row is one click target with checkbox semantics, so a tap on the label
            // flips rememberMe too.
            Row(
                modifier = Modifier.fillMaxWidth().toggleable(rememberMe.value, role = Role.Checkbox) { rememberMe.value = it },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No handler, so the checkbox only draws the state and a tap is not handled twice.
                Checkbox(checked = rememberMe.value, onCheckedChange = null)
                Text("Remember me")
            }
            Button(
                onClick = { scope.launch { with(signIn) { invoke() } } },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsScreens.loginLabel
            )
            // An empty loginError means no error, so the message is drawn only when it is
            // non-empty.
            if (isLoading) CircularProgressIndicator()
            if (loginError.isNotEmpty()) Text(loginError, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
fun HistoryScreen(appState: AppState, onBackNavigationRequest: () -> Unit) {
    // Each new list from scanHistory recomposes the screen and rebuilds the rows from it.
    val history by appState.scanHistory.collectAsState()

    ScreenWithBackBar(ComposableSingletonsScreens.scanHistoryTitle, ComposableSingletonsScreens.scanHistoryBackIcon, onBackNavigationRequest) {
        // Clearing goes through AppState; the rows vanish once scanHistory emits the emptied list.
        Button(onClick = { appState.clearScanHistory() }, content = ComposableSingletonsScreens.clearHistoryLabel)
        LazyColumn {
            // Row content, count and content types all come from the same history snapshot, so
            // every index the list asks for is in range for this composition.
            val content = HistoryItemContent(history)
            items(
                count = history.size,
                contentType = HistoryItemsContentType(HistoryItemsDefaultContentType, history)
            ) { index -> with(content) { Content(index) } }
        }
    }
}

/**
 * One scan: its result, ticket type, hash or legacy ticket id, and when and by whom it was scanned.
 */
@Composable
fun HistoryRow(item: ScanHistoryItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(toDisplayText(item.result), color = resultColor(item.result), fontWeight = FontWeight.Bold)
        item.ticketType?.let { Text(it) }
        // A legacy ticket id wins over the hash: a scan with legacyTicketId 9001 shows "Legacy
        // ticket 9001" and no hash.
        Text(item.legacyTicketId?.let { "Legacy ticket $it" } ?: item.hash)
        // A null time or scanner is shown as "-", so this line is always drawn.
        Text("Scanned at ${item.scannedAt ?: "-"} by ${item.scannedBy ?: "-"}")
    }
    HorizontalDivider()
}

@Composable
fun SettingsScreen(appState: AppState, onBackNavigationRequest: () -> Unit) {
    // Each switch shows the current flow value and redraws when AppState changes it.
    val legacyMode by appState.legacyMode.collectAsState()
    val soundEnabled by appState.soundEnabled.collectAsState()
    val vibrationEnabled by appState.vibrationEnabled.collectAsState()
    val continuousScanning by appState.continuousScanning.collectAsState()

    ScreenWithBackBar(ComposableSingletonsScreens.settingsTitle, ComposableSingletonsScreens.settingsBackIcon, onBackNavigationRequest) {
        SettingSwitch(ComposableSingletonsReusables.legacyModeLabel, legacyMode) { appState.toggleLegacyMode() }
        SettingSwitch({ Text("Sound") }, soundEnabled) { appState.toggleSound() }
        SettingSwitch({ Text("Vibration") }, vibrationEnabled) { appState.toggleVibration() }
        // Unlike the three toggles above, this passes the switch's new value on: tapping a switch
        // that is on passes false.
        SettingSwitch({ Text("Continuous scanning") }, continuousScanning) { appState.setContinuousScanning(it) }
    }
}

// A screen under a top bar with a title and a back button
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScreenWithBackBar(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // The Scaffold padding keeps the content below the top bar; the further 16 dp is an inner
    // margin.
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                colors = barColors()
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), content = content)
    }
}

// A labelled switch; the whole row toggles it
@Composable
private fun SettingSwitch(label: @Composable () -> Unit, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable makes the row a single switch for taps and accessibility and hands
    // onCheckedChange the inverse of checked, so a row with checked true passes false.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        label()
        // A null handler leaves taps to the row, so a tap changes the value once.
        Switch(checked = checked, onCheckedChange = null)
    }
}

// White title and icons on the theme's primary colour
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun barColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = MaterialTheme.colorScheme.primary,
    titleContentColor = White,
    navigationIconContentColor = White,
    actionIconContentColor = White
)

// Valid, duplicate and fraud or error each have their own colour
internal fun resultColor(type: ResultType): Color = when (type) {
    ResultType.VALID -> Green
    ResultType.DUPLICATE -> Blue
    // Fraud and error share red, so only the heading text from toDisplayText tells them apart.
    ResultType.FRAUD, ResultType.ERROR -> Red
}
