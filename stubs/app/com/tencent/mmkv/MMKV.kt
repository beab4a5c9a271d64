/*
 * Stand-in for MMKV, whose library is native Android code that can't load on this host: each store
 * is one SharedPreferences file named by its id, kept without encryption.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    companion object {
        const val MULTI_PROCESS_MODE = 2
        private lateinit var context: Context

        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.path
        }

        fun mmkvWithID(mmapID: String, mode: Int, cryptKey: String?): MMKV? =
            MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
    }
}
