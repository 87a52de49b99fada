/*
 * Lets the user edit the sale, cost and extra prices of each SKU row in a table whose price
 * columns scroll sideways together with a header row. The SKU list comes from the intent or from
 * GoodsNewActivity.staticModels. initRv sizes the columns and builds header cells and recycled
 * edit boxes. Typed values are written straight back into the shared SkuModel and
 * OtherPriceConfigModel objects through one adapter callback. Batch mode adds row selection and a
 * dialog that writes one set of prices into every selected SKU. Commit hands the whole list back
 * to the caller.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.thor.maxnumberet.MaxEditTextView;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView;
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.model.TempModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFOtherPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑商品价格
 * 其他价格: 读取SkuModel.otherPrice
 */
public class EditGoodsPriceActivity extends BaseActivity {
    /**
     * The rows edit these SkuModel objects in place, so whatever this list holds is exactly what
     * commit returns.
     */
    private ArrayList<SkuModel> skuModels;
    private HorizontalRecyclerView mRv; //列表
    private SwipeHorizontalScrollView mSwipeHorizontalView; //Rv的头部
    private MTextView mMulSetTv;//批量设置
    private LinearLayout mSelectAllLl; //全选

    /**
     * 是不是批量模式
     */
    private boolean mIsBatchSet = false;
    /**
     * 批量选中项
     */
    private final List<SkuModel> mSelectSkuModels = new ArrayList<>();
    /**
     * 单项的宽度
     */
    private int itemW = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods_price);
        initView();
    }

    private void initView() {
        initTitleLayout("价格");
        initTitleRight();

        // Small lists arrive as an intent extra. Large ones are parked in
        // GoodsNewActivity.staticModels, the same route commit uses for lists over 100 items.
        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");
        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }
        // With neither source set there is nothing to show, so the screen closes before initRv can
        // touch a null list.
        if (skuModels == null) {
            showToast("商品出错");
            finish();
            return;
        }

        initRv();

        mMulSetTv = findViewById(R.id.btn_mul_set);
        // Batch set only opens when at least one row is selected. The dimmed alpha set in
        // changeBottomBatchSetUi is only a visual hint, so this check is what blocks the dialog.
        mMulSetTv.setOnClickListener(v -> {
            if (mSelectSkuModels.isEmpty()) {
                showToast("请先选择规格");
                return;
            }
            showMulSetPricePopu();
        });

        findViewById(R.id.btn_commit).setOnClickListener(v -> {
            Intent intent = new Intent();
            // More than 100 SKUs go through the static field and the result intent then carries no
            // extra. The caller has to read whichever source is filled, just as initView does on
            // entry.
            if (null != skuModels && skuModels.size() > 100) {
                //如果数据过大、设置到静态变量
                GoodsNewActivity.staticModels = skuModels;
            } else {
                //数据小直接带到下一页
                intent.putExtra("skuModels", skuModels);
            }
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 初始化右侧可滑动的RecyclerView
     */
    private void initRv() {
        mSwipeHorizontalView = findViewById(R.id.swipeHorizontalView);
        mRv = findViewById(R.id.rv);

        // Columns share the screen width minus 120dp. For example, a 1080px screen at density 3
        // leaves w = 1080 − 360 = 720px.
        int w = ScreenUtils.getScreenWidth() - IntEKt.dp2px(120);
        // flags counts the price columns: one each for sale and cost when shown, plus one per
        // extra price on the first SKU, in super version only.
        int flags = 0;
        if (UserConfigManager.getIsShowSalePrice()) {
            flags++;
        }
        if (UserConfigManager.getIsShowCostPrice()) {
            flags++;
        }
        if (UserConfigManager.getVersionIsSupper()) {
            if (skuModels != null && !skuModels.isEmpty() && skuModels.get(0).otherPrice != null) {
                flags += skuModels.get(0).otherPrice.size();
            }
        }
        //列数大于2时按2.5列计算宽度，否则平分
        if (flags > 2) {
            // With 3 columns and w = 720, itemW = 288px, capped at dp2px(120) = 360px, so roughly
            // two and a half columns show and the rest scroll.
            itemW = (int) (w / 2.5);
            int maxItemW = IntEKt.dp2px(120); //列最大宽度
            if (itemW > maxItemW) {
                itemW = maxItemW;
            }
        } else if (flags > 0) {
            // With 1 or 2 columns they split the width evenly, e.g. 720 / 2 = 360px. With 0
            // columns itemW stays 0, no header is built and rows show names only.
            itemW = w / flags;
        }
        // Header cells are added in the order sale, cost, extra prices. convert adds each row's
        // edit boxes in the same order, which keeps every column under its header.
        if (itemW != 0) {
            if (UserConfigManager.getIsShowSalePrice()) {
                TextView view = createItemTv();
                view.setText("销售价");
                mSwipeHorizontalView.addView(view);
            }
            if (UserConfigManager.getIsShowCostPrice()) {
                TextView view = createItemTv();
                view.setText("成本价");
                mSwipeHorizontalView.addView(view);
            }
            if (UserConfigManager.getVersionIsSupper()) {
                if (skuModels != null && !skuModels.isEmpty() && skuModels.get(0).otherPrice != null) {
                    // Extra-price headers come from the first SKU's otherPrice only, so the column
                    // set and order follow that SKU.
                    for (OtherPriceConfigModel otherPriceConfigModel : skuModels.get(0).otherPrice) {
                        TextView view = createItemTv();
                        view.setText(otherPriceConfigModel.getDesStr());
                        mSwipeHorizontalView.addView(view);
                    }
                }
            }
        }
        mRv.setAdapter(new BaseRecyclerViewAdapter<SkuModel>(R.layout.appm_item_edit_goods_price, skuModels) {
            @Override
            public void convert(BaseViewHolder viewHolder, final SkuModel data, int position) {
                View nameLl = viewHolder.getView(R.id.name_ll);
                View nameIv = viewHolder.getView(R.id.name_iv);
                // Rows only toggle selection in batch mode. The contains check keeps
                // mSelectSkuModels free of duplicates, which the size comparisons in the
                // select-all code depend on.
                nameLl.setOnClickListener((v) -> {
                    if (!mIsBatchSet) {
                        return;
                    }
                    if (mSelectSkuModels.contains(data)) {
                        mSelectSkuModels.remove(data);
                        nameIv.setSelected(false);
                    } else {
                        mSelectSkuModels.add(data);
                        nameIv.setSelected(true);
                    }
                    // mSelectAllLl is set by this point, because batch mode can only be turned on
                    // through initTitleRight, which calls changBottomBatchUi first.
                    changeBottomBatchSetUi();
                });

                // The check icon is redrawn on every bind, so notifyDataSetChanged is enough to
                // refresh selection after select-all or a mode toggle.
                if (mIsBatchSet) {
                    ViewEKt.setNewVisibility(nameIv,View.VISIBLE);
                    nameIv.setSelected(mSelectSkuModels.contains(data));
                } else {
                    ViewEKt.setNewVisibility(nameIv,View.GONE);
                }

                TextView nameTv = viewHolder.getView(R.id.name_tv);
                nameTv.setText(data.propertiesValue);
                // Without a column width no price boxes are created or refreshed.
                if (itemW <= 0) {
                    return;
                }
                /**
                 * 下面的文本框，是循环复用的，解决列布局
                 */
                SwipeHorizontalScrollView scrollView = viewHolder.getView(R.id.swipeHorizontalView);
                // A recycled row already holds its edit boxes, so they are fetched by child index
                // instead of added again. index must advance in the same sale, cost, extra order
                // used when they were created.
                boolean isNewView = scrollView.getChildCount() == 0;
                // Sale and extra prices use the configured decimal count. Cost is fixed at 2
                // decimals below.
                int skuPriceDot = UserConfigManager.getSkuPriceDot();
                int index = 0;
                //销售价
                if (UserConfigManager.getIsShowSalePrice()) {
                    MaxEditTextView view;
                    if (isNewView) {
                        view = createItemEt();
                    } else {
                        view = (MaxEditTextView) scrollView.getChildAt(index);
                    }
                    view.setText(TextUtil.isEmpty(data.salePrice)?"":StringEKt.formatNumber(data.salePrice, skuPriceDot, true));
                    // The tag records which field the box edits and which object owns it: "1" for
                    // sale, "2" for cost, "3" for an extra price. iCall reads it back from
                    // whichever box has focus.
                    TempModel tempModel = new TempModel("1");
                    tempModel.setModel(data);
                    view.setTag(tempModel);

                    view.setModule(skuPriceDot, 9.9999999999E06, iCall);
                    // Focus marks this box as currentEt. After 100 ms all of its text is selected,
                    // so typing replaces the old price instead of appending to it.
                    view.setOnFocusChangeListener((MaxEditTextView.FocusChangeListenerCallback) (v, hasFocus) -> {
                        if (hasFocus) {
                            currentEt = (MaxEditTextView) v;
                            v.postDelayed(() -> {
                                if (currentEt == null) {
                                    return;
                                }
                                currentEt.setSelection(0, currentEt.getText().toString().length());
                            }, 100);
                        }
                    });
                    if (isNewView) {
                        scrollView.addView(view);
                    }
                    index++;
                }
                if (UserConfigManager.getIsShowCostPrice()) {
                    MaxEditTextView view;
                    if (isNewView) {
                        view = createItemEt();
                    } else {
                        view = (MaxEditTextView) scrollView.getChildAt(index);
                    }
                    // An empty cost shows as blank, so the "0.00" hint from createItemEt appears
                    // rather than a stored zero.
                    view.setText(TextUtil.isEmpty(data.costPrice)?"":StringEKt.formatNumber(data.costPrice, 2, true));
                    TempModel tempModel = new TempModel("2");
                    tempModel.setModel(data);
                    view.setTag(tempModel);

                    view.setModule(2, 9.9999999999E06, iCall);
                    view.setOnFocusChangeListener((MaxEditTextView.FocusChangeListenerCallback) (v, hasFocus) -> {
                        if (hasFocus) {
                            currentEt = (MaxEditTextView) v;
                            v.postDelayed(() -> {
                                if (currentEt == null) {
                                    return;
                                }
                                currentEt.setSelection(0, currentEt.getText().toString().length());
                            }, 100);
                        }
                    });
                    if (isNewView) {
                        scrollView.addView(view);
                    }
                    index++;
                }
                // Each row lays out its own otherPrice entries. The header count came from the
                // first SKU, so the two line up only when the lists match in length and order.
                if (UserConfigManager.getVersionIsSupper()) {
                    if (data.otherPrice != null && !data.otherPrice.isEmpty()) {
                        for (OtherPriceConfigModel otherPriceConfigModel : data.otherPrice) {
                            MaxEditTextView view;
                            if (isNewView) {
                                view = createItemEt();
                            } else {
                                view = (MaxEditTextView) scrollView.getChildAt(index);
                            }
                            view.setText(TextUtil.isEmpty(otherPriceConfigModel.getPrice())?"":StringEKt.formatNumber(otherPriceConfigModel.getPrice(), skuPriceDot, true));

                            TempModel tempModel = new TempModel("3");
                            // For extra prices the tag holds the OtherPriceConfigModel itself, so
                            // edits land in the SKU's own otherPrice list.
                            tempModel.setModel(otherPriceConfigModel);
                            view.setTag(tempModel);
                            view.setModule(skuPriceDot, 9.9999999999E06, iCall);
                            view.setOnFocusChangeListener((MaxEditTextView.FocusChangeListenerCallback) (v, hasFocus) -> {
                                if (hasFocus) {
                                    currentEt = (MaxEditTextView) v;
                                    v.postDelayed(() -> {
                                        if (currentEt == null) {
                                            return;
                                        }
                                        currentEt.setSelection(0, currentEt.getText().toString().length());
                                    }, 100);
                                }
                            });
                            if (isNewView) {
                                scrollView.addView(view);
                            }
                            index++;
                        }
                    }
                }
            }

            // One field for the whole adapter. It always points at the last focused box, whatever
            // row that box is in.
            private MaxEditTextView currentEt;// 当前获得焦点的输入框
            // The same callback serves every box. It knows which field to update only through
            // currentEt's tag, so it depends on focus having been set before the value arrives.
            private final MaxEditTextView.ICall iCall = value -> {
                TempModel tempModel = (TempModel) currentEt.getTag();
                SkuModel data;
                // Cases "1" and "2" write the SKU's sale or cost price. Any other id is treated as
                // an extra-price model.
                switch (tempModel.getId()) {
                    case "1": {
                        data = (SkuModel) tempModel.getModel();
                        data.salePrice = currentEt.getText().toString();
                        break;
                    }
                    case "2": {
                        data = (SkuModel) tempModel.getModel();
                        data.costPrice = currentEt.getText().toString();
                        break;
                    }
                    default: {
                        OtherPriceConfigModel otherPriceConfigModel = (OtherPriceConfigModel) tempModel.getModel();
                        otherPriceConfigModel.setPrice(currentEt.getText().toString());
                        break;
                    }
                }
            };
        });
        // Binding the header to the list lets the header and the rows scroll sideways together.
        mRv.bindHeadScrollView(mSwipeHorizontalView);
    }

    private MaxEditTextView createItemEt() {
        MaxEditTextView view = new MaxEditTextView(this);
        // Width itemW − 20 plus 10px margins on each side adds up to exactly itemW, the width of
        // the matching header cell.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemW - 20, ViewUtil.dip2px(this, 30));
        marginLayoutParams.setMargins(10, 0, 10, 0);
        view.setLayoutParams(marginLayoutParams);
        view.setPadding(IntEKt.dp2px(12), 0, IntEKt.dp2px(12), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(14);
        view.setHint("0.00");
        view.setLongClickable(false);
        view.setBackgroundDrawable(getDrawable(R.drawable.rectangle_lineone_t_4dp));
        view.setSingleLine();
        view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        view.setTextColor(getResources().getColor(R.color.basic_one));
        return view;
    }

    private TextView createItemTv() {
        TextView view = new TextView(this);
        // Header cells take the full column width itemW and fill the header's height.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(IntEKt.dp2px(12), 0, IntEKt.dp2px(12), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(14);
        view.setTextColor(getResources().getColor(R.color.basic_one));
        return view;
    }

    /**
     * 初始化标题上的批量
     */
    private void initTitleRight() {
        TextView rightTv = findViewById(R.id.right_title_text_view);
        rightTv.setText("批量");
        rightTv.setOnClickListener(v -> {
            if (skuModels == null || skuModels.isEmpty()) {
                return;
            }
            // Each toggle clears the selection. Entering batch mode then selects every SKU, and
            // leaving it leaves the selection empty.
            mIsBatchSet = !mIsBatchSet;
            mSelectSkuModels.clear();
            if (mIsBatchSet) {
                rightTv.setText("取消批量");
                mSelectSkuModels.addAll(skuModels);
            } else {
                rightTv.setText("批量");
            }
            changBottomBatchUi();
            // A full refresh shows or hides the check icons on every row.
            mRv.getAdapter().notifyDataSetChanged();
        });
    }

    /**
     * 更改底部批量ui
     */
    private void changBottomBatchUi() {
        // The select-all view is looked up and wired only once, on the first toggle.
        if (mSelectAllLl == null) {
            mSelectAllLl = findViewById(R.id.select_all_ll);
            mSelectAllLl.setOnClickListener(v -> {
                if (skuModels == null || skuModels.isEmpty()) {
                    return;
                }
                // Comparing sizes is enough to detect "all selected" because the selection never
                // holds duplicates. Partial or empty selection selects everything; full selection
                // clears it.
                if (mSelectSkuModels.size() != skuModels.size()) {
                    mSelectSkuModels.clear();
                    mSelectSkuModels.addAll(skuModels);
                } else {
                    mSelectSkuModels.clear();
                }
                changeBottomBatchSetUi();
                mRv.getAdapter().notifyDataSetChanged();
            });
        }
        if (mIsBatchSet) {
            ViewEKt.setNewVisibility(mSelectAllLl,View.VISIBLE);
            ViewEKt.setNewVisibility(mMulSetTv,View.VISIBLE);
        } else {
            ViewEKt.setNewVisibility(mSelectAllLl,View.GONE);
            ViewEKt.setNewVisibility(mMulSetTv,View.GONE);
        }
        changeBottomBatchSetUi();
    }

    /**
     * 更新底下批量设置ui
     */
    private void changeBottomBatchSetUi() {
        // An empty selection dims the batch button. The click handler in initView also refuses to
        // open the dialog.
        if (mSelectSkuModels.isEmpty()) {
            mMulSetTv.setAlpha(0.6f);
        } else {
            mMulSetTv.setAlpha(1f);
        }

        if (skuModels != null && !skuModels.isEmpty()) {
            // Select-all shows as checked only when every SKU is selected.
            mSelectAllLl.setSelected(mSelectSkuModels.size() == skuModels.size());
        }
    }

    /**
     * 显示批量设置价格
     */
    private void showMulSetPricePopu() {
        // beans holds every dialog row. otherBeans holds the same extra-price bean objects, so
        // their position i maps to otherPrice index i.
        ArrayList<DFModelBeanImpl> beans = new ArrayList<>();
        ArrayList<DFModelBeanImpl> otherBeans = new ArrayList<>();

        DFModelBeanImpl saleBean = null;
        if (UserConfigManager.getIsShowSalePrice()) {
            saleBean = new DFModelBeanImpl("销售价", "#销售价#");
            // Each bean starts with an empty model text. The loop below raises it from the
            // selected SKUs' prices.
            saleBean.setModel("");
            beans.add(saleBean);
        }
        DFModelBeanImpl costBean = null;
        if (UserConfigManager.getIsShowCostPrice()) {
            costBean = new DFModelBeanImpl("成本价", "#成本价#");
            costBean.setModel("");
            beans.add(costBean);

        }
        if (UserConfigManager.getVersionIsSupper()) {
            if (skuModels != null && !skuModels.isEmpty() && skuModels.get(0).otherPrice != null) {
                for (OtherPriceConfigModel otherPriceConfigModel : skuModels.get(0).otherPrice) {
                    DFModelBeanImpl bean = new DFModelBeanImpl(otherPriceConfigModel.getDesStr(), otherPriceConfigModel.getKey());
                    bean.setModel("");
                    beans.add(bean);
                    otherBeans.add(bean);
                }
            }
        }

        // Prefill: a bean takes an SKU's price whenever NumberUtils.compareTo reports its current
        // text as less. With two selected sale prices, 5 and 8, the bean ends up holding 8.
        for (SkuModel data : mSelectSkuModels) {
            if (saleBean != null) {
                String saleText = (String) saleBean.getModel();
                if (NumberUtils.compareTo(saleText, data.salePrice) < 0) {
                    saleBean.setModel(StringEEKt.formatNumberPrice4Set(data.salePrice, false, true));
                }
            }
            if (costBean != null) {
                String costText = (String) costBean.getModel();
                if (NumberUtils.compareTo(costText, data.costPrice) < 0) {
                    costBean.setModel(StringEKt.formatNumber(data.costPrice, 2, true));
                }
            }
            if (!otherBeans.isEmpty() && data.otherPrice != null) {
                for (int i = 0; i < data.otherPrice.size(); i++) {
                    OtherPriceConfigModel model = data.otherPrice.get(i);
                    // Extra prices are paired with dialog rows by position, following the first
                    // SKU's order used to build otherBeans.
                    DFModelBeanImpl bean = otherBeans.get(i);
                    String modelText = (String) bean.getModel();
                    if (NumberUtils.compareTo(modelText, model.getPrice()) < 0) {
                        bean.setModel(StringEEKt.formatNumberPrice4Set(model.getPrice(), false, true));
                    }
                }
            }
        }
        // Copies into effectively final locals so the dialog callback lambda can use them.
        DFModelBeanImpl finalSaleBean = saleBean;
        DFModelBeanImpl finalCostBean = costBean;
        // The callback reads the same bean objects back after the dialog edits them, and writes
        // their values into every selected SKU.
        DFOtherPrice.showNow(getSupportFragmentManager(), "批量设置", beans, dfModelBeans -> {
            for (SkuModel data : mSelectSkuModels) {
                if (finalSaleBean != null) {
                    String text = (String) finalSaleBean.getModel();
                    // An empty sale price stops on the first SKU, before anything is written, and
                    // returns false. No SKU is left half updated.
                    if (text.isEmpty()) {
                        ToastUtil.getInstance().showToast("请输入销售价");
                        return false;
                    }
                    data.salePrice = StringEEKt.formatNumberPrice4Set(text, false, true);
                }
                if (finalCostBean != null) {
                    String text = (String) finalCostBean.getModel();
                    // Cost is formatted to a fixed 2 decimals, as in the row boxes.
                    data.costPrice = StringEKt.formatNumber(text, 2, true);
                }
                if (!otherBeans.isEmpty() && data.otherPrice != null) {
                    for (int i = 0; i < data.otherPrice.size(); i++) {
                        OtherPriceConfigModel model = data.otherPrice.get(i);
                        DFModelBeanImpl bean = otherBeans.get(i);
                        String modelText = (String) bean.getModel();
                        model.setPrice(StringEEKt.formatNumberPrice4Set(modelText, false, true));
                    }
                }
                mRv.getAdapter().notifyDataSetChanged();
            }
            // Returns true once every selected SKU has been updated. The rows have already been
            // refreshed inside the loop.
            return true;
        });
    }
}
