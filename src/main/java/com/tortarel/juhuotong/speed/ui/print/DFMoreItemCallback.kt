/*
 * Routes an item picked in a bottom dialog to PrintModelSetFragment, chosen by the dialog title.
 * Three titles copy the item's name into a matching fragment text view, two call the fragment's
 * model or paper choice, and other titles are ignored.
 */
package com.tortarel.juhuotong.speed.ui.print

import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl

class DFMoreItemCallback(private val title: String, private val fragment: PrintModelSetFragment) :
    DFModelBottom.Callback<DFModelBeanImpl> {
    override fun onItemClick(t: DFModelBeanImpl) {
        when(title){
            "数据项显示"-> fragment.mDataShowText?.text = t.name
            "排序方式"-> fragment.mSortText?.text = t.name
            "组合装商品"-> fragment.mGoodsCombineText?.text = t.name
            "模板选择"-> fragment.doChooseModel(t)
            "纸张选择"-> fragment.doChoosePaper(t)
            else ->{

            }
        }
    }
}
