/*
 * Bottom sheet for renewal fee plans. The user picks one plan from a horizontal list and enters a
 * user count, and the payment shown is the plan's freePrice multiplied by that count. Plans arrive
 * through setFeeModels, which sets the minimum count from the first plan and binds the list once
 * the layout exists. The chosen plan is kept as a position-and-plan pair that the list, the price
 * calculation and the pay button all share. The pay button and the two agreement links report
 * through OnCommitListener instead of acting themselves.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renmenex.thor.maxnumberet.MaxEditTextView;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel;
import com.tortarel.juhuotong.speed.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class VersionFeeDialog extends BottomSheetDialog {

    /**
     * The activity is held softly so the dialog does not keep it alive, and closeKeyboard checks
     * it before use.
     */
    private SoftReference<BaseActivity> mActivity = null;

    /**
     * This is the width applied to each plan item. It stays 0 until the posted runnable in
     * bindChooseOrderData measures the window, after which the list is redrawn.
     */
    private int mAccountPaymentItemWidth = 0;

    private LinearLayout mOrdersLayout;

    private MaxEditTextView mOrdersAccountEt;

    /**
     * This is the lowest user count accepted, held as a decimal string and compared through
     * NumberUtils. setFeeModels sets it.
     */
    private String mOrdersAccountInputMin = "1";

    private TextView mPayAmountText;

    /**
     * First holds the adapter position of the chosen plan and second holds the plan itself. It is
     * null until plans are bound.
     */
    private Pair<Integer, VersionModel.FeeModel> mSelectFeeModel;
    private ArrayList<VersionModel.FeeModel> feeModels;
    private OnCommitListener onCommitListener;

    public VersionFeeDialog(BaseActivity activity) {
        super(activity);
        mActivity = new SoftReference<>(activity);
        setContentView(R.layout.layout_version_fee);
        initView();
    }

    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPayAmountText = findViewById(R.id.tv_pay_amount);
        View payBtn = findViewById(R.id.btn_pay);
        mOrdersLayout = (LinearLayout) findViewById(R.id.layout_orders);
        // The list is bound here only if plans were set before the view was built; otherwise
        // setFeeModels binds it later.
        if (feeModels != null) {
            bindChooseOrderData(feeModels);
        }
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a listener is present, a plan is chosen, the count is
                // at least 1 (else a toast), and the count is at least the minimum (else a hint
                // dialog). Only then are the chosen plan and the count string passed on, with an
                // empty tag. For example, with a minimum of "5" an input of "3" shows the hint and
                // nothing is committed.
                if (onCommitListener == null) {
                    return;
                }
                if (mSelectFeeModel == null || mSelectFeeModel.getSecond() == null) {
                    /*没有设置订单续费标准信息*/
                    return;
                }

                String continueOrders = mOrdersAccountEt.getText().toString();

                if (NumberUtils.compareTo(continueOrders, "1") < 0) {
                    ToastUtil.getInstance().showToast("请输入用户数！");
                    return;
                }

                if (NumberUtils.compareTo(continueOrders, mOrdersAccountInputMin) < 0) {
                    showDFHint("当前输入的员工数为" + continueOrders + "，续费员工数要大于等于" + mOrdersAccountInputMin);
                    return;
                }
                onCommitListener.onCommit(new Pair<VersionModel.FeeModel, String>(mSelectFeeModel.getSecond(), continueOrders), "");
            }
        });

        // The agreement links reuse the commit callback with a null payload and a label as the
        // tag, so the listener tells them apart by the tag.
        findViewById(R.id.tv_fuwuxieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener == null) {
                    return;
                }
                onCommitListener.onCommit(null, "服务协议");

            }
        });
        findViewById(R.id.tv_yinsixieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener == null) {
                    return;
                }
                onCommitListener.onCommit(null, "隐私政策");
            }
        });

    }
    private void showDFHint(String content) {
        DFIosStyleHint.newInstance(content, "", "确定").showNow(mActivity.get().getSupportFragmentManager(), "DFIosStyleHint");
    }

    public void setFeeModels(ArrayList<VersionModel.FeeModel> feeModels) {
        this.feeModels = feeModels;
        // For example, a first plan with buyUserCount "5" gives a minimum of "5", while "0", a
        // null list or an empty list gives "1".
        mOrdersAccountInputMin = (feeModels != null && !feeModels.isEmpty() && NumberUtils.compareTo(feeModels.get(0).buyUserCount, "1") >= 0) ? feeModels.get(0).buyUserCount : "1";
        if (mOrdersLayout != null) {
            bindChooseOrderData(feeModels);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    private void bindChooseOrderData(ArrayList<VersionModel.FeeModel> feeModels) {
        if (feeModels == null || feeModels.isEmpty()) {
            return;
        }
        // Each bind resets the selection to the first plan.
        mSelectFeeModel = new Pair<>(0, feeModels.get(0));
        mOrdersLayout.setVisibility(View.VISIBLE);

        mOrdersAccountEt = findViewById(R.id.orders_account_et);
        // Each change the field reports recomputes the payment.
        mOrdersAccountEt.setModule(0, 999999d, true, input -> {
            updatePaymentPrice();
        });

        mOrdersAccountEt.setOnFocusChangeListener(new MaxEditTextView.FocusChangeListenerCallback() {
            @Override
            public void focusChangeListener(View v, boolean hasFocus) {
                // When the field loses focus, any count that is not above the minimum is rewritten
                // to the minimum. For example, with a minimum of "5", a typed "2" becomes "5".
                if (!hasFocus) {
                    String count = mOrdersAccountEt.getText().toString();
                    if (NumberUtils.compareTo(count, mOrdersAccountInputMin) > 0) {
                        return;
                    }
                    mOrdersAccountEt.setText(mOrdersAccountInputMin);
                }
            }
        });

        mOrdersAccountEt.setText(mOrdersAccountInputMin);

        findViewById(R.id.orders_account_reduce_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                String count = mOrdersAccountEt.getText().toString();
                // The minus button stops at the minimum instead of going below it.
                if (NumberUtils.compareTo(count, mOrdersAccountInputMin) <= 0) {
                    return;
                }
                mOrdersAccountEt.setText(NumberUtils.sub(count, "1"));
            }
        });
        findViewById(R.id.orders_account_add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = mOrdersAccountEt.getText().toString();
                // The plus button adds one through NumberUtils, so the count stays a decimal
                // string.
                mOrdersAccountEt.setText(NumberUtils.add(count, "1"));
                closeKeyboard();
            }
        });

        RecyclerView rv = findViewById(R.id.orders_rv);
        // This guard keeps repeated binds from stacking another 10dp spacing decoration.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new UniversalItemDecoration(IntEKt.dp2px(10)));
        }
        BaseRecyclerViewAdapter<VersionModel.FeeModel> adapter = new BaseRecyclerViewAdapter<VersionModel.FeeModel>(
                R.layout.layout_teuqan_orders_msg,
                feeModels, NoDataTypeEnum.NULL
        ) {
            @Override
            public void convert(BaseViewHolder holder, VersionModel.FeeModel feeModel, int position) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.width = mAccountPaymentItemWidth;
                holder.itemView.setLayoutParams(layoutParams);
                ((TextView) holder.getView(R.id.tv_time)).setText(feeModel.periodName);
                ((TextView) holder.getView(R.id.tv_amount)).setText(feeModel.freePrice);
                // Only the item whose position matches the stored selection is highlighted.
                holder.itemView.setSelected(position == mSelectFeeModel.getFirst());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeKeyboard();
                        // The old and the new item are both refreshed with a non-null payload, so
                        // the payload overload below only toggles their selected state instead of
                        // rebinding them.
                        int oldPosition = mSelectFeeModel.getFirst();
                        mSelectFeeModel = new Pair<>(position, feeModel);
                        notifyItemChanged(oldPosition, "");
                        notifyItemChanged(position, "");
                        updatePaymentPrice();
                    }
                });

            }

            @Override
            protected void convert(BaseViewHolder holder, VersionModel.FeeModel feeModel, List<Object> payloads) {
                // On the payload path, the highlight is updated from the holder's current adapter
                // position.
                holder.itemView.setSelected(mSelectFeeModel.getFirst() == holder.getBindingAdapterPosition());
            }
        };
        rv.setAdapter(adapter);
        // 取得窗口宽度后计算每项宽度再刷新列表
        rv.post(new Runnable() {
            @Override
            public void run() {
                int windowsWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                int minItemWidth = 0;
                // With more than three plans, about 3.5 items fit in the window minus 55dp, so a
                // partly visible item hints at scrolling. Otherwise the items share the window
                // minus 20dp and a 10dp gap between each pair. For example, at 3px per dp on a
                // 1080px window, 3 plans give (1080 − 60 − 60) / 3 = 320px, and 5 plans give (1080
                // − 165) / 3.5, cast to 261px.
                if (feeModels.size() > 3) {
                    minItemWidth = (int) ((windowsWidth - IntEKt.dp2px(55)) / 3.5);
                } else {
                    int space = 0;
                    for (int i = 1; i < feeModels.size(); i++) {
                        space += IntEKt.dp2px(10);
                    }
                    minItemWidth = (windowsWidth - IntEKt.dp2px(20) - space) / feeModels.size();
                }
                mAccountPaymentItemWidth = minItemWidth;
                Timber.tag("123===").e("获取当前界面宽度======" + windowsWidth);
                updatePaymentPrice();
                RecyclerView rv = findViewById(R.id.orders_rv);
                // A full refresh makes every bound item pick up the new width.
                rv.getAdapter().notifyDataSetChanged();
            }
        });

    }

    /**
     * Nothing happens when the activity has been collected, is finishing or is destroyed.
     */
    private void closeKeyboard() {
        if (mActivity == null || mActivity.get() == null || mActivity.get().isFinishing() || mActivity.get().isDestroyed()) {
            return;
        }
        CommonUtils.closeKeyboard(mActivity.get(), mOrdersAccountEt);
    }

    private void updatePaymentPrice() {
        if (mSelectFeeModel == null || mSelectFeeModel.getSecond() == null) {
            return;
        }

        // The price is the chosen plan's freePrice times the entered count, both as strings
        // through NumberUtils. For example, "99" times "3" gives 297 before formatting. This runs
        // on input, on a plan change and after the item widths are computed.
        String price = NumberUtils.mul(mSelectFeeModel.getSecond().freePrice, mOrdersAccountEt.getText().toString());

        mPayAmountText.setText(StringEKt.formatNumber(price));

    }

}
