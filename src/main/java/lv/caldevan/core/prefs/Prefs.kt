package lv.caldevan.core.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.UUID
import lv.caldevan.core.singletons.SingletonHolder

class Prefs private constructor(context: Context) {

    /**
     * getInstance(context) builds one Prefs per process; the context from later calls is ignored.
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

    var lastPassword: String?
        get() = prefs.getString(KEY_LAST_PASSWORD, null)
        set(value) {
            prefs
                .edit()
                .putString(KEY_LAST_PASSWORD, value)
                .apply()
        }

    // -1 marks an unset map type
    var mapType: Int?
        get() {
            val type = prefs
                .getInt(KEY_MAP_TYPE, -1)
            // Any stored value of zero or below, including the -1 default, reads back as null.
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
            // Creates and stores an id when the key is missing or holds null, so every later read
            // returns that same id.
            if (!contains(KEY_UUID) || getString(KEY_UUID, null) == null)
                createNewUUID()
            // Reads the id back instead of using the one just made. apply() updates the in-memory
            // values at once, so the new id is already visible here.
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
