/*
 * Manages which goods filter items are shown and in what order. Items fetched from ItemApi are
 * split by isShow into a draggable shown list and a hidden list, and each list backs its own
 * RecyclerView adapter. The delete and show buttons flip isShow, move the item between the lists
 * and refresh both adapters. On commit, sort numbers run across the shown items and then the
 * hidden ones, every item is uploaded, and RESULT_OK is returned.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.DragRecyclerViewAdapter
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsFilterItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R

/**
 *
 * 商品筛选界面
 *
 * */
class GoodsFilterSetActivity : BaseActivity() {
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mHideRv: RecyclerView by lazy { findViewById(R.id.rv_hide) }
    private val mEnsureTv: TextView by lazy { findViewById(R.id.ensure_tv) }
    /**
     * The adapters are built in initRv over these same list instances, so any change here must be
     * followed by notifyDataSetChanged.
     */
    private val mShowList = arrayListOf<GoodsFilterItemModel>()
    private val mHideList = arrayListOf<GoodsFilterItemModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_filter_set)
        initView()

        // initView runs first, so both adapters exist when the load result calls notify on them.
        getData()
    }

    private fun initView() {
        initTitleLayout("商品筛选项管理")
        initRv()
        mEnsureTv.setOnClickListener { doCommit() }
    }

    private fun getData() {
        showProgress()
        ItemApi.getItemFilterConfig().autoDispose2MainE(this).subscribe({
            dismissProgress()
            mShowList.clear()
            it.forEach{
                // Server order is kept within each list, and isShow alone picks which list an item
                // joins.
                if (it.isShow) mShowList.add(it) else mHideList.add(it)
            }
            mRv.adapter?.notifyDataSetChanged()
            mHideRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            JhtDialog.showError(this, it.message)
        })
    }

    private fun initRv() {
        // 上方显示区域
        mRv.adapter = object :
            DragRecyclerViewAdapter<GoodsFilterItemModel>(
                mRv,
                R.layout.item_goods_filter_sort_set,
                mShowList
            ) {
            override fun convert(holder: BaseViewHolder, t: GoodsFilterItemModel, position: Int) {
                val tv = holder.getView<TextView>(R.id.name_tv)
                // The alias is shown when present, otherwise the plain name.
                tv.text = t.alias ?: t.name
                val ivDel = holder.getView<View>(R.id.iv_del)
                ivDel.setOnClickListener {
                    t.isShow = false
                    // 将删除的放到下方不显示区域
                    mHideList.add(0, t)
                    mShowList.remove(t)
                    mRv.adapter?.notifyDataSetChanged()
                    mHideRv.adapter?.notifyDataSetChanged()
                }
            }
        }
        // 下方不显示区域
        mHideRv.adapter = object :
            BaseRecyclerViewAdapter<GoodsFilterItemModel>(R.layout.item_goods_filter_sort_hide, mHideList) {
            override fun convert(holder: BaseViewHolder, t: GoodsFilterItemModel, position: Int) {
                val tv = holder.getView<TextView>(R.id.name_tv)
                tv.text = t.alias ?: t.name
                val btnShow = holder.getView<TextView>(R.id.btn_show)
                btnShow.setOnClickListener {
                    t.isShow = true
                    mHideList.remove(t)
                    // A re-shown item goes to the end of the shown order.
                    mShowList.add(t)
                    mRv.adapter?.notifyDataSetChanged()
                    mHideRv.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun doCommit() {
        // With both lists empty nothing was loaded, so commit reloads instead of uploading.
        if (mShowList.isEmpty() && mHideList.isEmpty())
            getData()
        else {
            // Numbering starts at 1 and continues into the hidden list: with 3 shown and 2 hidden,
            // shown get 1 to 3 and hidden get 4 and 5.
            var num = 1
            val list = arrayListOf<GoodsFilterItemModel>()
            mShowList.forEach {
                it.sort = num
                list.add(it)
                num++
            }
            // 展示和不展示都需上传
            mHideList.forEach {
                it.sort = num
                list.add(it)
                num++
            }
            showProgress()
            ItemApi.setItemFilterConfig(list).autoDispose2MainE(this).subscribe({
                dismissProgress()
                showToast("设置成功")
                // RESULT_OK tells the calling screen that the filter configuration was saved.
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
        }
    }
}
