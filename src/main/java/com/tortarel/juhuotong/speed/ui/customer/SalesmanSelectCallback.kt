/*
 * When an item in a DFSearchModelBottom list is clicked, this stores the item's id and name in the
 * given TopModelFilterSelectPop as the single jump selection keyed by oneModel.id.
 * SalesmanUsersMapper reads that selection back under the same key.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelFilterSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel

//选择业务员的回调
class SalesmanSelectCallback(val pop : TopModelFilterSelectPop,val oneModel: TopModelSelectPopModel) : DFSearchModelBottom.Callback<DFModelBeanImpl> {
    override fun onItemClick(t: DFModelBeanImpl) {
        pop.setSingleJumpSelect(oneModel.id, t.id, t.name)
    }
}
