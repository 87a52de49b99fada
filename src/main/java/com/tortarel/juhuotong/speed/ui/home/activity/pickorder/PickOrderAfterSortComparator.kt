/*
 * Orders SkuCheckModel rows ascending by their sort value, computed as o1.sort minus o2.sort.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

class PickOrderAfterSortComparator : Comparator<SkuCheckModel> {

    override fun compare(o1: SkuCheckModel, o2: SkuCheckModel): Int {
        return o1.sort - o2.sort
    }

}
