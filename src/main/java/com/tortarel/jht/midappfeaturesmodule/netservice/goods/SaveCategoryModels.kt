/*
 * Stores a non-empty category list in settings as a fastjson string under "categoryModels" and
 * passes the same list on unchanged, so it can sit in a map step.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.midappfeaturesmodule.model.response.CategoryModel
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList

internal object SaveCategoryModels : Function<ArrayList<CategoryModel>, ArrayList<CategoryModel>> {
	override fun apply(it: ArrayList<CategoryModel>): ArrayList<CategoryModel> {
		// An empty list skips the write and leaves any earlier stored value in place.
		if(!it.isEmpty()){
			JustSP.getInstance().addJustSetting("categoryModels", JSONObject.toJSONString(it))
		}
		// The input instance itself is returned, not a copy.
		return it
	}
}
