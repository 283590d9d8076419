/*
 * Keeps the app's small settings in one private SharedPreferences file, with a single Prefs object
 * per process handed out by the companion's SingletonHolder. Each property reads straight from the
 * file and writes with apply, so later reads see a write at once while the disk write happens
 * afterwards. The saved password goes through encrypt and decrypt, which share one Keystore
 * AES-GCM key from passwordKey. The device id is generated on its first read.
 */
package lv.caldevan.core.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import lv.caldevan.core.singletons.SingletonHolder

class Prefs private constructor(context: Context) {

    /**
     * getInstance(context) builds Prefs on the first call only; later calls return that object and
     * do not use their context.
     */
    companion object : SingletonHolder<Prefs, Context>(::Prefs)

    private val prefs: SharedPreferences = context
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var lastUsername: String?
        get() = prefs.getString(KEY_LAST_USERNAME, null)
        set(value) {
            prefs
                .edit()
                .putString(KEY_LAST_USERNAME, value)
                .apply()
        }

    /**
     * Stored encrypted with an AES key that the Android Keystore keeps for this app. A value that
     * does not decrypt was stored in plain text by an earlier version: it is read as it is and
     * stored again encrypted. Android 5 has no Keystore AES keys, so there it stays plain text.
     */
    var lastPassword: String?
        get() = prefs.getString(KEY_LAST_PASSWORD, null)?.let { decrypt(it) ?: it.also { lastPassword = it } }
        set(value) {
            // putString with null removes the key, so clearing the password skips encryption and
            // the getter then returns null.
            prefs
                .edit()
                .putString(KEY_LAST_PASSWORD, value?.let { encrypt(it) })
                .apply()
        }

    private fun passwordKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        // The Keystore keeps a generated key under the alias across restarts, so only the first
        // call on a device reaches the generator below.
        return keyStore.getKey(KEY_PASSWORD_ALIAS, null) as SecretKey?
            ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).run {
                // GCM without padding has to match PASSWORD_CIPHER, because a Keystore key refuses
                // block modes and paddings it was not created for.
                init(KeyGenParameterSpec.Builder(KEY_PASSWORD_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build())
                generateKey()
            }
    }

    private fun encrypt(text: String): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return text
        val cipher = Cipher.getInstance(PASSWORD_CIPHER)
        // Init without an IV lets the cipher pick a fresh random one, so the same password is
        // stored differently each time.
        cipher.init(Cipher.ENCRYPT_MODE, passwordKey())
        // Layout is the IV, then the ciphertext with its 16-byte tag: a 5-character ASCII password
        // gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return stored
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(PASSWORD_CIPHER)
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), GCMParameterSpec(128, bytes, 0, GCM_IV_LENGTH))
            String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.size - GCM_IV_LENGTH))
        } catch (e: GeneralSecurityException) {
            // A different key, altered bytes, or old plain text that happens to be valid Base64
            // fails the tag check here; text that is not Base64 or is too short for an IV fails in
            // the next branch, and both return null.
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    // -1 marks an unset map type
    var mapType: Int?
        get() {
            val type = prefs
                .getInt(KEY_MAP_TYPE, -1)
            // Any stored value of 0 or below reads as null: 0 gives null, 2 gives 2.
            return if (type > 0) type else null
        }
        set(value) {
            prefs
                .edit()
                .putInt(KEY_MAP_TYPE, value ?: -1)
                .apply()
        }

    val uuid: String
        get() = with(prefs) {
            // A missing key and a stored null both generate a UUID; after that, every read returns
            // the same one.
            if (!contains(KEY_UUID) || getString(KEY_UUID, null) == null)
                createNewUUID()
            // apply updates the in-memory values at once, so this read already sees the UUID just
            // written.
            getString(KEY_UUID, null) ?: throw NullPointerException()
        }
    private fun setUuid(value: String) {
        prefs
            .edit()
            .putString(KEY_UUID, value)
            .apply()
    }
    private fun createNewUUID(): String {
        Log.w("Prefs", "generating new uuid")
        val uuid = UUID.randomUUID().toString()
        setUuid(uuid)
        return uuid
    }

    var fcmTokenSent: Boolean
        get() = prefs.getBoolean(KEY_FCM_SENT, false)
        set(value) {
            prefs
                .edit()
                .putBoolean(KEY_FCM_SENT, value)
                .apply()
        }
}

private const val PREFERENCES_NAME = "CGPS_GENERAL"
private const val KEY_UUID = "key_uuid"
private const val KEY_LAST_USERNAME = "key_user"
private const val KEY_LAST_PASSWORD = "key_password"
private const val KEY_MAP_TYPE = "key_map_type"
private const val KEY_FCM_SENT = "key_fcm_sent"
private const val ANDROID_KEYSTORE = "AndroidKeyStore"
private const val KEY_PASSWORD_ALIAS = "key_password"
private const val PASSWORD_CIPHER = "AES/GCM/NoPadding"
private const val GCM_IV_LENGTH = 12
