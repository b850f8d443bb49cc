/*
 * Holds the scanner app's shared UI state as a ViewModel and drives sign-in and ticket validation
 * against Supabase. Private MutableStateFlows are exposed read-only and changed through small
 * setter and toggle methods, so screens observe state while only this class writes it. Sign-in
 * authenticates by email, loads or creates the caller's row in the profiles table, and admits only
 * the scanner, operations and admin roles. Each QR hit goes through onQrDetected. It locks
 * scanning, runs one validation RPC chosen by legacy mode, appends the outcome to the in-memory
 * history and publishes a result. The lock is released by acknowledgeResult or, for valid scans in
 * continuous mode, by a delayed reset.
 */
package com.symelio.ttfatix.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.symelio.ttfatix.scanner.api.ApiService
import com.symelio.ttfatix.scanner.api.SupabaseInstance
import com.symelio.ttfatix.scanner.models.LegacyValidationResult
import com.symelio.ttfatix.scanner.models.LoginResponse
import com.symelio.ttfatix.scanner.models.Profile
import com.symelio.ttfatix.scanner.models.ResultType
import com.symelio.ttfatix.scanner.models.ScanHistoryItem
import com.symelio.ttfatix.scanner.models.ScanState
import com.symelio.ttfatix.scanner.models.ValidationResult
import com.symelio.ttfatix.scanner.models.toDisplayText
import com.symelio.ttfatix.scanner.storage.StorageManager

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

import kotlin.time.Clock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Coroutines launched in viewModelScope here are cancelled when the owner clears this ViewModel.
 */
class AppState: ViewModel() {
    /**
     * Resolved once at construction from getStorage(); every credential read and write in this
     * class goes through it.
     */
    val stored: StorageManager = getStorage()
    val apiService = ApiService()
    val supabase: SupabaseClient = SupabaseInstance.client


    //AppState
    private val _currentUser = MutableStateFlow(Profile.empty)
    
    //Loading State
    private val _isLoading = MutableStateFlow(false)

    /**
     * An empty string means there is no error to show; signIn clears it at the start of each
     * attempt and fills it from the failure cases.
     */
    private val _loginError = MutableStateFlow("")

    /**
     * Read by validateTicket at call time to choose between the validate_ticket and
     * validate_legacy_ticket RPCs.
     */
    private val _legacyMode = MutableStateFlow(false)
    private val _soundEnabled = MutableStateFlow(true)
    private val _vibrationEnabled = MutableStateFlow(true)
    val vibrationEnabled: StateFlow<Boolean> = _vibrationEnabled

    /**
     * validateTicket appends one entry per scanned, duplicate or fraud status; only setScanHistory
     * and clearScanHistory replace or empty the list.
     */
    private val _scanHistory = MutableStateFlow<List<ScanHistoryItem>>(emptyList())
    /**
     * When false, scheduleReset never auto-resumes, so even valid results stay on screen until
     * acknowledgeResult is called.
     */
    private val _continuousScanning = MutableStateFlow(true)

    // StateFlow properties directly
    val currentUser: StateFlow<Profile> get() = _currentUser
    val isLoading:StateFlow<Boolean> get() = _isLoading
    val loginError: StateFlow<String> get() = _loginError
    val legacyMode: StateFlow<Boolean> get() = _legacyMode
    val soundEnabled: StateFlow<Boolean> get() = _soundEnabled
    val scanHistory: StateFlow<List<ScanHistoryItem>> get() = _scanHistory
    val continuousScanning: StateFlow<Boolean> get() = _continuousScanning

    // Methods to update state (update .value directly)
    fun setCurrentUser(profile: Profile) { _currentUser.value = profile }
    fun setIsLoading(bool: Boolean) { _isLoading.value = bool }
    fun setLoginError(str: String) { _loginError.value = str }
    /**
     * A validation already in flight keeps the mode it read; the toggle applies from the next
     * validateTicket call.
     */
    fun toggleLegacyMode(){_legacyMode.value = !_legacyMode.value}
    fun toggleSound(){_soundEnabled.value = !_soundEnabled.value}
    fun toggleVibration(){_vibrationEnabled.value = !_vibrationEnabled.value}
    fun setScanHistory(historyList: List<ScanHistoryItem>) { _scanHistory.value = historyList }
    fun clearScanHistory() { _scanHistory.value = emptyList() }

