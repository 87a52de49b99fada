/*
 * Gson TypeToken subclass that captures HashMap<String, String> for generic parsing.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.google.gson.reflect.TypeToken

import java.util.HashMap

public class ExpressCheckTypeToken : TypeToken<HashMap<String, String>>() {


}
