// Stand-in for PersistentCookieJar's in-memory cookie cache.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache {
    fun addAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
    fun all(): List<Cookie>
    fun clear()
}