    fun setContinuousScanning(bool: Boolean) {_continuousScanning.value = bool}

    /**
     * Only hands the saved credentials to onReady and does not sign in itself. It does nothing
     * unless remembering is on and both email and password are non-blank.
     */
    fun autoLoginIfRemembered(onReady: (String, String) -> Unit) {
        if (stored.isRemembered()) {
            val savedEmail = stored.getEmail()
            val savedPassword = stored.getPassword()

            if (!savedEmail.isNullOrBlank() && !savedPassword.isNullOrBlank()) {
                onReady(savedEmail, savedPassword)
            }
        }
    }

    /**
     * Runs in viewModelScope so the caller is not blocked; the profile is reset to Profile.empty
     * only after apiService.signOutUser() returns.
     */
    fun signOutUser(){
        println("User is logging out!")
        viewModelScope.launch{
            apiService.signOutUser()
            setCurrentUser(Profile.empty)
        }
    }

    /**
     * Returns a "success" or "fail" LoginResponse and also reports the outcome through isLoading,
     * loginError and currentUser. The retry flag allows one extra attempt when a failure carries
     * no message, so at most two sign-in attempts run per call.
     */
    suspend fun signIn(email: String, password: String, remember: Boolean, retry: Boolean = true): LoginResponse{
        setIsLoading(true)
        setLoginError("")
        try{
            val auth = supabase.auth
            auth.signInWith(Email){
                this.email = email
                this.password = password
            }

            // If auth completes but no user is available, this returns at once; the finally block
            // still turns loading off.
            val user = auth.currentUserOrNull()?:return LoginResponse("fail", "Check your internet connnection")
            val userId = user.id

            // Credentials are stored only after authentication has succeeded, so a failed login
            // never overwrites the saved ones.
            if(remember){
                //saving the login credentials
                stored.saveLogin(email, password)
            }
            //fetch the profile and set it to the app state.
            val profile = supabase
                .from("profiles") //table to query
                .select {
                    // Rows are matched on the auth user id; only the first decoded row is used.
                    filter {
                        eq("id", userId)
                    }
                }
                .decodeList<Profile>()

            if(profile.isNotEmpty()){
                //profile exists and should be set in AppState
                setCurrentUser(profile.first())
                println("Profile fetched successfully for ${profile.first().fullName}")
            }else{
                //profile does not exist so a placeholder must be set
                println("Profile not found. Must create a profile for this user.")
                // The placeholder carries only the id and email, and every other field is null;
                // the !! requires the auth user to have an email.
                val profile = Profile(userId, user.email!!, null, null, null, null, null, null, null, null, null)

                // The upsert runs in its own coroutine on the main dispatcher and is not awaited.
                // signIn continues with the placeholder whether or not the insert later succeeds,
                // and failures are only printed.
                CoroutineScope(Dispatchers.Main).launch {
                    try{
                        val updateResult = supabase.from("profiles").upsert(profile) {
                            select()
                        }
                        val updateResponse: Profile? = updateResult.decodeList<Profile>().firstOrNull()

                        if(updateResponse!=null){
                            println("User Profile created successfully")
                        }
                    }catch (e: Exception){
                        println("There was an error upating the user profile from signin: $e")
                    }
                }

                //AND also safely set this new profile to the app state
                setCurrentUser(
                    Profile(userId, user.email!!, null, null, null, null, null, null, null, null, null)
                )
            }

            setIsLoading(false)
            //validate that they have permission to use this app
            if (currentUser.value.role == "scanner" || currentUser.value.role == "operations" || currentUser.value.role == "admin"){
                // Reached only for the scanner, operations or admin role. Any other role,
                // including null, takes the else branch, which clears the user again so that
                // profile does not stay current.
                return LoginResponse("success", "")
            } else{
                //not authorized as staff
                setCurrentUser(Profile.empty)
                setLoginError("You are not authorized to use this app. Contact your System Administrator.")
                return LoginResponse("fail", "Not authorized")
            }

        }catch (e: Exception){
            // Only the first line of the exception message is inspected. For example, a first line
            // containing "invalid_credentials" becomes "Invalid email or password.", while an
            // unmatched non-empty first line is shown as is.
            val message =e.message?.split("\n")?.get(0)
            if (message?.contains("invalid_credentials") == true){
                setLoginError("Invalid email or password.")
            }else if(message?.contains("validation_failed")==true){
                setLoginError("Enter your email and password.")
            }else if(message?.contains("email_not_confirmed")==true){
                setLoginError("Confirm your email before signing in.")
            }else{
                if (message != null && message.length>0){
                    setLoginError(message)
                }else if (retry) {
                    // Retries once with retry = false, and only when the first line is null or
                    // empty. The second call's result is returned directly.
                    return signIn(email, password, remember, retry = false)
                }
            }
        } finally {
            setIsLoading(false)
        }
        // Reached after every caught exception that did not retry; loginError holds the specific
        // reason when one was set.
        return LoginResponse("fail", "Oops. Something went wrong!")

    }

