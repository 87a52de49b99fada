/*
 * Converts a list of UserModel into DFModelBeanImpl entries for a selection dialog, keeping the
 * input order. It also returns the entry whose id matches the selection stored in the pop under
 * oneModel.id, or null when none matches.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelFilterSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import io.reactivex.rxjava3.functions.Function

//业务员数据的处理器
class SalesmanUsersMapper(val pop : TopModelFilterSelectPop,val oneModel: TopModelSelectPopModel): Function<ArrayList<UserModel>, Pair<ArrayList<DFModelBeanImpl>, DFModelBeanImpl?>> {

    override fun apply(t: ArrayList<UserModel>): Pair<ArrayList<DFModelBeanImpl>, DFModelBeanImpl?> {
        val list = arrayListOf<DFModelBeanImpl>()
        var selectBean: DFModelBeanImpl? = null
        //获取已选中的id
        val selectId: String? = pop.getSingleJumpSelectId(oneModel.id)

        t.forEach {
            DFModelBeanImpl(it.name, it.id).also { model ->
                if (!selectId.isNullOrEmpty() && selectId == it.id) selectBean = model
                list.add(model)
            }
        }
        return Pair(list, selectBean)
    }


}
