/*
 * Lets the user pick one or several brands from a server-fetched list, search it by text or
 * pinyin, and add or delete brands. Callers launch it through the companion helpers, which pass
 * the mode flags and the preselected names as extras and start it for a result under
 * REQUEST_CHOOSE_BRAND. onCreate binds the views, wires the listeners, then fetches brands. The
 * full fetched list stays in mBrandList, while the adapter shows either that list or a filtered
 * copy. Selected names live in the adapter's chooseBrandArray, and commit returns them as "brands"
 * with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.style.view.TextLengthFilter
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsBrandAdapter
import java.io.Serializable

/**
 * 选择品牌
 */
class ChooseBrandActivity : BaseActivity() {
    companion object {
        /**
         * Request code used by every launcher, so the caller's onActivityResult can match the
         * returned selection.
         */
        const val REQUEST_CHOOSE_BRAND = 994

        /**
         * @param params  可含 singleChoose（是否单选）与 showNoSetBrand（是否显示未设品牌）
         * @param chooseBrands 已选数据
         */
        @JvmStatic
        fun startActivity(activity: Activity, params: HashMap<String, Any>, chooseBrands: ArrayList<String>) {
            val intent = Intent(activity, ChooseBrandActivity::class.java)
            // A key missing from params leaves the extra unset, so the defaults below apply:
            // single choice on, no "未设品牌" entry.
            if (params.containsKey("singleChoose")) {
                intent.putExtra("singleChoose", params["singleChoose"] as Boolean)
            }
            if (params.containsKey("showNoSetBrand")) {
                intent.putExtra("showNoSetBrand", params["showNoSetBrand"] as Boolean)
            }
            intent.putStringArrayListExtra("chooseBrands", chooseBrands)
            activity.startActivityForResult(intent, REQUEST_CHOOSE_BRAND)
        }

        @JvmStatic
        fun startActivity(activity: Activity, singleChoose: Boolean, chooseBrands: ArrayList<String>) {
            val intent = Intent(activity, ChooseBrandActivity::class.java)
            intent.putExtra("singleChoose", singleChoose)
            intent.putStringArrayListExtra("chooseBrands", chooseBrands)
            activity.startActivityForResult(intent, REQUEST_CHOOSE_BRAND)
        }

        @JvmStatic
        fun startActivity(fragment: Fragment, singleChoose: Boolean, chooseBrands: ArrayList<String>) {
            // The fragment starts the activity itself, so the result reaches the fragment's
            // onActivityResult and not its host's.
            val intent = Intent(fragment.activity, ChooseBrandActivity::class.java)
            intent.putExtra("singleChoose", singleChoose)
            intent.putStringArrayListExtra("chooseBrands", chooseBrands)
            fragment.startActivityForResult(intent, REQUEST_CHOOSE_BRAND)
        }
    }

    private val mRightText by lazy { findViewById<TextView>(R.id.right_text_view2) }
    private val mAddImg by lazy { findViewById<ImageView>(R.id.btn_add) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mAdapter by lazy { GoodsBrandAdapter() }
    private val mBottomLayout by lazy { findViewById<View>(R.id.layout_bottom) }
    /**
     * Defaults to true when the launcher did not pass the extra.
     */
    private val singleChoose by lazy { intent.getBooleanExtra("singleChoose", true) }
    private val showNoSetBrand by lazy { intent.getBooleanExtra("showNoSetBrand", false) }
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }

    private var mAddView: View? = null
    /**
     * Unfiltered names from the last fetch; doSearch always filters from this list, never from the
     * adapter's current rows.
     */
    private val mBrandList = ArrayList<String>()