    /**
     * Checks only the shape of the code, with no network call. The code must be $2a$, $2b$ or
     * $2y$, then two digits, then $, then exactly 53 characters from ./A-Za-z0-9, which is 60
     * characters in all, e.g. "$2b$10$" followed by 53 such characters.
     */
    fun isPotentialTicketCode(code: String?): Boolean {
        if (code.isNullOrBlank()) return false
        // A cheap early rejection before the regex is built; a code of 16 characters or fewer can
        // never reach the 60 that the pattern needs.
        if (code.length <= 16) return false

        val prefix = "^\\$2[aby]\\$\\d{2}\\$"
        val bodyLength = 53
        // $prefix and $bodyLength are Kotlin string templates, so this expands to the prefix
        // followed by [./A-Za-z0-9]{53}; the trailing lone $ stays a literal end anchor.
        val pattern = "$prefix[./A-Za-z0-9]{$bodyLength}$"

        return pattern.toRegex().matches(code)
    }

    // ── Scan orchestration ─────────────────────────────────────────

    private val _scanState = MutableStateFlow<ScanState>(ScanState.Scanning)
    val scanState: StateFlow<ScanState> = _scanState

    /**
     * lastHash and scanLocked together gate onQrDetected. The lock drops every detection while a
     * result is pending, and lastHash drops repeats of the code just handled.
     */
    private var lastHash: String? = null
    private var scanLocked = false
    /**
     * Holds the pending auto-reset from scheduleReset so that a later reset or acknowledgeResult
     * can cancel it.
     */
    private var resetJob: Job? = null

    /**
     * Cancelling resetJob first stops a pending auto-reset from firing after the user has already
     * moved on. Clearing lastHash lets the same code be scanned again.
     */
    fun acknowledgeResult() {
        resetJob?.cancel()
        scanLocked = false
        lastHash = null
        _scanState.value = ScanState.Scanning
    }

    /**
     * The lock is set synchronously before the coroutine starts, so detections that arrive while
     * validation runs are ignored.
     */
    fun onQrDetected(hash: String) {
        // ignore if locked or duplicate
        if (scanLocked || hash == lastHash) return
        scanLocked = true
        lastHash = hash

        viewModelScope.launch {

            // show processing state
            _scanState.value = ScanState.Validating

            // validateTicket does not throw out of its body: failures, unknown statuses and empty
            // responses all become ResultType.ERROR.
            val type = validateTicket(hash)
            // show the validation result
            _scanState.value = ScanState.Result(
                type = type,
                message = toDisplayText(type)
            )
            // Called for every result, but only a VALID result in continuous mode schedules an
            // unlock; any other result keeps scanLocked set until acknowledgeResult.
            scheduleReset(type)
        }
    }

