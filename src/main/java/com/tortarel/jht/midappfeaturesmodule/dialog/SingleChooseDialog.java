/*
 * Shows a non-cancelable alert dialog with a title and a RecyclerView of radio buttons, where one
 * row is checked and its adapter position is kept in chooseIndex. The constructor inflates the
 * layout and wires all the buttons. setData supplies the strings and the initial index, show
 * displays the dialog, and callers read getChooseIndex, for instance from the sure listener. Sure,
 * cancel and close all dismiss the dialog. The sure and cancel setters replace the default
 * handlers so that the caller's code runs just before dismissal.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;

import java.util.ArrayList;

public class SingleChooseDialog {
    private Activity activity;
    private AlertDialog mEasyPopup;
    private RecyclerView mRecyclerView;
    private View closeBtn;
    private TextView titleText;
    View contentView;

    private Button sureBtn;
    private Button cancelBtn;

    /**
     * Read by convert to decide which row is checked, and moved by a row's radio listener when the
     * user checks a different row.
     */
    private int chooseIndex = 0;//选择位置
    /**
     * The previously checked position, kept only so that its row can be rebound and shown
     * unchecked after the selection moves.
     */
    private int lastChooseIndex = 0;
    private SingleChooseAdapter mAdapter;

    public SingleChooseDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init(){
        mEasyPopup = new AlertDialog.Builder(activity, R.style.AlertDialog2).create();
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_singlechoose,null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setView(contentView);
        // Back presses and outside touches do not close the dialog, so only the three buttons do.
        mEasyPopup.setCancelable(false);
        titleText = contentView.findViewById(R.id.tv_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });
        // This default handler only dismisses; setOnSureClickListener replaces it.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SingleChooseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

    }



    /**
     * The index is not checked against the list size, so an out-of-range value leaves no row
     * checked. chooseIndex is set before setNewData so that rows bound for the new data already
     * compare against the new index.
     */
    public void setData(ArrayList strList,int index ) {
        chooseIndex = index;
        mAdapter.setNewData(strList);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Replaces the dismiss-only handler. The listener runs before dismissal, so it can read
     * getChooseIndex while the dialog is still open, and it is invoked unconditionally.
     */
    public SingleChooseDialog setOnSureClickListener(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                mEasyPopup.dismiss();
            }
        });

        return this;
    }

    /**
     * Affects only the cancel button; the close button keeps dismissing without calling this
     * listener.
     */
    public SingleChooseDialog setOnCancelClickListener(final View.OnClickListener listener) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                mEasyPopup.dismiss();
            }
        });

        return this;
    }

    public void show() {
        mEasyPopup.show();
    }

    public int getChooseIndex(){
        return chooseIndex;
    }


    class SingleChooseAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public SingleChooseAdapter() {
            super(R.layout.raddiobtn_sigle_choose);

        }

        @Override
        protected void convert(final BaseViewHolder helper, String item) {
            RadioButton radioButton = (RadioButton) helper.getView(R.id.radiobtn);
            helper.setText(R.id.radiobtn,item);
            // The guard in the listener below skips changes made while the list scrolls or
            // computes layout, so check changes made during binding are not taken as user choices.
            radioButton.setChecked(helper.getAdapterPosition() == chooseIndex);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // A scroll state of 0 is RecyclerView.SCROLL_STATE_IDLE. Only a newly checked
                    // button counts. For example, if row 2 is checked and the user taps row 4,
                    // lastChooseIndex becomes 2 and chooseIndex becomes 4.
                    if (b && mRecyclerView.getScrollState() == 0 && !mRecyclerView.isComputingLayout()) {
                        lastChooseIndex = chooseIndex;
                        chooseIndex = helper.getAdapterPosition();
                        // Radio buttons in separate rows share no group, so the old row must be
                        // rebound to uncheck it; without this call, two rows would appear checked.
                        notifyItemChanged(lastChooseIndex);
                    }

                }
            });
        }
    }



}
