/*
 * Holds one ticket validation record as a serializable data class. Only status must be passed;
 * code_id and legacy_ticket_id default to the epoch milliseconds at construction time.
 */
package com.symelio.ttfatix.scanner.models

import kotlinx.serialization.Serializable

/**
 * When decoding, absent fields fall back to their defaults, but input without status fails because
 * it has no default. Property names serve as the serialized keys exactly as written, for example
 * code_id.
 */
@Serializable
data class LegacyValidationResult(
    val code_id: Long? = System.currentTimeMillis(),
    val created_at: String? = null,
    val team1: String? = null,
    val team2: String? = null,
    val description: String? = null,
    val team1flag: String? = null,
    val team2flag: String? = null,
    val venue: String? = null,
    val datetime: String? = null,
    val tiername: String? = null,
    val ticketprice: Long? = null,
    val owner: String? = null,
    val code: String? = null,
    val status: String?,
    val scanned_by: String? = null,
    val scanned_at: String? = null,
    val match_id: Long? = null,
    val legacy_ticket_id: Long? = System.currentTimeMillis()
)
