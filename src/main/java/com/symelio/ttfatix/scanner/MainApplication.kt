/*
 * Holds the application Context in a global at startup, so code without a Context can still build
 * preferences-backed storage.
 */
package com.symelio.ttfatix.scanner

import android.app.Application
import android.content.Context
import com.russhwolf.settings.SharedPreferencesSettings
import com.symelio.ttfatix.scanner.storage.StorageManager

/**
 * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException.
 */
lateinit var appContext: Context

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
    }
}

/**
 * Each call wraps the "settings" preferences file in a new StorageManager. It relies on appContext
 * being set already.
 */
fun getStorage(): StorageManager =
    StorageManager(SharedPreferencesSettings.Factory(appContext).create("settings"))
