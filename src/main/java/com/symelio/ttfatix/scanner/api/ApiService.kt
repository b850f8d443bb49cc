package com.symelio.ttfatix.scanner.api

import com.symelio.ttfatix.scanner.getStorage
import io.github.jan.supabase.auth.auth

class ApiService {
    // Ends the Supabase session and forgets the remembered login, so no auto sign-in follows
    suspend fun signOutUser() {
        getStorage().clearLogin()
        SupabaseInstance.client.auth.signOut()
    }
}
