package com.symelio.ttfatix.scanner.models

import kotlinx.serialization.Serializable

// The @Serializable annotation allows kotlinx.serialization to know how to convert this class
@Serializable
data class TicketStatus(val status: String?)
