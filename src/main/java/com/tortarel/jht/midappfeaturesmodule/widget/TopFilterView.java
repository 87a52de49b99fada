/*
 * Builds a row of filter tabs from TopFilterModel entries. Tapping a tab opens a single-choice,
 * multi-choice or date drop-down under the row, runs the model's custom callback, or, for a locked
 * tab, opens a version page through reflection. The tapped tab is kept in clickView; popup
 * listeners read it when they fire, write the choice back into that tab's model and text, and
 * recompute its selected state on dismiss. Results go to the one OnCommitListener set through
 * setOnItemClickListener. Dim views registered beforehand are handed to a popup when it is built.
 */
package com.tortarel.jht.midappfeaturesmodule.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 列表页面顶部筛选控件
 */
public class TopFilterView extends LinearLayout {

    /**
     * Content TextViews of the tabs added by setData, in insertion order. Each one's tag is its
     * model's flag, which getTextView and getItemView match on. This is null until the first
     * setData call.
     */
    private ArrayList<TextView> mTitleTextArray;
    private DropMenuPopu mSingleChoosePopu;   //单选
    private MulCheckPopu mMulChoosePopu;     //多选
    private DropMenuPopu mDateChoosePopu;    //日期
    /**
     * Model the current mDateChoosePopu was built for. showDateChoosePopu compares it by reference
     * to decide whether to rebuild the menu.
     */
    private TopFilterModel mDateChooseModel;  //日期弹窗对应的数据
    /**
     * Created on the first custom-range request and reused afterwards, so its callback and dismiss
     * listener are set only once.
     */
    private DatePickerWindow datePickerWindow;
    /**
     * Views passed to each popup as its dim background. setDimView replaces the whole list, while
     * addDimView appends and skips duplicates.
     */
    private final List<ViewGroup> mDimViewList = new ArrayList<>();   //背景遮罩
    private OnCommitListener onItemClickListener;
    /**
     * Last range accepted by the picker. It is fed back through initDate when the picker reopens
     * and stays null until a range is accepted.
     */
    private String mStartDate;   //选中的开始时间
    private String mEndDate;     //选中的结束时间

    /**
     * Root view of the last tapped tab; its tag is the TopFilterModel. Popup callbacks read it
     * when they run rather than capturing the model.
     */
    private View clickView;


    public TopFilterView(Context context) {
        this(context,null);
    }

