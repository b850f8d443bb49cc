package com.symelio.ttfatix.scanner.models

// Sealed interface for scan state management
sealed interface ScanState {
    data object Idle : ScanState
    data object Scanning : ScanState
    data object Validating : ScanState
    /**
     * Only Result carries data; the other states are single data object instances.
     */
    data class Result(val type: ResultType, val message: String) : ScanState
}
