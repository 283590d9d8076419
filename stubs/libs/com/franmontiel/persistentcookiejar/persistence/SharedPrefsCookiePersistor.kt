// Stand-in for PersistentCookieJar's store: each cookie kept in SharedPreferences as its Set-Cookie text
// and the URL it came for.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private val Cookie.key get() = "${if (secure) "https" else "http"}://$domain$path|$name"

    override fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        Cookie.parse(key.substringBefore('|').toHttpUrl(), value as String)
    }

    override fun saveAll(cookies: Collection<Cookie>) =
        prefs.edit().apply { cookies.forEach { putString(it.key, it.toString()) } }.apply()

    override fun removeAll(cookies: Collection<Cookie>) =
        prefs.edit().apply { cookies.forEach { remove(it.key) } }.apply()

    override fun clear() = prefs.edit().clear().apply()
}
