/*
 * Shows a bottom-sheet category picker with parent categories on the left and the selected
 * parent's children on the right. Categories come from a local settings cache or, when that is
 * empty, from the network, and bindData puts the constructor's extra names ahead of them and adds
 * extra child entries to the parents before filling both lists. Choosing a right item, or a left
 * item with exactly one child, commits at once: doCommit sends the display text to
 * onCommitListener and a text&&ids string to onIdResultListener, then dismisses. setSelectId moves
 * the highlight to the category with a given id.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.model.OnCommitListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.CategoryModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CategoryAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoryDialog extends BottomSheetDialog {
    public static final String CATEGORY_ALL = "全部";
    public static final String CATEGORY_NO_SET = "未设分类";
    private CategoryAdapter mLeftAdapter;
    private CategoryAdapter mRightAdapter;

    private RecyclerView mLeftRv;
    private RecyclerView mRightRv;
    private OnCommitListener onCommitListener;
    private View parentContent;

    private OnCommitListener onIdResultListener;
    /**
     * Id of a parent or child category to highlight; the value -2 matches the CATEGORY_NO_SET
     * parent by name instead.
     */
    private String selectId;
    /**
     * 新增的分类列表
     */
    private final ArrayList<String> mAddNewCategoryList = new ArrayList<>();


    private Activity activity;

    /**
     * Default extras are CATEGORY_NO_SET then CATEGORY_ALL; because bindData inserts each at the
     * front, the left list starts with CATEGORY_ALL followed by CATEGORY_NO_SET.
     */
    public CategoryDialog(Activity activity) {
        this(activity, new ArrayList<String>() {{
            add(CATEGORY_NO_SET);
            add(CATEGORY_ALL);
        }});

    }

    public CategoryDialog(Activity activity, String selectCategory) {
        this(activity, new ArrayList<String>() {{
            add(selectCategory);
        }});

    }

    /**
     * initView must run before initListener, which attaches listeners to the adapters it creates,
     * and before initDialog, which needs the parentContent it finds.
     */
    public CategoryDialog(Activity activity, ArrayList<String> categorys) {
        super(activity, R.style.BottomSheetDialogStyle);
        setContentView(R.layout.popu_category);
        mAddNewCategoryList.clear();
        if (categorys != null && !categorys.isEmpty()) {
            mAddNewCategoryList.addAll(categorys);
        }

        initView();
        initListener();
        initDialog();
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
        notifySelect();
    }

    protected void initView() {
        // The dialog's context can be a wrapper around the activity, so the wrapper chain is
        // unwrapped to reach the activity used for error dialogs.
        this.activity = scanForActivity(getContext());
        parentContent = findViewById(R.id.design_bottom_sheet);
        mLeftRv = findViewById(R.id.rv_left);
        mRightRv = findViewById(R.id.rv_right);
        mLeftAdapter = new CategoryAdapter();
        mLeftAdapter.bindToRecyclerView(mLeftRv);

        mRightAdapter = new CategoryAdapter();
        mRightAdapter.bindToRecyclerView(mRightRv);

        // 本地缓存的分类，如果 为空则 请求网络
        ArrayList<CategoryModel> categoryModels = (ArrayList<CategoryModel>) JSONObject.parseArray(JustSP.getInstance().getJustSetting("categoryModels"), CategoryModel.class);
        if (categoryModels != null && categoryModels.size() > 0) {
            bindData(categoryModels);
        } else {
            getCategory();
        }
    }

    private void initDialog() {
        // Made transparent so only the inflated layout's own background shows inside the sheet.
        parentContent.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Setting the peek height to the sheet's measured height lets it open at full height
            // rather than partly collapsed.
            behavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }


    private void initListener() {
        findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        mLeftAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<CategoryModel> lists = mLeftAdapter.getData();
            if (lists == null || position < 0 || position >= lists.size()) {
                return;
            }
            mLeftAdapter.setSelectedPosition(position);
            mLeftAdapter.notifyDataSetChanged();
            ArrayList<CategoryModel> childs = lists.get(position).childs;
            // The right selection goes back to 0 before the new children appear, so a freshly
            // chosen parent starts on its first child.
            mRightAdapter.setSelectedPosition(0);
            mRightAdapter.setNewData(childs);
            // 当子分类只有一个的时候，直接默认选中
            if (childs.size() == 1) {
                mRightAdapter.setSelectedPosition(0);
                // 点击确认
                doCommit();
            }
        });
        mRightAdapter.setOnItemClickListener((adapter, view, position) -> {
            mRightAdapter.setSelectedPosition(position);
            mRightAdapter.notifyDataSetChanged();
            // 点击确认
            doCommit();
        });

        // 重置
        findViewById(R.id.btn_reset).setOnClickListener(view -> {
            if (onCommitListener != null) {
                // Reset sends null only to onCommitListener, not to onIdResultListener, and does
                // nothing while that listener is unset.
                onCommitListener.onCommit(null);
                dismiss();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(view -> doCommit());
    }

    /**
     * 点击确认
     */
    private void doCommit() {

        List<CategoryModel> lists = mLeftAdapter.getData();
        List<CategoryModel> childLists = mRightAdapter.getData();
        int position = mLeftAdapter.getSelectedPosition();
        int position2 = mRightAdapter.getSelectedPosition();
        String value = "";
        CategoryModel model = null;
        // The position2 > 0 check means choosing the first child commits the parent alone. For
        // example, parent Shoes with right choice 0 gives value Shoes and model Shoes, while
        // choice 1 named Boots gives Shoes - Boots and model Boots.
        if (lists != null && position >= 0 && position < lists.size()) {
            value = lists.get(position).name;
            model = lists.get(position);
            if (childLists != null && position2 > 0 && position2 < childLists.size()) {
                value = value + " - " + childLists.get(position2).name;
                model = childLists.get(position2);
            }
        }
        if (onCommitListener != null) {
            onCommitListener.onCommit(value);
        }
        if (onIdResultListener != null) {
            ArrayList<String> ids = new ArrayList<>();
            if (model != null) {
                // An entry with an empty id is sent by name for CATEGORY_ALL and as -2 for
                // CATEGORY_NO_SET; for any other parent, the ids of its children that are non-null
                // are sent, so the parent stands for its direct children.
                if (model.name.equals(CATEGORY_ALL) && StringUtil.isEmpty(model.id)) {
                    //如果是全部 无需传Id
                    ids.add(CATEGORY_ALL);
                } else if (model.name.equals(CATEGORY_NO_SET) && StringUtil.isEmpty(model.id)) {
                    //如果是未设分类 传递 -2
                    ids.add("-2");
                } else if (model.childs != null && model.childs.size() > 0) {
                    model.childs.forEach(item -> {
                        if (item.id != null) {
                            ids.add(item.id);
                        }
                    });
                }
                // Fallback for a leaf, or a parent whose children all lack ids: its own id is
                // sent, so choosing Boots with id 11 and no children yields Shoes - Boots&&11.
                if (ids.isEmpty() && model.id != null) {
                    ids.add(model.id);
                }
            }
            // The listener gets the display text and the comma-joined ids joined by &&, for
            // example Shoes&&11,12 for parent Shoes whose children carry ids 11 and 12.
            onIdResultListener.onCommit(value + "&&" + StringUtil.listToString(ids, ","));
        }
        // Dismisses even when neither listener is set.
        dismiss();
    }

    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Mutates the given list in place. Each extra name is inserted at index 0 in turn, so the
     * extras end up in reverse order ahead of the fetched categories.
     */
    private void bindData(ArrayList<CategoryModel> categoryModels) {
        // 添加预添加的分类，添加必须放在第一
        for (String s : mAddNewCategoryList) {
            CategoryModel categoryModel = new CategoryModel();
            categoryModel.name = s;
            categoryModels.add(0, categoryModel);
        }

        for (CategoryModel categoryModel : categoryModels) {
            // Children lists are made non-null here so later code can call size() and add on them
            // without checks.
            if (categoryModel.childs == null) {
                categoryModel.childs = new ArrayList<>();
            }
            // 如果预添加的分类里面包含他本身，添加一个全部到第一
            if (mAddNewCategoryList.contains(categoryModel.name)) {
                CategoryModel categoryModelAdd = new CategoryModel();
                categoryModelAdd.name = CATEGORY_ALL;
                categoryModel.childs.add(0, categoryModelAdd);
                continue;
            }
            // 如果预添加的分类只有一个  不是全部  添加一个全部作为分类选择
            if (mAddNewCategoryList.size() == 1 && !Objects.equals(mAddNewCategoryList.get(0), CATEGORY_ALL)) {
                CategoryModel categoryModelAdd = new CategoryModel();
                categoryModelAdd.name = CATEGORY_ALL;
                categoryModel.childs.add(0, categoryModelAdd);
                continue;
            }

            // 以上都不满足
            for (String s : mAddNewCategoryList) {
                // 未设分类 不作为子分类添加
                if (Objects.equals(s, CATEGORY_NO_SET)) {
                    continue;
                }
                CategoryModel categoryModelAdd = new CategoryModel();
                categoryModelAdd.name = s;
                categoryModel.childs.add(0, categoryModelAdd);
            }


        }

        mLeftAdapter.setNewData(categoryModels);
        // The right list starts with the first left entry's children; an empty combined list makes
        // get(0) throw.
        mRightAdapter.setNewData(categoryModels.get(0).childs);
        // Reapplies any id given to setSelectId before the data arrived.
        notifySelect();
    }

    private void notifySelect() {
        List<CategoryModel> lists = mLeftAdapter.getData();
        if (lists == null || StringUtil.isEmpty(selectId)) {
            return;
        }
        // A match on a left entry wins at once; otherwise that parent's children are searched, and
        // a match there selects both the parent and that child.
        for (int i = 0; i < lists.size(); i++) {
            if (selectId.equals(lists.get(i).id) || selectId.equals("-2") && lists.get(i).name.equals("未设分类")) {
                mLeftAdapter.setSelectedPosition(i);
                mLeftAdapter.notifyDataSetChanged();
                mRightAdapter.setNewData(lists.get(i).childs);
                break;
            } else {
                for (int j = 0; j < lists.get(i).childs.size(); j++) {
                    if (selectId.equals(lists.get(i).childs.get(j).id)) {
                        mLeftAdapter.setSelectedPosition(i);
                        mRightAdapter.setSelectedPosition(j);
                        mLeftAdapter.notifyDataSetChanged();
                        mRightAdapter.setNewData(lists.get(i).childs);
                        break;
                    }
                }
            }
        }
    }

    private void getCategory() {
        // observeOn moves the result to the main thread, so bindData touches the adapters there; a
        // failure only shows an error dialog with the exception message.
        ItemApi.getItemCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoryModels -> bindData(categoryModels), throwable -> {
                    JhtDialog.showError(activity, throwable.getMessage());
                });
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setOnIdResultListener(OnCommitListener onIdResultListener) {
        this.onIdResultListener = onIdResultListener;
    }
}
