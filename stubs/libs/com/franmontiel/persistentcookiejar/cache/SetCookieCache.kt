// Stand-in for PersistentCookieJar's cache: one cookie per name, domain and path, the newest kept.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : CookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    private val Cookie.key get() = "$name|$domain|$path"

    override fun addAll(cookies: Collection<Cookie>) = cookies.forEach { this.cookies[it.key] = it }
    override fun removeAll(cookies: Collection<Cookie>) = cookies.forEach { this.cookies.remove(it.key) }
    override fun all() = cookies.values.toList()
    override fun clear() = cookies.clear()
}
