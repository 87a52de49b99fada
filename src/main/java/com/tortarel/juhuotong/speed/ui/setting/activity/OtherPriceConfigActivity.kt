/*
 * Loads the list of other price entries from ItemApi, lets the user set a display alias and a
 * visibility switch for each, and sends the whole list back on save. netList fills mShowList in
 * place and the adapter renders it. The edit-text and switch listeners write changes straight into
 * the entries of that shared list, so netSave posts the current edits without a separate
 * collecting step. Opening the screen is gated on the advanced edition check in startActivity.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager

class OtherPriceConfigActivity : BaseActivity() {

    private val mRightTv by lazy { findViewById<TextView>(R.id.right_title_text_view) }
    private val mHintLl by lazy { findViewById<LinearLayout>(R.id.hint_ll) }
    private val mHintCloseIv by lazy { findViewById<ImageView>(R.id.hint_close_iv) }
    private val mHintTv by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mHintClickTv by lazy { findViewById<TextView>(R.id.hint_click_tv) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * Backing list shared by the adapter, the input listeners and netSave; it is only mutated in
     * place, never reassigned, because the adapter holds this same reference.
     */
    private val mShowList = arrayListOf<OtherPriceConfigModel>()

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            // Only available in the advanced edition
            if (!UserConfigManager.getVersionIsSupper()) {
                // Users without the advanced edition are sent to the version introduction page
                // instead, and this activity is not started.
                VersionDetailManager.gotoVersionIntroduction(context, "高阶版")
                return
            }
            val intent = Intent(context, OtherPriceConfigActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_other_price_config)
        initTitleLayout("其他价格显示名称设置")
        // The shared hint bar is reused as a static notice: the warning icon is shown and its
        // clickable text is hidden.
        mHintLl.setNewVisibility(View.VISIBLE)
        mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
        mHintTv.text =
            "设置后，到「商品管理」中的维护商品的「其他价格」，「其他价格」字段同步显示别名。"
        mHintClickTv.setNewVisibility(View.GONE)
        mRightTv.apply {
            text = "保存"
            // Tapping the right-hand title text triggers netSave.
            preventMultipoint(this@OtherPriceConfigActivity)
                .subscribe {
                    netSave()
                }
        }
        mRv.adapter = object :
            BaseRecyclerViewAdapter<OtherPriceConfigModel>(R.layout.appm_item_other_price_config, mShowList) {
            override fun convert(holder: BaseViewHolder, t: OtherPriceConfigModel, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.name
                holder.getView<EditText>(R.id.name_et).run {
                    // A null alias shows as an empty field; the watcher added next writes every
                    // later change back as a non-null string.
                    setText(t.alias ?: "")
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(et: Editable?) {
                            // bindingAdapterPosition is read when the event fires rather than
                            // using the bound position, so the write goes to the entry the holder
                            // shows at that moment.
                            mShowList[holder.bindingAdapterPosition].run {
                                alias = et?.toString() ?: ""
                            }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }
                    })
                }
                holder.getView<SlideSwitch>(R.id.name_sc).run {
                    // A null isShow is shown as off; the switch callbacks then set true or false
                    // explicitly on the entry.
                    setState(t.isShow ?: false)
                    setSlideListener(object : SlideSwitch.SlideListener {
                        override fun open() {
                            mShowList[holder.bindingAdapterPosition].run {
                                isShow = true
                            }
                        }

                        override fun close() {
                            mShowList[holder.bindingAdapterPosition].run {
                                isShow = false
                            }
                        }
                    })
                }
            }
        }
        netList()
    }

    private fun netSave() {
        // Nothing is sent while the list is empty, for example before netList has returned or when
        // the server returned no entries.
        if (mShowList.isEmpty()) {
            return
        }
        showProgress()
        ItemApi.saveOtherPriceConfig(mShowList)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // On success, a dialog states that the change applies after logging out; on
                // failure, the progress indicator is dismissed and the error message is shown in a
                // toast.
                DFIosStyleHint.showIKnow(supportFragmentManager, "保存成功，退出登录后生效")
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun netList() {
        showProgress()
        ItemApi.getOtherPriceConfig()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Replaces the contents rather than the list object, then refreshes the whole
                // adapter because every row may have changed.
                mShowList.clear()
                mShowList.addAll(it)
                mRv.adapter?.notifyDataSetChanged()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }
}
