/*
 * Gson type token that carries the ArrayList<String> type for deserializing JSON string lists.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.google.gson.reflect.TypeToken

internal class DFPaySetShowPayDefaultList :
    TypeToken<ArrayList<String>>()
