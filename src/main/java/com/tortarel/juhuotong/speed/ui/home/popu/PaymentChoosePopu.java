/*
 * Shows a vertical list of payment methods that the user can tick on and off, then reports the
 * choice through an OnCommitListener. setPaymentModels feeds the list into the adapter, and taps
 * flip the isSelected flag directly on each PaymentModel object. The commit button gathers the
 * ticked models in list order, while reset clears every flag and reports null. Both buttons then
 * dismiss the popup. Because the flags live on the models themselves, selections stay on any list
 * the caller passes in again.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.PaymentChooseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentChoosePopu extends BasePopu {
    private RecyclerView mRecyclerView;
    private PaymentChooseAdapter mAdapter;
    private View mResetBtn,mCommitBtn;
    /**
     * Both buttons check this for null, so a popup with no listener still dismisses but reports
     * nothing.
     */
    OnCommitListener onCommitListener;
    private String tag;
    private List<PaymentModel> paymentModels;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public PaymentChoosePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_choose_payment;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PaymentChooseAdapter();
        // Binding the adapter here means later setNewData calls refresh this RecyclerView
        // directly.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        initListener();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<PaymentModel> datas = mAdapter.getData();
                // The bounds check ignores stale positions, such as -1 from a removed row or an
                // index past the end after the data was replaced.
                if (datas != null && position > -1 && position < datas.size()) {
                    // The flag is flipped on the shared model object, and only that row is
                    // redrawn.
                    datas.get(position).isSelected = !datas.get(position).isSelected;
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PaymentModel> datas = mAdapter.getData();
                // The flags are cleared even though the popup is dismissed, so a caller that
                // reuses the same model objects starts with nothing selected.
                if(datas!=null&&datas.size()>0){
                    for (PaymentModel bean : datas) {
                        bean.isSelected = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                if(onCommitListener!=null){
                    // A null list with the fixed title string tells the listener that the filter
                    // was cleared, not that an empty selection was made.
                    onCommitListener.onCommit(null,"支付方式");
                }
                mEasyPopup.dismiss();
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list holds only the ticked models in adapter order, so nothing selected
                // yields an empty list, not null.
                List<PaymentModel> selectModels = new ArrayList<>();
                List<PaymentModel> datas = mAdapter.getData();
                if (datas != null && datas.size() > 0) {
                    for (PaymentModel bean : datas) {
                        if(bean.isSelected){
                            selectModels.add(bean);
                        }
                    }
                }
                if(onCommitListener!=null){
                    onCommitListener.onCommit(selectModels,"支付方式");
                }
                mEasyPopup.dismiss();
            }
        });
    }

    public void setPaymentModels(List<PaymentModel> paymentModels){
        this.paymentModels = paymentModels;
        // Before initView has created the adapter, the list is only stored in the field and not
        // shown.
        if(mAdapter!=null){
            mAdapter.setNewData(paymentModels);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