    //<editor-fold desc="override fun">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_brand)
        initView()
        initListener()
        getBrands()
    }
    //</editor-fold>

    //<editor-fold desc="private fun">
    private fun initView() {
        initTitleLayout("商品品牌")
        mAdapter.bindToRecyclerView(mRecyclerView)
        mRightText.text = "编辑    "
        mAddImg.visibility = View.VISIBLE
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add)
        // The empty view's own add button is hidden, so new brands come from mAddImg or from the
        // prompt in getBrands.
        mAddView = mAdapter.emptyView.findViewById(R.id.btn_add)
        mAddView?.visibility = View.GONE
        mAddView?.setOnClickListener {
            showAddBrandDialog()
        }

        // 获取已选品牌
        val chooseBrands = intent.getStringArrayListExtra("chooseBrands")
        if (chooseBrands != null) {
            // The adapter now holds the caller's list as its selection, so preselected brands show
            // as checked and later taps change that same list.
            mAdapter.chooseBrandArray = chooseBrands
        }
    }

    private fun initListener() {
        mRightText.setOnClickListener {
            // Switching edit mode redraws every row; the bottom bar is hidden and the add icon
            // made invisible while editing.
            mAdapter.setEditStatus(!mAdapter.isEditStatus)
            mRightText.text = if (mAdapter.isEditStatus) "完成    " else "编辑    "
            mAdapter.notifyDataSetChanged()
            mBottomLayout.visibility = if (mAdapter.isEditStatus) View.GONE else View.VISIBLE
            mAddImg.visibility = if (mAdapter.isEditStatus) View.INVISIBLE else View.VISIBLE
        }
        mAddImg.setOnClickListener {
            // Opens the add dialog only when the icon is visible, that is, outside edit mode.
            if (mAddImg.visibility == View.VISIBLE) {
                showAddBrandDialog()
            }
        }
        // Each change to the search text reruns doSearch against the full list.
        mSearchEdit.addTextChangedListener(object : FloatTextWatcher(100, 100) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                doSearch()
            }
        })
        mAdapter.setOnItemClickListener { _, _, position ->
            val brand = mAdapter.data[position]
            // Tapping toggles the brand. In single mode a new pick clears the old one first: with
            // [A] chosen, tapping B gives [B], and tapping B again gives [].
            if (mAdapter.chooseBrandArray.contains(brand)) {
                mAdapter.chooseBrandArray.remove(brand)
            } else {
                if (singleChoose) mAdapter.chooseBrandArray.clear()
                mAdapter.chooseBrandArray.add(brand)
            }
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val data = mAdapter.data
            // Acts only when the tapped position lies within the adapter's current rows, then asks
            // for confirmation before deleting.
            if (position in 0 until data.size) {
                // 删除品牌
                JhtDialog.showConfirm(this, "确认删除品牌【${data[position]}】？") {
                    // The position indexes the rows currently shown, which may be a filtered list.
                    val brandName = data[position]
                    this.handleBrand(position, brandName, false)
                }
            }
        }

        findViewById<View>(R.id.btn_reset).setOnClickListener {
            mAdapter.chooseBrandArray.clear()
            mAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.btn_commit).setOnClickListener {
            val data = mAdapter.data
            // In multi-choice mode an empty selection may be committed; single mode requires one
            // brand.
            if (data.isEmpty()) {
                showToast("请先添加品牌，再进行选择")
            } else if (mAdapter.chooseBrandArray.isEmpty() && singleChoose) {
                showToast("请选择品牌")
            } else {
                val intent = Intent()
                // Passed as a Serializable, so the caller reads it back with
                // getSerializableExtra("brands").
                intent.putExtra("brands", mAdapter.chooseBrandArray as Serializable)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun doSearch() {
        val search = mSearchEdit.text.toString()
        if (search.isEmpty()) {
            // An empty query restores the full list.
            mAdapter.setNewData(mBrandList)
        } else {
            val searchList = ArrayList<String>()
            mBrandList.forEach {
                // A brand matches when its name, its pinyin initials or its full pinyin contains
                // the query, using case-sensitive contains.
                if (it.contains(search) ||
                    PinYinCodeUtil.getPinYinHeadChar(it).contains(search) ||
                    PinYinCodeUtil.getPinYin(it).contains(search)
                ) {
                    searchList.add(it)
                }
            }
            mAdapter.setNewData(searchList)
        }
    }

    private fun getBrands() {
        showProgress()
        ItemApi
            .getItemSkuBrands()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // In single mode, an empty server list opens the add dialog at once.
                if (singleChoose && it.isEmpty()) {
                    showToast("请先添加商品品牌")
                    showAddBrandDialog()
                }
                if (showNoSetBrand) {
                    // Inserted before copying, so the placeholder is part of mBrandList and can be
                    // found by search.
                    it.add(0, "未设品牌")
                }
                // The search box is cleared so the new full list is not shown under an old query.
                mSearchEdit.setText("")
                mBrandList.clear()
                mBrandList.addAll(it)
                // The adapter gets the fetched list itself, while mBrandList keeps its own copy.
                mAdapter.setNewData(it)
            }) {
                dismissProgress()
                // On failure the progress is dismissed and the error shown; the list stays as it
                // was.
                JhtDialog.showError(this, it.message)
            }
    }

    private fun showAddBrandDialog() {
        JhtDialog(this)
            .setType(JhtDialog.TYPE.INPUT_TEXT)
            .setOnSureClickListener {
                val childEditText = it.tag as EditText
                val text = childEditText.text.toString()
                hideInputSoft(childEditText)
                if (!StringUtil.isEmpty(text)) {
                    // Characters up to and including space are trimmed from both ends, so "  Nike
                    // " becomes "Nike". Position -1 marks an add.
                    handleBrand(-1, text.trim { it <= ' ' }, true)
                }
            }
            .setTitle("添加品牌")
            .setHint("请输入品牌名称")
            .apply {
                // Input is capped at 30 characters by the filter, which shows its message when the
                // cap is hit.
                inputEdit.filters = arrayOf<InputFilter>(TextLengthFilter(this@ChooseBrandActivity, 30, "最多只能输入30个文字"))
                showIme(JhtDialog.INPUT_TYPE.TEXT)
            }
    }

    private fun hasSameBrand(brand: String): Boolean {
        val data = mAdapter.data
        if (data.size > 0) {
            data.forEach {
                // Compared ignoring case against the rows now shown, so "nike" counts as a
                // duplicate of "Nike"; the toast is shown before returning.
                if (it.equals(brand, ignoreCase = true)) {
                    showToast("品牌已存在")
                    return true
                }
            }
        }
        return false
    }

    private fun handleBrand(position: Int, brand: String, isAddBrand: Boolean) {
        // Duplicates are rejected before any request is sent.
        if (isAddBrand && hasSameBrand(brand)) return
        showProgress()
        ItemApi.handleBrand(brand, isAddBrand, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, t: String, id: Int) {
                dismissProgress()
                // Delete branch: the brand is removed from the full list, from the adapter row at
                // position, and from the selection, so the next commit does not return it.
                if (position > -1 && !isAddBrand) {
                    showToast("删除成功")
                    mBrandList.remove(brand)
                    mAdapter.remove(position)
                    if (mAdapter.chooseBrandArray.contains(brand)) {
                        mAdapter.chooseBrandArray.remove(brand)
                    }
                } else {
                    // Add branch: the row is appended locally, then getBrands refetches and
                    // replaces the whole list from the server.
                    mAdapter.addData(brand)
                    showToast("添加成功")
                    getBrands()
                }
            }

            override fun onError(code: Int, errorMessage: String, id: Int, request: OkHttpRequest) {
                super.onError(code, errorMessage, id, request)
                dismissProgress()
                // On error nothing local changes; only the message is shown.
                JhtDialog.showError(this@ChooseBrandActivity, errorMessage)
            }
        })
    }
    //</editor-fold>
}
