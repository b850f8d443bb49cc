/*
 * Runs the scanner app end to end under Robolectric: each test launches MainActivity, signs in
 * through the login form and drives the screens by their visible texts and content descriptions.
 * The camera never runs; the helpers take the camera intent the scanner screen started and answer
 * it with a result carrying the code, as the camera activity would. SupabaseStub is started before
 * each test and supplies the accounts and tickets the tests expect. rule.waitUntil waits for
 * screen text, and idleFor on the main looper moves time forward for timed behaviour.
 */
package com.symelio.ttfatix.scanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.journeyapps.barcodescanner.CaptureActivity
import com.symelio.ttfatix.scanner.stubs.SupabaseStub
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Each job driven through MainActivity as the app starts it, against the Supabase stand-in in stubs/
@RunWith(RobolectricTestRunner::class)
class ScannerAppTest {
    // The v2 rule resumes the screens' coroutines on the main thread, as a device does; the v1 rule
    // resumes them on the network thread, where a role check can race the screen.
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set by start(); tests that launch the app again close the previous scenario first.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Codes the tests expect to come back as valid tickets on their first scan.
     */
    private val ticket1 = "\$2b\$10\$NrWehkSfzcj1ZgCj0fnAfWeAdpJZqnLvlwTkgfy90M54SKDvDiK9P"
    private val ticket2 = "\$2b\$10\$3IhnZtPr8ZdhMPQ94gjG6gfL3IVQa5Rtm9fzIoDWW9it3XHp1HZRU"
    /**
     * Same first seven characters and total length as the two tickets, so it passes the
     * ticket-code filter yet, as the fraud test expects, is not a known ticket.
     */
    private val unknownTicket = "\$2b\$10\$" + "x".repeat(53)

    /**
     * Runs before every test, ahead of any activity launch.
     */
    @Before fun startBackend() = SupabaseStub.start()

