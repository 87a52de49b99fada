/*
 * Shows a bottom popup listing printers through PrinterAdapter2, where tapping a row selects it
 * only if that printer already has a configured setting, and tapping its update button opens the
 * web settings page for that printer. Selection is kept in each PrinterModel's selected flag and
 * read back with getSelectedPrinter, for example by the caller's listener on the commit and
 * add-printer buttons. The Context passed in must be an Activity, and the toast for an
 * unconfigured row also needs it to be a BaseActivity.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;

import java.util.List;

/**
 * 选择打印机自定义弹框
 */
public class PrinterSelectorDialog2 extends BasePopu {

    private Context mContext;
    private View mView;
    private RecyclerView mRecyclerView;
    private View mCloseBtn;
    private View mCommitBtn;
    private View mAddPrinterBtn;
    private PrinterAdapter2 mAdapter;
    private List<PrinterModel> mprinterModelList;
    private View.OnClickListener onClickListener;

    /**
     * The context is cast to Activity here, so passing any other Context fails at once with a
     * ClassCastException.
     */
    public PrinterSelectorDialog2(Context moContext, List<PrinterModel> printerModelList, int index, PrintTypeEnum printTypeEnum) {
        super((Activity) moContext);
        this.mContext = moContext;
        this.mprinterModelList = printerModelList;
        this.printTypeEnum = printTypeEnum;
        initView();
        initListener();
    }

    /**
     * Its tag is put into the settings page URL, so it must be non-null by the time the update
     * button is tapped.
     */
    private PrintTypeEnum printTypeEnum;

    public void setPrintTypeEnum(PrintTypeEnum printTypeEnum) {
        this.printTypeEnum = printTypeEnum;
    }

    /**
     * One listener serves both the commit and add-printer buttons, so it has to tell them apart by
     * view id.
     */
    public void setOnBottomDialogClickListener(View.OnClickListener onBottomDialogClick) {
        onClickListener = onBottomDialogClick;
        // The buttons exist only after initView, so the listener is attached only once they have
        // been found.
        if (mCommitBtn != null) {
            mCommitBtn.setOnClickListener(onBottomDialogClick);
            mAddPrinterBtn.setOnClickListener(onBottomDialogClick);
        }
    }

    /**
     * Replaces the shown list but does not recompute the scroll position done in initView.
     */
    public void notifyData(List<PrinterModel> modelList) {
        this.mprinterModelList = modelList;
        if (mAdapter != null) {
            mAdapter.setNewData(this.mprinterModelList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.logistic_company_list_layout2;
    }

    @Override
    public void initView() {
        mView = getmEasyPopup().getContentView();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mCommitBtn = mView.findViewById(R.id.btn_commit);
        mAddPrinterBtn = mView.findViewById(R.id.btn_add_printer);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new PrinterAdapter2();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mprinterModelList);
        // Scroll target: with the selected printer at index 5 the list scrolls to 4, so one row
        // above it stays in view; at index 0 or 1 it scrolls to that index, and with no selection
        // it stays at 0.
        int postion = 0;
        if (mprinterModelList != null) {
            for (int i = 0; i < mprinterModelList.size(); i++) {
                if (mprinterModelList.get(i).selected) {
                    if (i > 1) {
                        postion = i - 1;
                    } else {
                        postion = i;
                    }
                    break;
                }
            }
        }
        mRecyclerView.scrollToPosition(postion);
        ((TextView) mView.findViewById(R.id.tv_title)).setText("选择打印机");
    }


    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                List<PrinterModel> data = mAdapter.getData();
                // The position can be stale after notifyData shrinks the list, so out-of-range
                // taps are ignored.
                if(data == null || position >= data.size()) return;
                PrinterModel printerModel = data.get(position);
                if (id == R.id.tv_update) {
                    // The printer name is URL encoded so characters such as & or # keep the query
                    // intact.
                    String url = "/jht/h5/print/setting.html?printer_id="+ printerModel.printerId + "&print_type=" + printTypeEnum.tag + "&printer_name=" + Uri.encode(printerModel.name) + "&print_source=" + printerModel.printerType;
                    // activity here is the Activity held by the popup base class.
                    Intent intent = new Intent(activity, JstWebViewActivity.class);
                    // These extras set the page color and the relative URL that JstWebViewActivity
                    // loads.
                    intent.putExtra("color", "#ffffff");
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (id == R.id.layout_content) {
                    // Only configured printers can be selected; the toast call requires the host
                    // activity to be a BaseActivity.
                    if (printerModel.setting == null || StringUtil.isEmpty(printerModel.setting.printerId)) {
                        ((BaseActivity) activity).showToast("请先配置模板");
                        return;
                    }
                    // Each model's flag is cleared and only the tapped model is set back to true,
                    // leaving exactly one selected row.
                    for (PrinterModel printModel : data) {
                        printModel.selected = false;
                        if (printModel.selected && printModel != printerModel) {
                            printModel.selected = false;
                        } else if (printModel == printerModel) {
                            printModel.selected = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });

    }


    /**
     * Returns the first model with selected set, or null when none is selected or the adapter has
     * no data.
     */
    public PrinterModel getSelectedPrinter() {
        List<PrinterModel> printerModels = mAdapter.getData();
        if (printerModels != null) {
            for (PrinterModel model : printerModels) {
                if (model.selected) {
                    return model;
                }
            }
        }
        return null;
    }


    Handler mHandler = new Handler();

    public void showDialog() {
        // Casting a null context gives null, which the next check also handles.
        Activity activity = ((Activity) mContext);
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        // peekDecorView returns null while the window has no decor yet, and the popup is not shown
        // in that case.
        View view = activity.getWindow().peekDecorView();
        if (view == null)
            return;
        // Posting to the decor view delays showAtLocation until the view's queued work runs,
        // instead of showing it straight from the caller.
        view.post(new Runnable() {
            @Override
            public void run() {
                getmEasyPopup().showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        getmEasyPopup().dismiss();
    }

    /**
     * Reports whether the underlying popup is currently on screen.
     */
    public boolean isShowIng() {
        return getmEasyPopup().isShowing();
    }

}
