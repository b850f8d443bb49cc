package com.symelio.ttfatix.scanner.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A row of the profiles table; role decides whether the user may use the scanner
@Serializable
data class Profile(
    @SerialName("id") val uuid: String?,
    val email: String?,
    @SerialName("full_name") val fullName: String?,
    val role: String?,
    val phone: String?,
    val avatar_url: String?,
    val gender: String?,
    val date_of_birth: String?,
    val nationality: String?,
    val created_at: String?,
    val updated_at: String?
) {
    companion object {
        // No one is signed in
        val empty = Profile(null, null, null, null, null, null, null, null, null, null, null)
    }
}