    private fun start() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Polls the semantics tree until a node with this text exists; after 10 seconds waitUntil
     * throws and the test fails.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Checks once without waiting, so it is only meaningful once the UI has settled.
     */
    private fun gone(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    private fun signIn(email: String, password: String, remember: Boolean = false) {
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        // Clicking the label works because the whole Remember me row is toggleable.
        if (remember) rule.onNodeWithText("Remember me").performClick()
        rule.onNodeWithText("Login").performClick()
    }

    private fun startAsScanner() {
        start()
        signIn("scanner@example.com", "scan-pass")
        // The scanner title appearing means sign-in succeeded and the role was accepted.
        waitFor("Example Tickets Scanner")
    }

    /**
     * onActivity runs the block synchronously on the main thread, so a is set before the return.
     */
    private fun activity(): Activity { var a: Activity? = null; scenario.onActivity { a = it }; return a!! }

    /** The camera activity that the scanner screen launched last (Robolectric lists it first), or null. */
    private fun launchedScanner(): Intent? {
        rule.waitForIdle()
        val shadow = shadowOf(activity())
        // The loop's condition pops one started intent per pass and so empties the queue; the next
        // call then sees only launches made after this one.
        return shadow.nextStartedActivityForResult?.intent.also { while (shadow.nextStartedActivityForResult != null) continue }
    }

    /** Answers the open camera activity as the device would on decoding code. */
    private fun scan(code: String) {
        // Reuses a camera launch already pending; when none is, clicks Scan and expects that click
        // to have started one.
        val request = launchedScanner() ?: rule.onNodeWithText("Scan").performClick().let { launchedScanner()!! }
        assertEquals(CaptureActivity::class.java.name, request.component?.className)
        // The result carries the code under SCAN_RESULT, which ScanContract reads back as
        // result.contents.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        rule.waitForIdle()
    }

    /** Scans a valid ticket and lets the 2 s auto-reset of continuous scanning pass. */
    private fun scanValidUntilAutoReset(code: String) {
        scan(code)
        waitFor("VALID TICKET")
        // Moves the main looper's clock forward 2 seconds so work delayed by that much runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun openSettings() = rule.onNodeWithContentDescription("Settings").performClick()

    private fun back() = rule.onNodeWithContentDescription("Localized description").performClick()

    // ── Start and login ──────────────────────────────────────────

    @Test fun appStartsOnLoginScreen() {
        start()
        rule.onNodeWithText("Login").assertExists()
        // Prints the semantics tree to standard output as an aid when a lookup fails.
        println(rule.onRoot().printToString())
    }

    @Test fun scannerSignsInToScanner() {
        startAsScanner()
        assertTrue(gone("Login"))
    }

    @Test fun wrongPasswordOrEmptyFieldsShowSnackbarAndStay() {
        start()
        signIn("scanner@example.com", "wrong")
        waitFor("Oops. Something went wrong!")
        // The snackbar's Dismiss icon button must close it.
        rule.onNodeWithContentDescription("Dismiss").performClick()
        rule.waitForIdle()
        assertTrue(gone("Oops. Something went wrong!"))
        // Empty fields must fail like a wrong password, leaving no spinner behind.
        rule.onNodeWithText("Email").performTextClearance()
        rule.onNodeWithText("Password").performTextClearance()
        rule.onNodeWithText("Login").performClick()
        waitFor("Oops. Something went wrong!")
        assertTrue(gone("Example Tickets Scanner"))
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
    }

    @Test fun userWithoutPermittedRoleOrProfileIsNotAuthorized() {
        // The two accounts cover the two cases in the test name; each pass closes its scenario so
        // the next start() gets a new activity.
        for ((email, password) in listOf("fan@example.com" to "fan-pass", "new@example.com" to "new-pass")) {
            start()
            signIn(email, password)
            waitFor("You are not authorized to use this app. Contact your System Administrator.")
            waitFor("Not authorized")
            assertTrue(gone("Example Tickets Scanner"))
            scenario.close()
        }
    }

    /**
     * Three launches: the second must sign in alone from the remembered login, and after Sign Out
     * the third must stay on the login screen.
     */
    @Test fun rememberedLoginSignsInAtNextStartUntilSignOut() {
        start()
        signIn("ops@example.com", "ops-pass", remember = true)
        waitFor("Example Tickets Scanner")
        scenario.close()
        start()
        waitFor("Example Tickets Scanner")
        rule.onNodeWithContentDescription("Sign Out").performClick()
        waitFor("Login")
        scenario.close()
        start()
        rule.waitForIdle()
        assertTrue(gone("Example Tickets Scanner"))
        rule.onNodeWithText("Login").assertExists()
    }

    // ── Scanning ────────────────────────────────────────────────

    @Test fun validTicketLandsInHistoryAndScanningResumes() {
        startAsScanner()
        scanValidUntilAutoReset(ticket1)
        rule.waitForIdle()
        // With continuous scanning on, the valid result clears by itself after the 2 seconds and
        // the camera is started again.
        assertTrue(gone("VALID TICKET"))
        assertEquals(CaptureActivity::class.java.name, launchedScanner()?.component?.className)
        rule.onNodeWithContentDescription("Scan History").performClick()
        // The history row shows the ticket type, here VIP, and the scanned code.
        waitFor("VIP")
        rule.onNodeWithText(ticket1).assertExists()
    }

    @Test fun withContinuousScanningOffValidResultWaitsForAcknowledge() {
        startAsScanner()
        openSettings()
        // Continuous scanning starts on, so one click turns it off.
        rule.onNodeWithText("Continuous scanning").performClick()
        back()
        scan(ticket1)
        waitFor("VALID TICKET")
        // 3 seconds is past the 2 second reset, so the result still being shown proves it waits
        // for acknowledgement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        rule.waitForIdle()
        rule.onNodeWithText("VALID TICKET").assertExists()
        assertNull(launchedScanner())
        rule.onNodeWithText("ACKNOWLEDGE").performClick()
        assertTrue(launchedScanner() != null)
    }

    @Test fun sameTicketAgainIsDuplicateUntilAcknowledged() {
        startAsScanner()
        scanValidUntilAutoReset(ticket2)
        scan(ticket2)
        waitFor("DUPLICATE TICKET")
        // Unlike a valid result, a duplicate stays past 3 seconds even with continuous scanning
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        rule.onNodeWithText("DUPLICATE TICKET").assertExists()
        rule.onNodeWithText("ACKNOWLEDGE").performClick()
        rule.waitForIdle()
        assertTrue(gone("DUPLICATE TICKET"))
    }

    @Test fun unknownWellFormedCodeIsFraud() {
        startAsScanner()
        scan(unknownTicket)
        waitFor("FRAUD TICKET")
    }

    @Test fun codeThatIsNoTicketIsIgnoredButLegacyModeChecksIt() {
        startAsScanner()
        scan("LEG-0001") // not a ticket code outside legacy mode
        assertTrue(gone("VALID TICKET") && gone("FRAUD TICKET"))
        openSettings()
        // Legacy mode starts off; once on, the same code reaches validation and is found as legacy
        // ticket 9001.
        rule.onNodeWithText("Legacy Mode").performClick()
        back()
        scan("LEG-0001")
        waitFor("VALID TICKET")
        rule.onNodeWithContentDescription("Scan History").performClick()
        waitFor("Legacy ticket 9001")
    }

    @Test fun beepAndVibrationFollowSettings() {
        startAsScanner()
        // The shadow vibrator records the duration of the last vibrate call in milliseconds.
        val vibrator = shadowOf(activity().getSystemService(Vibrator::class.java))
        // Sound and vibration start on, so the first pass turns both off and the second turns them
        // back on; off pairs with the fraud code, on with ticket1.
        for ((enabled, code) in listOf(false to unknownTicket, true to ticket1)) {
            openSettings()
            rule.onNodeWithText("Sound").performClick()
            rule.onNodeWithText("Vibration").performClick()
            back()
            // The default is the opposite of the expected value, so a missing BEEP_ENABLED extra
            // fails the check; the camera was started again on coming back to the scanner screen.
            assertEquals(enabled, launchedScanner()!!.getBooleanExtra("BEEP_ENABLED", !enabled))
            scan(code)
            waitFor(if (enabled) "VALID TICKET" else "FRAUD TICKET")
            // 0 while off, since no vibrate call has been made yet; 300 while on, the pulse length
            // the scanner screen asks for.
            assertEquals(if (enabled) 300L else 0L, vibrator.milliseconds)
            rule.onNodeWithText("ACKNOWLEDGE").performClick()
        }
    }

    // ── History and settings ────────────────────────────────────

    @Test fun historyListsScansAndClearEmptiesIt() {
        startAsScanner()
        scanValidUntilAutoReset(ticket1)
        scan(unknownTicket)
        waitFor("FRAUD TICKET")
        rule.onNodeWithContentDescription("Scan History").performClick()
        waitFor(ticket1)
        rule.onNodeWithText(unknownTicket).assertExists()
        rule.onNodeWithText("Clear History").performClick()
        rule.waitForIdle()
        // One Clear History click removes both entries.
        assertTrue(gone(ticket1) && gone(unknownTicket))
    }

    @Test fun switchesTurnSettingsOnAndOff() {
        startAsScanner()
        openSettings()
        for (label in listOf("Legacy Mode", "Sound", "Vibration", "Continuous scanning")) {
            // Legacy Mode starts off and the other three start on, so on says which state the
            // first click leaves.
            val on = label != "Legacy Mode"
            rule.onNodeWithText(label).performClick()
            if (on) rule.onNodeWithText(label).assertIsOff() else rule.onNodeWithText(label).assertIsOn()
            // The second click restores the starting state, so later tests in the loop see
            // defaults.
            rule.onNodeWithText(label).performClick()
            if (on) rule.onNodeWithText(label).assertIsOn() else rule.onNodeWithText(label).assertIsOff()
        }
    }
}