    public TopFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends one tab per model and never removes existing children, so a second call adds further
     * tabs. Each tab is 50dp high with weight 1, so the tabs share the row width equally.
     */
    public void setData(ArrayList<TopFilterModel> topFilterModels) {
        if(mTitleTextArray == null) {
            mTitleTextArray = new ArrayList<>();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TopFilterModel filterModel : topFilterModels) {
            // Inflating with a null parent drops the layout's own root params, which is why
            // explicit LayoutParams are set below.
            View view = inflater.inflate(R.layout.midm_item_top_filter, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dip2px(getContext(), 50));
            lp.weight = 1;

            view.setLayoutParams(lp);
            TextView contentTv = view.findViewById(R.id.tv_content);
            contentTv.setText(filterModel.titleText);
            // getTextView and getItemView cast this tag to String, so flag values are expected to
            // be strings.
            contentTv.setTag(filterModel.flag);
            mTitleTextArray.add(contentTv);
            View ivArrow = view.findViewById(R.id.iv);
            View lockIv = view.findViewById(R.id.lock_iv);
            // A locked tab shows the lock icon in place of the arrow; onClick sends a tap on it to
            // gotoVersionPay instead of opening a popup.
            if (filterModel.localIsLock) {
                ViewEKt.setNewVisibility(lockIv, View.VISIBLE);
                ViewEKt.setNewVisibility(ivArrow, View.GONE);
            } else {
                ViewEKt.setNewVisibility(lockIv, View.GONE);
                ViewEKt.setNewVisibility(ivArrow, View.VISIBLE);
            }
            addView(view);

            // The root's tag is the model itself; onClick, bindItemDataAndShow,
            // setClickViewContent and setClickViewFocus all read it back from here.
            view.setTag(filterModel);
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Linear search that returns the first tab whose flag equals the argument. It returns null if
     * setData was never called or nothing matches.
     */
    public TextView getTextView(String flag){
        if(mTitleTextArray == null) {
            return null;
        }

        for (TextView textView : mTitleTextArray) {
            String measureType = (String) textView.getTag();
            if(measureType != null && measureType.equals(flag)) {
                return textView;
            }
        }

        return null;
    }

    /**
     * Same search, but returns the matching TextView's direct parent.
     */
    public View getItemView(String flag){
        if(mTitleTextArray == null) {
            return null;
        }
        for (TextView textView : mTitleTextArray) {
            String measureType = (String) textView.getTag();
            if(measureType != null && measureType.equals(flag)) {
                return (View) textView.getParent();
            }
        }
        return null;
    }

    /**
     * 添加背景遮罩
     */
    public void setDimView(ViewGroup dimView) {
        mDimViewList.clear();
        mDimViewList.add(dimView);
    }

    public void addDimView(ViewGroup dimView) {
        // contains uses equals, so registering the same view again has no effect.
        if (mDimViewList.contains(dimView)) {
            return;
        }
        this.mDimViewList.add(dimView);
    }

    /**
     * Records the tapped tab before branching, because every popup path reads its model through
     * clickView.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clickView = v;
            TopFilterModel model = (TopFilterModel) v.getTag();
            if(model.localIsLock){
                gotoVersionPay(model);
                return;
            }
            switch (model.filterEnum) {
                case CHOOSE_DATE:
                    // Date tabs without items get the four default labels stored into the model
                    // itself, so this happens only on the first tap.
                    if (model.itemArray == null) {
                        model.itemArray = getDefaultDataArray();
                    }
                    showDateChoosePopu(model);

                    break;
                case SINGE_CHOOSE:  //单选
                    showSingleChoosePopu(model);
                    break;
                case MUL_CHOOSE:  //多选
                    // With nothing to choose, no popup opens; the listener receives the model
                    // itself along with a message string instead of a selection.
                    if (model.itemArray == null || model.itemArray.isEmpty()) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onCommit(model, "无可选数据");
                        }
                        return;
                    }
                    showMulChoosePopu();
                    break;
                case CUSTOM:
                    if (model.onCustomClickListener!=null){   //自定义Item
                        model.onCustomClickListener.onCustomClick(model.flag);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Default date menu labels. The last one is the text the date menu's item listener checks to
     * open the range picker rather than commit.
     */
    ArrayList<String> getDefaultDataArray() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("今日");
        strings.add("本周");
        strings.add("本月");
        strings.add("自定义");
        return strings;
    }

    /**
     * Resolves the class by name at runtime and calls a static method on it. An empty
     * localLockDetail opens the introduction page; otherwise the detail string is passed along. On
     * failure, the first branch records an analytics event and the second only logs.
     */
    private void gotoVersionPay(TopFilterModel model) {
        //应该把这个方法，发布给APP，小模块没有VersionDetailManager类
        if (TextUtils.isEmpty(model.localLockDetail)) {
            try {
                Class<?> cls = Class.forName("com.tortarel.juhuotong.speed.ui" + ".VersionDetailManager");
                Method m = cls.getMethod("gotoVersionIntroduction", Context.class);
                m.invoke(null, ActivityUtils.getCurrentActivity());
            } catch (Exception e) {
                UMengEvent.addErrorEvent(BaseApplication.getAppContext(), "TopFilterView 反射获取 VersionDetailManager 失败");
            }
        } else {
            try {
                Class<?> cls = Class.forName("com.tortarel.juhuotong.speed.ui" + ".VersionDetailManager");
                Method m = cls.getMethod("gotoVersionDetailActivity", Context.class, String.class);
                m.invoke(null, ActivityUtils.getCurrentActivity(), model.localLockDetail);
            } catch (Exception e) {
                Timber.tag("123===").e(e);
            }
        }
    }


    /**
     * 若当前点击项对应该数据，则重新触发点击以显示弹窗
     */
    public void bindItemDataAndShow(TopFilterModel filterModel) {
        // Compares with equals against the last tapped tab's model. On a match, it re-runs
        // onClick, so the popup reopens with the model's current items, for example after the
        // caller has refilled itemArray.
        if (clickView != null) {
            if (clickView.getTag().equals(filterModel)) {
                clickView.callOnClick();
            }
        }
    }

    /**
     * 修改已选内容
     */
    private void setClickViewContent(String textString) {
        // Writes both the model's checkItem and the tab text, so the next popup open and
        // setClickViewFocus see the new choice.
        if (clickView != null) {
            TextView textView = clickView.findViewById(R.id.tv_content);
            TopFilterModel filterModel = (TopFilterModel) clickView.getTag();
            filterModel.checkItem = textString;
            if(textView != null) {
                textView.setText(textString);
            }
        }
    }

    /**
     * 设置点击后的TextView变色
     */
    public void setClickViewFocus(boolean justSetFocus) {
        // Passing true highlights the tab while its popup is open. Passing false recomputes the
        // highlight from the model when the popup closes.
        if (clickView != null) {
            if (justSetFocus) {
                clickView.setSelected(true);
            } else {
                TopFilterModel filterModel = (TopFilterModel) clickView.getTag();
                switch (filterModel.filterEnum) {
                    case SINGE_CHOOSE:
                        // Not selected when checkItem is null, or when it is the first item of a
                        // list with more than one entry. With items [全部, A, B], a checkItem of 全部
                        // gives false and A gives true; with a one-item list, any non-null
                        // checkItem gives true.
                        clickView.setSelected((filterModel.itemArray != null && filterModel.itemArray.size() > 1 && filterModel.checkItem != null && filterModel.itemArray.indexOf(filterModel.checkItem) == 0) || filterModel.checkItem == null ? false : true);
                        break;
                    case MUL_CHOOSE:
                        boolean selected;
                        // Without defaults, the tab is highlighted whenever anything is checked.
                        // With defaults, it is highlighted unless the checked list has the same
                        // size and only default entries. For defaults [A, B], the checked list [B,
                        // A] gives false, while [A] or [A, C] gives true.
                        if (filterModel.defaultCheckArray == null || filterModel.defaultCheckArray.isEmpty()) {
                            selected = filterModel.checkArray == null || filterModel.checkArray.size() <= 0 ? false : true;
                        } else {
                            selected = false;
                            if (filterModel.checkArray != null && filterModel.defaultCheckArray.size() == filterModel.checkArray.size()) {
                                selected = true;
                                for (String s : filterModel.checkArray) {
                                    if (!filterModel.defaultCheckArray.contains(s)) {
                                        selected = false;
                                        break;
                                    }
                                }
                            }
                            selected = !selected;
                        }
                        clickView.setSelected(selected);
                        break;

                    case CHOOSE_DATE:
                        // Highlighted only when both checkItem and defaultCheckItem are non-null
                        // and differ, so a model without a default never highlights.
                        clickView.setSelected(filterModel.checkItem == null || filterModel.defaultCheckItem == null || filterModel.checkItem.equals(filterModel.defaultCheckItem) ? false : true);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * 单选弹窗
     */
    public void showSingleChoosePopu(TopFilterModel filterModel) {
        // Builds a new menu on every call, so dim views and items always reflect the current
        // state.
        if (filterModel == null || filterModel.itemArray == null) {
            return;
        }
        mSingleChoosePopu = new DropMenuPopu(scanForActivity(getContext()));
        if (!mDimViewList.isEmpty()) {
            for (ViewGroup viewGroup : mDimViewList) {
                mSingleChoosePopu.addDimView(viewGroup);
            }
        }
        String[] arrays = new String[filterModel.itemArray.size()];
        mSingleChoosePopu.initItems(filterModel.itemArray.toArray(arrays));
        mSingleChoosePopu.setTag(filterModel.flag);
        mSingleChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
            @Override
            public void onItemClick(String content, String msgFlag) {
                // The tab text and model are updated only when a listener is set, because
                // setClickViewContent sits inside this check.
                if (onItemClickListener!=null) {
                    setClickViewContent(content);
                    onItemClickListener.onCommit(content, msgFlag);
                }
            }
        });

        mSingleChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setClickViewFocus(false);
            }
        });
        mSingleChoosePopu.setCheckItem(filterModel.checkItem);
        mSingleChoosePopu.showAsDropDown(TopFilterView.this);
        setClickViewFocus(true);

    }

