/*
 * Keeps one shared Gson instance, built once when the companion is first used. It writes indented
 * JSON that includes null fields, and it reads JSON back into either a single object or a list of
 * a given element class.
 */
package com.tortarel.crm.app.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class GsonUtil {
    companion object {
        private lateinit var gson: Gson

        init {
            createGson()
        }

        private fun createGson() {
            gson = GsonBuilder().setPrettyPrinting().serializeNulls().create()
        }

        fun objectToJson(any: Any): String {
            return gson.toJson(any)
        }

        fun <T> jsonToObject(json: String, cls: Class<T>): T {
            return gson.fromJson(json, cls)
        }

        fun <T> jsonToList(json: String, cls: Class<T>): List<T> {
            // element type taken from cls, since T is erased at runtime
            return gson.fromJson(json, TypeToken.getParameterized(List::class.java, cls).type)
        }
    }
}
