/*
 * Builds a fixed-width, dimmed popup menu with up to eight text rows from a list of labels, and
 * reports which label the user tapped or long-pressed. The constructor stores the activity and
 * labels, then init() creates the EasyPopup, inflates the row layout, fills rows in list order and
 * wires shared click handlers. Both handlers pass the row's current text to the single
 * OnItemClickListener and then dismiss the popup. Callers therefore identify the chosen action by
 * its label string, not by its position.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.juhuotong.speed.R;

import java.util.List;

public class OrderHandlePopu {

    Activity activity;
    /**
     * Action labels in display order. The list must hold at least one entry, because init() reads
     * index 0 unconditionally; entries past the eighth get no row.
     */
    List<String> handleArray;
    protected EasyPopup mEasyPopup;
    private RelativeLayout mFirstLayout;
    private RelativeLayout mSecondLayout;
    private RelativeLayout mThirdLayout;
    private RelativeLayout mFourthLayout;
    private RelativeLayout mFifthLayout;
    private RelativeLayout mSixthLayout;
    private RelativeLayout mSevenLayout;
    private RelativeLayout mEightLayout;

    private TextView mFirstText;
    private TextView mSecondText;
    private TextView mThirdText;
    private TextView mFourthText;
    private TextView mFifthText;
    private TextView mSixthText;
    private TextView mSevenText;
    private TextView mEightText;

    /**
     * Receives click and long-click labels. It may stay null, in which case taps only close the
     * popup.
     */
    OnItemClickListener onItemClickListener;
    /**
     * Everything is built here, so the label list must be final before construction. Changing the
     * list afterwards does not update the rows.
     */
    public OrderHandlePopu(Activity activity, List<String> handleArray){
        this.activity = activity;
        this.handleArray = handleArray;
        init();
    }

    private void init() {

        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(activity,120));

        // The height scales with the number of labels at 45dp per row; for example, three labels
        // give dp2px(activity, 135). This matches the 45dp lock overlay that addLock adds.
        mEasyPopup.setHeight(ViewUtil.dp2px(activity, 45*handleArray.size()));
        // Sets the dim target to a new LinearLayout that is not attached anywhere. Callers can
        // swap in a real container with setDimView.
        mEasyPopup.setDimView(new LinearLayout(activity));
        // apply() must run before the findViewById calls below, because the row views only exist
        // once the content layout is inflated into the popup.
        mEasyPopup.setContentView(activity, R.layout.popu_order_handle)
                .apply();

        mFirstLayout = mEasyPopup.findViewById(R.id.layout_first);
        mSecondLayout = mEasyPopup.findViewById(R.id.layout_sencond);
        mThirdLayout = mEasyPopup.findViewById(R.id.layout_third);
        mFourthLayout = mEasyPopup.findViewById(R.id.layout_fourth);
        mFifthLayout = mEasyPopup.findViewById(R.id.layout_fifth);
        mSixthLayout = mEasyPopup.findViewById(R.id.layout_sixth);
        mSevenLayout = mEasyPopup.findViewById(R.id.layout_seven);
        mEightLayout = mEasyPopup.findViewById(R.id.layout_eight);
        mFirstText = (TextView) mEasyPopup.findViewById(R.id.tv_first);
        mSecondText = (TextView)mEasyPopup.findViewById(R.id.tv_second);
        mThirdText = (TextView)mEasyPopup.findViewById(R.id.tv_third);
        mFourthText = (TextView)mEasyPopup.findViewById(R.id.tv_fourth);
        mFifthText = (TextView)mEasyPopup.findViewById(R.id.tv_fifth);
        mSixthText = (TextView)mEasyPopup.findViewById(R.id.tv_sixth);
        mSevenText = (TextView)mEasyPopup.findViewById(R.id.tv_seven);
        mEightText = (TextView)mEasyPopup.findViewById(R.id.tv_eight);
        // The first row is filled without a size check or a visibility change, unlike the rows
        // after it.
        mFirstText.setText(handleArray.get(0));
        addLock(mFirstLayout,handleArray.get(0));
        // Only labels that begin with 打印 get a long-press handler; other rows respond to plain
        // taps only.
        if(handleArray.get(0).startsWith("打印")){
            mFirstText.setOnLongClickListener(longClickListener);
        }
        mFirstText.setOnClickListener(listener);
        // Each further row is made visible and wired only when the list reaches its position. With
        // four labels, for example, rows five to eight keep whatever visibility the layout
        // declares.
        if(handleArray.size()>=2){
            mSecondLayout.setVisibility(View.VISIBLE);
            mSecondText.setText(handleArray.get(1));
            mSecondText.setOnClickListener(listener);
            if(handleArray.get(1).startsWith("打印")){
                mSecondText.setOnLongClickListener(longClickListener);
            }
            addLock(mSecondLayout,handleArray.get(1));
        }
        if(handleArray.size()>=3){
            mThirdLayout.setVisibility(View.VISIBLE);
            mThirdText.setText(handleArray.get(2));
            mThirdText.setOnClickListener(listener);
            if(handleArray.get(2).startsWith("打印")){
                mThirdText.setOnLongClickListener(longClickListener);
            }
            addLock(mThirdLayout,handleArray.get(2));
        }
        if(handleArray.size()>=4){
            mFourthLayout.setVisibility(View.VISIBLE);
            mFourthText.setText(handleArray.get(3));
            mFourthText.setOnClickListener(listener);
            if(handleArray.get(3).startsWith("打印")){
                mFourthText.setOnLongClickListener(longClickListener);
            }
            addLock(mFourthLayout,handleArray.get(3));
        }
        if(handleArray.size()>=5){
            mFifthLayout.setVisibility(View.VISIBLE);
            mFifthText.setText(handleArray.get(4));
            mFifthText.setOnClickListener(listener);
            if(handleArray.get(4).startsWith("打印")){
                mFifthText.setOnLongClickListener(longClickListener);
            }
            addLock(mFifthLayout,handleArray.get(4));
        }
        if(handleArray.size()>=6){
            mSixthLayout.setVisibility(View.VISIBLE);
            mSixthText.setText(handleArray.get(5));
            mSixthText.setOnClickListener(listener);
            if(handleArray.get(5).startsWith("打印")){
                mSixthText.setOnLongClickListener(longClickListener);
            }
            addLock(mSixthLayout,handleArray.get(5));
        }
        if(handleArray.size()>=7){
            mSevenLayout.setVisibility(View.VISIBLE);
            mSevenText.setText(handleArray.get(6));
            mSevenText.setOnClickListener(listener);
            if(handleArray.get(6).startsWith("打印")){
                mSevenText.setOnLongClickListener(longClickListener);
            }
            addLock(mSevenLayout,handleArray.get(6));
        }
        if(handleArray.size()>=8){
            mEightLayout.setVisibility(View.VISIBLE);
            mEightText.setText(handleArray.get(7));
            mEightText.setOnClickListener(listener);
            if(handleArray.get(7).startsWith("打印")){
                mEightText.setOnLongClickListener(longClickListener);
            }
            addLock(mEightLayout,handleArray.get(7));
        }
    }

    /**
     * Covers a row with the layout_lock view when its label is exactly 配货 or 配发货 and
     * UserConfigManager.getVersionIsFree() returns true. Any other label, or a false result,
     * leaves the row unchanged.
     */
    private void addLock(RelativeLayout layout, String text) {
        if(text.equals("配货")||text.equals("配发货")){
            if(UserConfigManager.getVersionIsFree()){
                View timer = LayoutInflater.from(activity).inflate(R.layout.layout_lock, null);
                // The overlay gets full width and the same 45dp height used per row in the popup
                // height, so it spans the whole row.
                timer.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 45.0f)));
                layout.addView(timer);
            }
        }

    }

    /**
     * Redirects dimming to the given container. It takes effect over the default, since init() has
     * already set a dim view by the time this can be called.
     */
    public void setDimView(ViewGroup dimView) {
        mEasyPopup.setDimView(dimView);
    }

    /**
     * Shared by all rows. The clicked view is cast to TextView, so this listener must only be set
     * on the row TextViews.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView)view;
            if(onItemClickListener!=null)
                onItemClickListener.onItemClick(textView.getText().toString());
            // Dismissal happens even when no listener is set.
            mEasyPopup.dismiss();
        }
    };
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            TextView textView = (TextView)view;
            if(onItemClickListener!=null)
                onItemClickListener.onItemLongClick(textView.getText().toString());
            mEasyPopup.dismiss();
            // Returning false leaves the long press unconsumed, so Android may also deliver a
            // normal click for the same touch when the finger lifts.
            return false;
        }
    };

    /**
     * Exposes the underlying popup so callers can show it at an anchor or change its settings.
     */
    public EasyPopup getmEasyPopup(){
         return mEasyPopup;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    /**
     * onItemClick gets the label of any tapped row; onItemLongClick fires only for rows whose
     * label starts with 打印.
     */
    public interface OnItemClickListener{
        void  onItemClick(String text);
        void onItemLongClick(String text);
    }
}