    public void showDateChoosePopu(TopFilterModel model) {
        //当前选中项
        String curSelection = model.checkItem;

        // The date menu is rebuilt whenever a different model opens it, so its items, tag and
        // listeners match the tab that was tapped.
        if(mDateChoosePopu == null || mDateChooseModel != model) {
            // Rebuilt only when a different model opens it; otherwise the existing menu with its
            // original items is reused.
            mDateChooseModel = model;
            mDateChoosePopu = new DropMenuPopu(scanForActivity(getContext()));
            if (!mDimViewList.isEmpty()) {
                for (ViewGroup viewGroup : mDimViewList) {
                    mDateChoosePopu.addDimView(viewGroup);
                }
            }
            String[] arrays = new String[model.itemArray.size()];
            mDateChoosePopu.initItems(model.itemArray.toArray(arrays));
            mDateChoosePopu.setTag(model.flag);
            mDateChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String content, String msgFlag) {
                    // Choosing the custom entry opens the range picker and commits nothing; the
                    // tab text changes only once a range is accepted there.
                    if (content.equals("自定义")) {
                        showDatePickerWindow();
                    } else {
                        if (onItemClickListener != null) {
                            setClickViewContent(content);
                            onItemClickListener.onCommit(content, msgFlag);
                        }
                    }
                }
            });

            mDateChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setClickViewFocus(false);
                }
            });
        }


        // Custom ranges are stored as text like "01.02-03.04", which is not among the menu items,
        // so the menu is told to check "自定义" instead. A null checkItem is passed on as is.
        if(curSelection != null && curSelection.contains("-")){  //拥有时间选择器的主项
            curSelection = "自定义";
        }

        mDateChoosePopu.setCheckItem(curSelection);
        mDateChoosePopu.showAsDropDown(TopFilterView.this);
        setClickViewFocus(true);
    }

    /**
     * Built on first use, with both initial dates set to getNextDay with offset 0 in the YMD
     * format.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(scanForActivity(getContext()),
                    DateUtil.getNextDay(DateUtil.YMD, 0), DateUtil.getNextDay(DateUtil.YMD, 0),
                    (startTime, endTime) -> {        //选择时间区间
                        // Ranges longer than 731 days are rejected with a toast, and neither the
                        // stored dates nor the tab change.
                        int days = DateUtil.getDiscrepantDays(startTime, endTime);
                        //至多两年
                        if (days > 731) {
                            ToastUtil.getInstance().showToast("时间跨度不能超过2年");
                            return;
                        }

                        mStartDate = startTime;      //选中的开始时间
                        mEndDate = endTime;       //选中的结束时间
                        //时间区间
                        if (onItemClickListener != null) {
                            // The range is committed as "start|end" with the flag 自定义时间, before
                            // the tab text is updated.
                            onItemClickListener.onCommit(startTime + "|" + endTime, "自定义时间");
                        }
                        // Replaces dashes with dots and drops the first five characters of each
                        // date. A value shaped like yyyy-MM-dd becomes MM.dd, giving MM.dd-MM.dd;
                        // the joining dash is what showDateChoosePopu detects to check 自定义.
                        String contentText = startTime.replace("-", ".").substring(5, startTime.length()) + "-"
                                + endTime.replace("-", ".").substring(5, startTime.length());
                        setClickViewContent(contentText);
                    });
            datePickerWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setClickViewFocus(false);
                }
            });
        }
        // The window is shown before initDate runs; on the first open, both stored dates are still
        // null.
        datePickerWindow.show();
        datePickerWindow.initDate(mStartDate,mEndDate);
    }

    /**
     * 多选弹窗
     */
    private void showMulChoosePopu() {
        // Depends on onClick having set clickView. An empty checkArray is seeded from
        // defaultCheckArray, so the defaults appear checked.
        TopFilterModel model = (TopFilterModel) clickView.getTag();
        ArrayList<MulCheckModel> models = new ArrayList<>();
        if (model != null && model.itemArray != null) {
            if ((model.checkArray == null || model.checkArray.isEmpty()) && model.defaultCheckArray != null && !model.defaultCheckArray.isEmpty()) {
                model.checkArray = new ArrayList<>();
                model.checkArray.addAll(model.defaultCheckArray);
            }
            for (String s : model.itemArray) {
                boolean isCheck = model.checkArray != null && model.checkArray.contains(s) ? true : false;
                MulCheckModel modelMulCheck = new MulCheckModel(s, null, isCheck);
                models.add(modelMulCheck);
            }
        }

        // Created once; dim views are attached only at creation. Defaults, rows, search visibility
        // and flag are reapplied on every open.
        if(mMulChoosePopu == null) {
            mMulChoosePopu = new MulCheckPopu(scanForActivity(getContext()), Gravity.TOP);
            mMulChoosePopu.setNeedResetAll(true);
            if (!mDimViewList.isEmpty()) {
                for (ViewGroup viewGroup : mDimViewList) {
                    mMulChoosePopu.addDimView(viewGroup);
                }
            }
        }
        mMulChoosePopu.setDefaultCheckArray(model.defaultCheckArray);

        mMulChoosePopu.setModels(models);
        mMulChoosePopu.setShowSearch(model.showFilter);

        // 标记值
        mMulChoosePopu.setFlag(model.flag);
        setClickViewFocus(true);
        mMulChoosePopu.showAsDropDown(TopFilterView.this);
        // Each commit replaces checkArray with the texts of the returned rows, or an empty list
        // when null is returned, and passes that list on.
        mMulChoosePopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object o, String msgFlag) {
                TopFilterModel model = (TopFilterModel) clickView.getTag();
                model.checkArray = new ArrayList<>();
                if (o != null) {
                    @SuppressWarnings("unchecked") List<MulCheckModel> models = (List<MulCheckModel>) o;
                    for (MulCheckModel model1 : models) {
                        model.checkArray.add(model1.text);
                    }
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onCommit(model.checkArray, msgFlag);
                }
            }
        });

        mMulChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the search text so the next open starts unfiltered.
                mMulChoosePopu.clearEditText();
                setClickViewFocus(false);
            }
        });
    }


    /**
     * Unwraps ContextWrapper layers until it finds an Activity, and returns null if there is none;
     * the popups are constructed with this result.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }


    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
