/*
 * Keeps remembered login details and a user id in a key-value Settings store under fixed keys;
 * saveLogin sets the flag that isRemembered reads, and clearLogin wipes the whole store.
 */
package com.symelio.ttfatix.scanner.storage

import com.russhwolf.settings.Settings
import com.russhwolf.settings.set

class StorageManager(private val settings: Settings) {

    companion object Keys {
        const val REMEMBER_ME = "remember_me"
        const val EMAIL = "email"
        const val PASSWORD = "password"
        const val USERID = "user_id"
    }

    fun saveLogin(email: String, password: String) {
        settings.putBoolean(REMEMBER_ME, true)
        settings.putString(EMAIL, email)
        settings.putString(PASSWORD, password)
    }

    fun putString(key: String, value: String) {
        settings.putString(key, value)
    }

    fun getString(key: String): String? {
        return settings.getStringOrNull(key)
    }

    /**
     * Clears every key in the store, not only the login keys, so the user id from saveUUID is
     * removed too.
     */
    fun clearLogin() {
        settings.clear()
    }

    fun isRemembered(): Boolean {
        // Returns false until saveLogin runs, and again after clearLogin.
        return settings.getBoolean(REMEMBER_ME, false)
    }

    fun getEmail(): String? {
        return settings.getStringOrNull(EMAIL)
    }

    fun getPassword(): String? {
        return settings.getStringOrNull(PASSWORD)
    }

    fun getUserID(): String? {
        return settings.getStringOrNull(USERID)
    }

    // A null id removes the stored entry
    fun saveUUID(userID: String?) {
        settings[USERID] = userID
    }
}
