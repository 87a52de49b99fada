/*
 * Lets Room keep a list of CustomerLabelModel in one text column by writing it as JSON with a
 * shared Gson and reading it back.
 */
package com.tortarel.jht.midappfeaturesmodule.db.typeconverter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel

/**
 *
 *    desc   : database converter list<CustomerLabelModel>
 *
 */
class DistributorListCustomerLabelModelTypeConverter {
    /**
     * The Gson comes from GsonFactory on first use and is then kept for this converter instance.
     */
    private val mGson : Gson by lazy { GsonFactory.getSingletonGson() }


    @TypeConverter
    fun objectToString(list : List<CustomerLabelModel>?): String? {
        if (list == null) {
            return null
        }
        return mGson.toJson(list)
    }

    @TypeConverter
    fun stringToObject(json : String?) : List<CustomerLabelModel>? {
        // A null or empty column reads back as an empty list. So a null list, written as NULL,
        // comes back as emptyList() and not as null.
        if (json == null || json.length == 0) {
            return emptyList()
        }
        // anonymous subclass keeps the generic list type at runtime
        return mGson.fromJson<List<CustomerLabelModel>>(json, object : TypeToken<List<CustomerLabelModel>>(){}.type)


    }
}
