/*
 * Shows search suggestions as text and colors every non-overlapping match of the current keyword.
 * setKeyWord only stores the keyword and triggers no refresh, so rows show a new keyword at their
 * next bind.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

/**
 * Search hits, with every occurrence of the keyword drawn in blue.
 */
public class KeySearchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private String mKeyWord = "";

    public KeySearchAdapter() {
        super(R.layout.item_key_search);
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        SpannableString text = new SpannableString(item);
        // The search for an empty keyword would match at index 0 and never move forward, so no
        // spans are set in that case.
        if (!StringUtil.isEmpty(mKeyWord)) {
            int start = item.indexOf(mKeyWord);
            while (start > -1) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#036dff")), start, start + mKeyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of the last match, so matches never overlap.
                // For example, keyword aa in aaaa colors 0–2 and 2–4.
                start = item.indexOf(mKeyWord, start + mKeyWord.length());
            }
        }
        ((TextView) helper.getView(R.id.tv_item)).setText(text);
    }
}
