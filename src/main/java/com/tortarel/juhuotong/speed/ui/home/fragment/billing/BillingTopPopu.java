/*
 * Builds and shows a drop-down menu popup for the billing page. initItems inflates one row per
 * label into the content layout, and setFocusView moves the menu box under an anchor view. Tapping
 * a row marks it selected, reports its label and this popup's tag through the OnCommitListener,
 * and dismisses the popup. The selected row is kept in mSelectedView, which initItems,
 * setCheckItem and the click listener share, and each selection change clears the previous row.
 * initItems needs mContentLayout, which initView looks up, and setFocusView needs the menu box
 * already measured.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开单页顶部的下拉菜单弹窗
 */
public class BillingTopPopu extends BasePopu {
    private LinearLayout mContentLayout;//内容区域
    private ImageView mFocusImg;

    private View mSelectedView;//已经选中的view
    /**
     * Opaque string returned as the second argument of onCommit, so one listener can tell popups
     * apart.
     */
    private String tag;
    /**
     * Replaced by a fresh list on every initItems call; setCheckItem searches it in display order.
     */
    private ArrayList<View> boxes = new ArrayList<View>();//所有条目
    /**
     * A repeated label keeps only its last TextView.
     */
    private final HashMap<String, TextView> textMap = new HashMap<>();//按条目文字索引的文本控件
    OnCommitListener onItemClickListener;

    public BillingTopPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_billing_top_popu;
    }

    @Override
    protected void initView() {
        // A dim value of 0 keeps the screen behind the popup from being darkened.
        getmEasyPopup().setDimValue(0);
        mFocusImg = findViewById(R.id.view_focus);
        mContentLayout = mEasyPopup.findViewById(R.id.layout_content);
        // A touch that reaches the content view itself dismisses the popup; returning false leaves
        // the event unconsumed, so the view's normal touch handling still runs.
        mEasyPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEasyPopup.dismiss();
                return false;
            }
        });
    }

    public void setFocusView(View focusView,int marginPos) {
        focusView.setDrawingCacheEnabled(true);
        focusView.buildDrawingCache();
        final int[] location = new int[2];
        focusView.getLocationOnScreen(location);
        int screenWidth = ScreenUtil.getInstance(activity).getScreenWidth();
        // The parent of mContentLayout is the box that gets moved; its measured width stays 0
        // until it has been measured, and the centering below depends on it.
        View contentView = (View) mContentLayout.getParent();
        int popuWidth = contentView.getMeasuredWidth();
        // Centers the box on the anchor horizontally: left = anchor x - (box width - anchor width)
        // / 2.
        int widthOffet = (popuWidth - focusView.getWidth()) / 2;
        LinearLayout.LayoutParams contentParmas = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        int leftMargin = location[0] - widthOffet;
        int marginOffet = ViewUtil.dp2px(activity, 7);
        // A left edge that would fall below the 7 dp margin is raised to the margin.
        leftMargin = leftMargin < marginOffet ? marginOffet : leftMargin;
        // Pulls the box back if it would pass the right screen edge: with screen 1080, box 400, an
        // anchor 100 wide at x 900 and a 21 px margin, left is 900 - 150 = 750; 400 + 750 > 1080,
        // so left becomes 1080 - 400 - 21 = 659.
        contentParmas.leftMargin = popuWidth + leftMargin > screenWidth ? screenWidth - popuWidth - marginOffet : leftMargin;
        // The top edge sits marginPos pixels below the anchor's top on screen, and the bottom
        // margin keeps a 7 dp gap under the box.
        contentParmas.topMargin = location[1] + marginPos;
        contentParmas.bottomMargin = marginOffet;
        contentView.setLayoutParams(contentParmas);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void initItems(String... items) {
        // Rebuilds everything, so earlier rows, the list and the lookup map are dropped; null
        // items leaves the menu empty.
        boxes = new ArrayList<View>();
        mContentLayout.removeAllViews();
        textMap.clear();

        if (items != null) {
            int i = 0;
            for (String item : items) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_popu_menu_billing, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 48.5f)));
                TextView tvName = view.findViewById(R.id.tv_item);
                TextView tvRoom = view.findViewById(R.id.tv_room);
                View iv_lock = view.findViewById(R.id.iv_lock);
                // The lock shows only when getVersionIsSupper is false and either the label is one
                // of five fixed labels, or getVersionIsFree is true and the label is one of two
                // other labels.
                iv_lock.setVisibility(!UserConfigManager.getVersionIsSupper()
                        && (("订货单".equals(item) || "调拨单".equals(item) || "货运交接".equals(item) || "盘点单".equals(item) ||"采购单".equals(item)) || ((UserConfigManager.getVersionIsFree()) && ("采购进货".equals(item) || "无采购进货".equals(item)) )) ? View.VISIBLE : View.GONE);
                tvRoom.setText(item);

                // The first row gets top rounded corners, the last row bottom rounded corners, and
                // the others plain white; a single row takes the first branch.
                if (i == 0) {
                    tvName.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_4dp);
                } else if (i == items.length - 1) {
                    tvName.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_4dp);
                } else {
                    tvName.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                tvName.setText(item);
                // This one label gets a second line in its tv_item text, styled grey at size 13;
                // tv_room and the tag keep the bare label.
                if (item.equals("打印条码")){
                    tvName.setText( item + "\n(长按设置)");
                    StringUtil.setSignedTxtSpan(tvName,13, Color.parseColor("#7C8598"),0,"(长按设置)");
                }

                // Rows whose label equals the first label start selected.
                if (item != null && item.equals(items[0])) {
                    view.setSelected(true);
                    mSelectedView = view;
                }

                mContentLayout.addView(view);
                boxes.add(view);
                // The tag holds the bare label that the click listener reports.
                tvName.setTag(item);
                tvName.setOnClickListener(onClickListener);
                textMap.put(item, tvName);
                View viewLine = view.findViewById(R.id.line);
                // i is incremented here, after the index checks above, and the divider is hidden
                // only under the last row.
                viewLine.setVisibility(++i == items.length ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 选中文字匹配的条目，传 null 时取消当前选中
     *
     * @param text
     */
    public void setCheckItem(String text) {
        // With null and no selected row, the loop below still runs, but String.equals(null) is
        // false, so nothing changes.
        if (text == null && mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView = null;
            return;
        }
        // Matches on each row's tv_item text; unmatched text leaves the current selection as it
        // is.
        for (View view : boxes) {
            TextView textView = view.findViewById(R.id.tv_item);
            if (textView.getText().toString().equals(text)) {
                // Clears the previous selection, if any.
                if (mSelectedView != null) {
                    mSelectedView.setSelected(false);
                }
                view.setSelected(true);
                mSelectedView = view;
                break;
            }
        }
    }

    public TextView getItemText(String str) {
        // Returns null for a label that no row was built with.
        if (textMap.containsKey(str)) {
            return textMap.get(str);
        }
        return null;
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = (String) view.getTag();

            if (mSelectedView != null) {
                // Tapping the already selected row does nothing unless its label is the one
                // special label checked here, which re-fires the listener.
                if (mSelectedView == view && !text.equals("自定义")) {
                    return;
                } else {
                    mSelectedView.setSelected(false);
                }
            }
            mSelectedView = view;
            mSelectedView.setSelected(true);
            // Sends the label and this popup's tag; the popup closes whether or not a listener is
            // set.
            if (onItemClickListener != null) {
                onItemClickListener.onCommit(text, BillingTopPopu.this.tag);
            }
            getmEasyPopup().dismiss();
        }
    };

    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
