package com.symelio.ttfatix.scanner.api

import com.symelio.ttfatix.scanner.R
import com.symelio.ttfatix.scanner.appContext
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

// One Supabase client for the whole app; its project URL and anon key are app settings
object SupabaseInstance {
    val client: SupabaseClient = createSupabaseClient(
        supabaseUrl = appContext.getString(R.string.supabase_url),
        supabaseKey = appContext.getString(R.string.supabase_key)
    ) {
        install(Auth)
        install(Postgrest)
    }
}
