/*
 * Holds one product category node that nests child categories of its own type in childs to form a
 * tree, can be passed in a Parcel, and lets Java callers omit trailing defaulted arguments.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GoodCategoryModel @JvmOverloads constructor(
    var id: String? = "",
    var name: String? = "",
    var pId: String? = "",
    var childs: ArrayList<GoodCategoryModel>? = arrayListOf(),
    var sort: Int = 99999,
    var localPName: String? = ""
): Parcelable