    @OptIn(kotlin.time.ExperimentalTime::class)
    private suspend fun validateTicket(hash: String): ResultType {
        try {
            var list: List<ValidationResult>? = null
            var legacyList: List<LegacyValidationResult>? = null
            // The mode is read once here; at most one of list and legacyList gets filled, and the
            // other stays null.
            if(!legacyMode.value){
                list = supabase.postgrest
                    .rpc(
                        function = "validate_ticket",
                        parameters = mapOf(
                            "p_hash" to hash,
                            "p_scanned_by" to currentUser.value.email
                        )
                    )
                .decodeList<ValidationResult>()

                println("RESULT FROM VALIDATION: ${list.firstOrNull()?.status}")

            }else{
                legacyList = supabase.postgrest
                .rpc(
                    function = "validate_legacy_ticket",
                    parameters = mapOf(
                        "p_code" to hash,
                        "p_scanned_by" to currentUser.value.email
                    )
                )
                    .decodeList<LegacyValidationResult>()

                println("RESULT FROM LEGACY VALIDATION: ${legacyList.firstOrNull()?.status}")


            }


            
            // The subject is the first row's status from whichever RPC ran, and an empty result
            // gives null and ends in else as ERROR. For example, a legacy scan returning
            // "duplicate" leaves list null, so legacyList's status is used.
            when (list?.firstOrNull()?.status ?: legacyList?.firstOrNull()?.status) {                

                "scanned"-> {
                    // The non-legacy row is used when present. The elvis falls through to the
                    // legacy row only when list is null or empty, because this let block yields
                    // Unit, not null.
                    list?.firstOrNull()?.let {
                        val item = ScanHistoryItem(
                            id = it.id,
                            hash = hash,
                            result = ResultType.VALID,
                            scannedAt = it.scanned_at,
                            matchId = it.match_id,
                            ticketType = it.tiername!!,
                            scannedBy = it.scanned_by
                        )

                        // A new list is built and assigned rather than changed in place, so the
                        // StateFlow sees an unequal value and emits it.
                        _scanHistory.value = _scanHistory.value.toMutableList().apply { add(item) }
                    }?: legacyList?.firstOrNull()?.let {
                        val item = ScanHistoryItem(
                            id = it.code_id,
                            hash = hash,
                            result = ResultType.VALID,
                            scannedAt = it.scanned_at,
                            matchId = it.match_id,
                            ticketType = it.tiername!!,
                            scannedBy = it.scanned_by,
                            legacyTicketId = it.legacy_ticket_id
                        )

                        _scanHistory.value = _scanHistory.value.toMutableList().apply { add(item) }
                    }

                    return ResultType.VALID
                } 
                "duplicate"-> {

                    // Follows the same two-source selection as the scanned branch, but records
                    // DUPLICATE.
                    list?.firstOrNull()?.let {
                        val item = ScanHistoryItem(
                            id = it.id,
                            hash = hash,
                            result = ResultType.DUPLICATE,
                            scannedAt = it.scanned_at,
                            matchId = it.match_id,
                            ticketType = it.tiername,
                            scannedBy = it.scanned_by,
                        )

                        _scanHistory.value = _scanHistory.value.toMutableList().apply { add(item) }
                    } ?: legacyList?.firstOrNull()?.let {
                        val item = ScanHistoryItem(
                            id = it.code_id,
                            hash = hash,
                            result = ResultType.DUPLICATE,
                            scannedAt = it.scanned_at,
                            matchId = it.match_id,
                            ticketType = it.tiername,
                            scannedBy = it.scanned_by,
                            legacyTicketId = it.legacy_ticket_id
                        )

                        _scanHistory.value = _scanHistory.value.toMutableList().apply { add(item) }
                    }
                    return ResultType.DUPLICATE
                }
                "fraud" ->{
                    
                    // add this to the scan History
                    val item = ScanHistoryItem(
                        id = null,
                        hash = hash,
                        result = ResultType.FRAUD,
                        scannedAt = Clock.System.now().toString(),
                        matchId = null,
                        ticketType = null,
                        scannedBy = currentUser.value.email,
                    )

                    // Fraud entries carry no server data. The entry is built locally with the
                    // current instant as an ISO-8601 string and the signed-in user's email, and
                    // its id, match and ticket type are null.
                    _scanHistory.value = _scanHistory.value.toMutableList().apply { add(item) }

                    return ResultType.FRAUD
                }
                else -> return ResultType.ERROR
            }
        }
        catch (e:Exception){
            // Network, decoding and RPC exceptions all end here and are reported as ERROR, so the
            // scan screen still receives a result.
            println("VALIDATION ERROR: $e")
            return ResultType.ERROR
        }
    }


    private fun scheduleReset(result: ResultType) {
        // Any earlier pending reset is cancelled even when no new one is scheduled below, so at
        // most one reset job is pending.
        resetJob?.cancel()

        // Only auto-reset valid scans, and only while continuous scanning is on
        if (result != ResultType.VALID || !continuousScanning.value) return

        // After 2000 ms this repeats acknowledgeResult's unlock steps, so the camera view returns
        // and the same code can be scanned again. For example, a VALID result shown at t=0 clears
        // at about t=2s unless acknowledgeResult cancels it first.
        resetJob = viewModelScope.launch {
            delay(2000) // 2 seconds
            scanLocked = false
            lastHash = null
            _scanState.value = ScanState.Scanning // show camera again
        }
    }
}
