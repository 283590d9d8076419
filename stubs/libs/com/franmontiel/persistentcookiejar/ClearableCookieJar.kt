// Stand-in for PersistentCookieJar (not served by the registries here): a cookie jar that can be cleared.
package com.franmontiel.persistentcookiejar

import okhttp3.CookieJar

interface ClearableCookieJar : CookieJar {
    fun clearSession()
    fun clear()
}
