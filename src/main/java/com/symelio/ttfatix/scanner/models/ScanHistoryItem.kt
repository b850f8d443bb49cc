package com.symelio.ttfatix.scanner.models

// Data class to track scan history
data class ScanHistoryItem(
    val id: Long? = System.currentTimeMillis(),
    val hash: String,
    val result: ResultType,
    val scannedAt: String?,
    val matchId: Long? = null,
    val ticketType: String? = null,
    val scannedBy: String? = null,
    val legacyTicketId: Long? = null
)
