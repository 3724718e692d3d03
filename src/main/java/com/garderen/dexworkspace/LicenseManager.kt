/*
 * Limits imports and exports for free users and lifts the limits once a license key checks out,
 * keeping all state in a preferences DataStore reached through getDataStore(context). activate
 * compares the key with an HMAC of the email and, on a match, stores the pro flag, email and key,
 * while deactivate clears them. The increment methods count uses only while not pro. The sync
 * helpers read each flow's first value with runBlocking, so the can and remaining checks block
 * their calling thread.
 */
package com.garderen.dexworkspace

import android.content.Context
import com.garderen.dexworkspace.LicenseManagerKt.getDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class LicenseManager(private val context: Context) {

    companion object {
        private const val SALT = "YOUR_LICENSE_SECRET"
        private const val APP_PACKAGE = "com.garderen.dexworkspace"
        
        private val IS_PRO = booleanPreferencesKey("is_pro")
        private val LICENSE_EMAIL = stringPreferencesKey("license_email")
        private val LICENSE_KEY = stringPreferencesKey("license_key")
        private val IMPORT_COUNT = intPreferencesKey("import_count")
        private val EXPORT_COUNT = intPreferencesKey("export_count")
        
        /**
         * With counts starting at 0, canImportNow is true for counts 0 and 1 and false from 2 on.
         */
        const val FREE_IMPORT_LIMIT = 2
        const val FREE_EXPORT_LIMIT = 2
    }

    /**
     * An absent key reads as its default, so a fresh store means not pro with zero counts.
     */
    val isPro: Flow<Boolean> = getDataStore(context).data.map { it[IS_PRO] ?: false }
    val importCount: Flow<Int> = getDataStore(context).data.map { it[IMPORT_COUNT] ?: 0 }
    val exportCount: Flow<Int> = getDataStore(context).data.map { it[EXPORT_COUNT] ?: 0 }

    /**
     * HMAC-SHA256 of "package:email", keyed with SALT; the first 20 hex digits
     * in groups of four form the expected key.
     */
    private fun verifyLicenseKey(email: String, key: String): Boolean {
        val data = "$APP_PACKAGE:$email"
        val hmac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(SALT.toByteArray(), "HmacSHA256")
        hmac.init(secretKey)
        
        val rawHash = hmac.doFinal(data.toByteArray())
        val hexDigest = rawHash.joinToString("") { "%02x".format(it) }
        
        // 32 bytes give 64 hex digits, and the first 20 are kept, shaped as
        // XXXX-XXXX-XXXX-XXXX-XXXX.
        val expectedKey = hexDigest.uppercase()
            .chunked(4)
            .take(5)
            .joinToString("-")
            
        // Both sides drop dashes and case, so a key typed without dashes or in lower case still
        // matches.
        return normalizeLicenseKey(key) == normalizeLicenseKey(expectedKey)
    }

    private fun normalizeLicenseKey(key: String): String {
        return key.replace("-", "").uppercase().trim()
    }

    suspend fun activate(email: String, key: String): ActivationResult {
        // Keys are computed for the trimmed, lowercased email, and an empty result is rejected
        // before hashing.
        val cleanEmail = email.trim().lowercase()
        if (cleanEmail.isEmpty()) return ActivationResult.INVALID_EMAIL
        
        if (verifyLicenseKey(cleanEmail, key)) {
            getDataStore(context).edit { prefs ->
                prefs[IS_PRO] = true
                prefs[LICENSE_EMAIL] = cleanEmail
                prefs[LICENSE_KEY] = key
            }
            return ActivationResult.SUCCESS
        }
        return ActivationResult.INVALID_KEY
    }

    suspend fun deactivate() {
        getDataStore(context).edit { prefs ->
            prefs[IS_PRO] = false
            // Cleared to empty strings rather than removed, and the counts are left as they were.
            prefs[LICENSE_EMAIL] = ""
            prefs[LICENSE_KEY] = ""
        }
    }

    suspend fun incrementImport() {
        // Pro use is not counted, so after deactivate counting resumes where it stopped.
        if (!isProSync()) {
            getDataStore(context).edit { prefs ->
                val current = prefs[IMPORT_COUNT] ?: 0
                prefs[IMPORT_COUNT] = current + 1
            }
        }
    }

    suspend fun incrementExport() {
        if (!isProSync()) {
            getDataStore(context).edit { prefs ->
                val current = prefs[EXPORT_COUNT] ?: 0
                prefs[EXPORT_COUNT] = current + 1
            }
        }
    }

    fun isProSync(): Boolean = runBlocking { isPro.first() }
    fun getImportCountSync(): Int = runBlocking { importCount.first() }
    fun getExportCountSync(): Int = runBlocking { exportCount.first() }
    
    fun canImportNow(): Boolean = isProSync() || getImportCountSync() < FREE_IMPORT_LIMIT
    fun canExportNow(): Boolean = isProSync() || getExportCountSync() < FREE_EXPORT_LIMIT

    /**
     * -1 marks unlimited, and the floor at 0 turns a count of 3 into 0 rather than -1.
     */
    fun remainingImports(): Int = if (isProSync()) -1 else maxOf(0, FREE_IMPORT_LIMIT - getImportCountSync())
    fun remainingExports(): Int = if (isProSync()) -1 else maxOf(0, FREE_EXPORT_LIMIT - getExportCountSync())
}
