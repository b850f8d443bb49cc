package com.symelio.ttfatix.scanner.models

// Data class to track scan history
data class ScanHistoryItem(
    val code_id: Long? = System.currentTimeMillis(),
    val code: String,
    val result: ResultType,
    val timestamp: String?,
    val matchId: Long? = null,
    val tierName: String? = null,
    val scannedBy: String? = null,
    val legacy_ticket_id: Long? = null
)
