/*
 * Shows a searchable, letter-grouped list of LetterIndexShowModel items and returns the one the
 * user taps. The caller hands the list over through a sticky RxBus event, while the title and hint
 * travel as intent extras. onCreate consumes that event into mPutList, mShowList and mLetterList
 * before building the views. Search input filters mPutList into mShowList, which the adapter
 * renders. The side letter bar scrolls to the first matching item in mShowList, and a tap sends
 * the item back under "result" with RESULT_OK.
 */
package com.tortarel.jht.midappfeaturesmodule.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.style.view.LetterIndexView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.event.LetterIndexRequestEvent
import com.tortarel.jht.midappfeaturesmodule.model.model.LetterIndexShowModel
import io.reactivex.rxjava3.functions.Consumer
import java.util.Locale
import java.util.concurrent.TimeUnit

class LetterIndexActivity : BaseActivity() {

    companion object {
        const val RESULT = "result"
        const val REQUEST_CODE = 10038
        /**
         * Returns without doing anything when the caller is null, is neither a BaseActivity nor a
         * Fragment, or is a Fragment with no context.
         */
        fun startActivityForResult(
            any: Any?,
            title: String,
            arrayList:ArrayList<LetterIndexShowModel>,
            hintStr: String ="" ) {
            val context:Context = when {
                any==null ->{
                    return
                }
                any is BaseActivity ->{
                    any
                }
                any is Fragment ->{
                    any.context ?:return
                }
                else->{
                    return
                }
            }
            val intent = Intent(context, LetterIndexActivity::class.java)
            intent.putExtra("title",title)
            // Posted as sticky so the event is still delivered when the new activity registers for
            // it later in onCreate.
            RxBus.get().postSticky(LetterIndexRequestEvent(arrayList))
            intent.putExtra("hint",hintStr)
            if (any is BaseActivity) {
                any.startActivityForResult(intent, REQUEST_CODE)
            } else if (any is Fragment) {
                any.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
    private val mPutTitle by lazy {
        intent.getStringExtra("title")
    }
    private val mPutHint by lazy {
        intent.getStringExtra("hint")
    }

    /**
     * Full list as received; searches always filter from here, so no item is lost when the query
     * is cleared.
     */
    private val mPutList = arrayListOf<LetterIndexShowModel>()
    /**
     * Distinct letters in order of first appearance, e.g. items lettered a, a, b, a give [a, b].
     */
    private val mLetterList = arrayListOf<String>()
    private val mBackIv by lazy {
        findViewById<ImageView>(R.id.top_back_iv)
    }
    private val mTitleTv by lazy {
        findViewById<TextView>(R.id.title_tv)
    }
    private val mSearchEt by lazy {
        findViewById<CleanEditText>(R.id.search_et)
    }
    private val mSearchTv by lazy {
        findViewById<TextView>(R.id.search_tv)
    }
    private val mRv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val mLetterV by lazy {
        findViewById<LetterIndexView>(R.id.letter_v)
    }
    private val mLetterHintTV by lazy {
        findViewById<TextView>(R.id.letter_hint_v)
    }

    /**
     * The same instance is handed to the adapter, so it is changed in place and refreshed with
     * notifyDataSetChanged.
     */
    internal val mShowList = arrayListOf<LetterIndexShowModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.midm_a_letter_index)
        // initLetter copies mLetterList once when it runs, so the letter bar shows only letters
        // added before that call.
        RxBus.get().registerSticky(LetterIndexRequestEvent::class.java,
                this,Consumer {
                    mPutList.clear()
                    mPutList.addAll(it.list)
                    mShowList.clear()
                    mShowList.addAll(mPutList)
                    val letterList = mPutList.map {
                        it.letter
                    }.distinct()
                    mLetterList.clear()
                    mLetterList.addAll(letterList)
                    // Removing the sticky event stops it from being delivered again to a later
                    // registration.
                    RxBus.get().removeStickyEvent(LetterIndexRequestEvent::class.java)
                },
                Consumer<Throwable> { })
        mBackIv.setOnClickListener {
            finish()
        }
        mTitleTv.text = mPutTitle
        initEt()
        initRv()
        initLetter()
    }


    private fun initEt() {
        // Without a hint, falls back to a fixed prefix followed by the title.
        mSearchEt.hint = if (mPutHint.isNullOrEmpty()) {
            "搜索$mPutTitle"
        } else {
            mPutHint
        }
        // Emits only after 500 ms without typing; empty text restores the full list, otherwise
        // items whose des or py contains the text, ignoring case.
        mSearchEt.textChanges().debounce(500, TimeUnit.MILLISECONDS).map {
            if(it.isEmpty()){
                return@map mPutList
            }
            val keyCh = it.toString()
            mPutList.filter {
                it.des.contains(keyCh, ignoreCase = true)||it.py.contains(keyCh, ignoreCase = true)
            }
        }.autoDispose2MainE(this).subscribe({
            mShowList.clear()
            mShowList.addAll(it)
            mRv.adapter?.notifyDataSetChanged()
        }){
            initEt()
        }
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<LetterIndexShowModel>(R.layout.midm_item_letter_index, mShowList) {
            override fun convert(holder: BaseViewHolder, t: LetterIndexShowModel, position: Int) {
                val topV = holder.getView<View>(R.id.top_v)
                val letterTV = holder.getView<TextView>(R.id.letter_tv)
                // The letter header is shown only on the first item of each letter group
                if (position==0){
                    topV.setNewVisibility(View.GONE)
                    letterTV.setNewVisibility(View.VISIBLE)
                    letterTV.text = t.letter.uppercase(Locale.ROOT)
                }else{
                    // Compares with the previous shown item, e.g. letters [a, a, b] give header A,
                    // then a divider, then header B; this assumes items of one letter sit next to
                    // each other.
                    if (mShowList[position-1].letter == t.letter){
                        topV.setNewVisibility(View.VISIBLE)
                        letterTV.setNewVisibility(View.GONE)
                    }else{
                        topV.setNewVisibility(View.GONE)
                        letterTV.setNewVisibility(View.VISIBLE)
                        letterTV.text = t.letter.uppercase(Locale.ROOT)
                    }
                }

                val desTV = holder.getView<TextView>(R.id.des_tv)
                desTV.text = t.des
                // A new click subscription is made on each bind, tied to this activity's
                // lifecycle.
                desTV.preventMultipoint(this@LetterIndexActivity).subscribe{
                    val intent = Intent()
                    // The key matches RESULT, which callers read the picked model from.
                    intent.putExtra("result",t)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
            }
        }
    }

    private fun initLetter(){
        mLetterV.setLetters(mLetterList.toTypedArray())
        mLetterV.setOnTouchingLetterChangedListener(object : LetterIndexView.OnTouchingLetterChangedListener{
            override fun onHit(letter: String) {
                mLetterHintTV.setNewVisibility(View.VISIBLE)
                mLetterHintTV.text = letter
                // Linear search for the first shown item with the touched letter, ignoring case;
                // return leaves onHit after scrolling, and if the letter is filtered out nothing
                // scrolls but the hint still shows.
                var pos = 0
                mShowList.forEach {
                    if (letter.equals(it.letter,ignoreCase = true)){
                        scrollToPosition(pos)
                        return
                    }
                    pos++
                }
            }

            override fun onCancel() {
                mLetterHintTV.setNewVisibility(View.GONE)
            }
        })
    }

    /**
     * Assumes mRv uses a LinearLayoutManager; offset 0 puts the item at the top edge.
     */
    private fun scrollToPosition(index: Int) {
        (mRv.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(index,0)
    }
}
