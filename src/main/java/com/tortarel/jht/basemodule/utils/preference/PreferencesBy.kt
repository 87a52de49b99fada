package com.tortarel.jht.basemodule.utils.preference

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate kept in a SharedPreferences file. The key is what key() gives at each access,
 * or the property's name when that is empty; the value's type follows the default value (String,
 * Int, Long, Float or Boolean).
 */
class PreferencesBy<T>(
    context: Context,
    private val defaultValue: T,
    private val key: () -> String,
    sharedPreferencesName: String
) : ReadWriteProperty<Any?, T> {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    private fun keyOf(property: KProperty<*>): String = key().ifEmpty { property.name }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val name = keyOf(property)
        return when (defaultValue) {
            is String -> preferences.getString(name, defaultValue)
            is Int -> preferences.getInt(name, defaultValue)
            is Long -> preferences.getLong(name, defaultValue)
            is Float -> preferences.getFloat(name, defaultValue)
            is Boolean -> preferences.getBoolean(name, defaultValue)
            else -> throw IllegalArgumentException("unsupported preference type of $name")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = keyOf(property)
        val editor = preferences.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> throw IllegalArgumentException("unsupported preference type of $name")
        }
        editor.apply()
    }
}
