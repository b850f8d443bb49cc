/*
 * Describes one ticket record decoded with kotlinx.serialization; only hash and status lack
 * defaults, so input missing either fails to decode, while other absent fields become null.
 */
package com.symelio.ttfatix.scanner.models

import kotlinx.serialization.Serializable

/**
 * Property names serve directly as the JSON keys.
 */
@Serializable
data class ValidationResult(
    val id: Long? = null,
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
    val hash: String,
    val status: String,
    val scanned_by: String? = null,
    val scanned_at: String? = null,
    val match_id: Long? = null
)
