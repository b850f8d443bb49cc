package com.symelio.ttfatix.scanner.models

// Outcome of a sign-in: value is "success" or "fail", reason says why it failed
data class LoginResponse(val value: String, val reason: String?)
