/*
 * Lets the user edit a size group as a list: remove rows, drag them into a new order, and request
 * new sizes. The adapter's data is the working copy; after removals, reorders and insertions,
 * commit sends that data with the tag "editSizeGroup". A new size is first checked against the
 * current rows and passed out as "addSize", and the row only appears when addSize is called.
 * initListener depends on the views and adapter that initView creates.
 */
package com.tortarel.juhuotong.speed.ui.goods.popu;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.EditSizeGroupPopuAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditSizeGroupPopu extends BasePopu implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private EditSizeGroupPopuAdapter mAdapter;
    private EditText mAddEdit;
    private TextView mAddSizeBtn;
    private Vibrator mVibrator;
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();
    private TextView mCommitBtn;

    @Override
    protected void initView() {
        // The vibrator is only used from onSwiped.
        mVibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        mCommitBtn = findViewById(R.id.btn_commit);
        mAddEdit = findViewById(R.id.ed_add);
        mAddSizeBtn = findViewById(R.id.btn_add);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new EditSizeGroupPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * The tap-outside area and the cancel button both close the popup.
     */
    private void initListener() {
        findViewById(R.id.view_top).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mAddSizeBtn.setOnClickListener(this);

        mAddEdit.addTextChangedListener(new FloatTextWatcher(40, 40) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String addSize = mAddEdit.getText().toString();
                // The add button is dimmed to 0.4 while the input is empty, but it can still be
                // clicked; onClick ignores empty input.
                mAddSizeBtn.setAlpha(StringUtil.isEmpty(addSize) ? 0.4f : 1f);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> beans = mAdapter.getData();
                // The bounds check guards against clicks that arrive for positions the data no
                // longer has.
                if (beans != null && position < beans.size() && position > -1) {
                    mAdapter.remove(position);
                }
            }
        });

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // The swipe flags are 0, so only vertical drag reordering is enabled.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                if (mAdapter != null) {
                    // Adapter positions are used so the move matches the data order. Returning
                    // true accepts every drop target.
                    mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                mVibrator.vibrate(50);
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // The view holder is only dereferenced for non-idle states, where it is the row
                // being dragged; the row is slightly dimmed while dragging.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(0.9f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                if (mAdapter != null) {
                    // A full rebind after the drop refreshes the rows that onMove reordered.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        new ItemTouchHelper(callback).attachToRecyclerView(mRecyclerView);
    }

    /**
     * initListener runs after the superclass constructor, because it needs the views and adapter
     * created there.
     */
    public EditSizeGroupPopu(Activity activity, ArrayList<ItemModel> itemBeans) {
        super(activity);
        initListener();
        this.itemBeans = itemBeans;
        mAdapter.setNewData(itemBeans);
    }

    public void addSize(String size){
        // The new size is inserted at the top. The input is cleared and the keyboard hidden, so
        // the add step ends here.
        ItemModel model = new ItemModel(size, false);
        mAdapter.addData(0, model);
        mAddEdit.setText("");
        ((BaseActivity)activity).hideIme(mAddEdit.getWindowToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_top:
            case R.id.btn_cancel:
                mAddEdit.setText("");
                getmEasyPopup().dismiss();
                break;
            case R.id.btn_commit:
                if (onCommitListener != null) {
                    // The popup only closes when a listener is set.
                    onCommitListener.onCommit(mAdapter.getData(), "editSizeGroup");
                    getmEasyPopup().dismiss();
                }
                break;
            case R.id.btn_add:
                String size = mAddEdit.getText().toString();
                if (StringUtil.isEmpty(size)) {
                    return;
                }
                // Duplicates are checked against the adapter's current rows, including rows added
                // or removed in this session. The check trims both sides and ignores case, so "
                // xl" clashes with "XL". Every row needs a non-null mName.
                List<ItemModel> beans = mAdapter.getData();
                for (ItemModel model : beans) {
                    if (model.mName.trim().equalsIgnoreCase(size.trim())) {
                        ToastUtil.getInstance().showToast("【" + size.trim() + "】已存在");
                        return;
                    }
                }
                if (onCommitListener != null) {
                    // The row is not added here; it is added when addSize is called.
                    onCommitListener.onCommit(size, "addSize");
                }
                break;
        }
    }

    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        this.itemBeans = itemBeans;
        if (mAdapter != null) {
            mAdapter.setNewData(itemBeans);
        }
    }

    protected int getLayoutId() {
        return R.layout.popu_edit_sizegroup;
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
