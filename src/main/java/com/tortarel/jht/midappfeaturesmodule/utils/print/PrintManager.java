/*
 * Sends print jobs for one document type to the print server and, when the server says printing is
 * not set up, takes the user through printer and template setup. print() reshapes the request by
 * adding the type tag, renaming sku_id and dropping zero-copy SKUs. It then posts the request and
 * branches on the reply: a Bluetooth payload goes to BluePrintManager, success closes the print
 * popup through a local broadcast, and a setup failure caches the request and opens printer
 * selection. Template setup runs showPrintersDialog2 → getPrintConfig → showPrintModelSelectDialog
 * → saveSettings, and saveSettings resends the cached request when one is held. The selected
 * printer, the loaded PrintSettingsModel, the selected templates and cacheParamsObject are shared
 * by all these steps.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.event.MessageEvent;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintManager {
    /**
     * Template selection dialog built by showPrintModelSelectDialog; mClickListener and
     * saveSettings dismiss it, so they depend on that method having run first.
     */
    private Dialog mEasyPopup;

    /**
     * Holds templates bound to the selected PC printer by name; it and mDefaultModelSelectGroup
     * act as one choice, because mOnCheckedChangeListener clears the other group on each pick.
     */
    private RadioGroup mSelfModelSelectGroup;
    /**
     * Holds the templates of the first admin template group only.
     */
    private RadioGroup mDefaultModelSelectGroup;
    /**
     * Holds cloud templates whose paper size matches the spinner's current item.
     */
    private RadioGroup mCloudModelSelectGroup;
    private RadioGroup mCountGroup;
    /**
     * getParamJsonStr sends 1 copy when this button is checked and 2 otherwise.
     */
    private RadioButton mOneBtn;
    private RadioButton mDoubleBtn;
    /**
     * Set by getPrintConfig only when at least one of its three template lists is non-empty;
     * initPopuView and initPrintType dereference it.
     */
    private PrintSettingsModel mPrintSettingsModel;
    private Spinner mSpinner;
    /**
     * Column span choice (1 or 2), shown and sent only for TAGS or PURCHASER_ITEMSKU on cloud
     * printers.
     */
    private RadioGroup mSkusColGroup;

    /**
     * Set when a printer is picked in showPrintersDialog2; getPrintConfig, initPrintType and
     * getParamJsonStr dereference it, so they must come after a pick.
     */
    private PrinterModel mSelectedPrinterModel;
    /**
     * Set by mOnCheckedChangeListener from the tag of the checked button; reset to null by
     * initPrintType and clear().
     */
    private PrintTemplateModel selectedPcPrintModel;
    private CloudTemplateModel selectedCloudPrintModel;
    /**
     * Compared against printerType to pick the PC or cloud branch; CLOUD is also the value
     * remembered as the last print type of a document type.
     */
    public final static String PC = "pc";
    public final static String CLOUD = "cloud";
    /**
     * Printers loaded for the current type tag; a null or empty list makes showPrintersDialog2
     * fetch again.
     */
    private List<PrinterModel> printerModels;
    private BaseActivity mActivity;
    /**
     * Forwarded as the "id" extra to the printer chooser activity.
     */
    private String mPutId;
    private PrintTypeEnum mPrintTypeEnum;
    /**
     * Receives (mPrintTypeEnum, "printSuccess") after a successful submission.
     */
    private OnCommitListener callBack;

    /**
     * The cached printer list was loaded for the old type tag, so it is emptied when the type
     * changes.
     */
    public void setPrintTypeEnum(PrintTypeEnum mPrintTypeEnum) {

        if (printerModels != null) {
            printerModels.clear();
        }

        this.mPrintTypeEnum = mPrintTypeEnum;
    }

    /**
     * Falls back to SALE and stores it when the field is null; the other methods read the field
     * directly and do not apply this default.
     */
    public PrintTypeEnum getmPrintTypeEnum() {
        if (mPrintTypeEnum == null)
            mPrintTypeEnum = PrintTypeEnum.SALE;
        return mPrintTypeEnum;
    }

    public PrintManager(BaseActivity activity, PrintTypeEnum printTypeEnum) {
        mActivity = activity;
        this.mPrintTypeEnum = printTypeEnum;

    }

    /**
     * The id is kept only to pass to the chooser activity in showPrintersDialog.
     */
    public PrintManager(BaseActivity activity, PrintTypeEnum printTypeEnum, String id) {
        mActivity = activity;
        this.mPrintTypeEnum = printTypeEnum;
        mPutId = id;
    }


    /**
     * @param paramsObject
     * @Description 发送数据到打印服务器
     */
    public void print(JSONObject paramsObject) {
        List<String> printParams = new ArrayList<>();
        if (paramsObject != null) {
            // Overwrites any "type" the caller put in, so the server receives this manager's
            // document type.
            paramsObject.put("type", mPrintTypeEnum.tag);

            // Each SKU's sku_id is renamed to skuId, zero-copy SKUs are removed and negative
            // copies made positive; for copies [2, 0, -3] the sent skus carry copies [2, 3].
            if (paramsObject.containsKey("skus")) {
                JSONArray array = paramsObject.getJSONArray("skus");
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.containsKey("sku_id")) {
                        object.put("skuId", object.getString("sku_id"));
                        object.remove("sku_id");
                    }

                    int copies = object.getInteger("copies");
                    if (copies == 0) {
                        newArray.add(object);
                        continue;
                    }
                    if (copies <= 0) {
                        object.put("copies", Math.abs(object.getInteger("copies")));
                    }

                }
                // Zero-copy entries are collected during the loop and removed afterwards, so the
                // index loop never sees the list shift under it.
                array.removeAll(newArray);
                paramsObject.put("skus", array);

                // When every SKU had zero copies, the user is asked to select goods first and no
                // request is sent.
                if (array.isEmpty()) {
                    ToastUtil.getInstance().showToast("请先选择商品");
                    return;
                }
            }


        }
        printParams.add(paramsObject.toJSONString());
        // Any earlier cached request is dropped before sending; it is set again only if this
        // attempt hits a setup failure, so a resend from saveSettings does not repeat itself.
        if (cacheParamsObject != null)
            cacheParamsObject = null;
        if (mActivity != null)
            mActivity.showProgress();
        // Every branch in onResponse and onError dismisses the progress shown just above before
        // doing anything else.
        PrintApi.print(paramsObject, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject content, int id) {

                if (mActivity != null)
                    mActivity.dismissProgress();

                // Starts empty, becomes the whole reply as JSON, and is replaced by the server's
                // "msg" text when present; whatever it holds is shown in the tip dialog at the end
                // when no branch returns.
                String msg = "";
                if (content != null) {
                    msg = content.toJSONString();

                    // A Bluetooth job arrives as a JSON-encoded "msg" holding printCmd with
                    // isBase64Data true; the type is set on BluePrintManager before print so the
                    // job is handled for this document type.
                    if (content.containsKey("msg") && StringUtil.isJson(content.getString("msg"))) {
                        JSONObject msgObject = content.getJSONObject("msg");
                        if (msgObject.containsKey("printCmd") && msgObject.getBoolean("isBase64Data")) {
                            BluePrintManager.getInstance().setMPrintTypeEnum(mPrintTypeEnum);
                            BluePrintManager.getInstance().print(msgObject);

                            // On the Bluetooth path only the InoutOrder tag (case-insensitive)
                            // closes the print popup and fires the callback; other types leave the
                            // popup open.
                            if (mPrintTypeEnum.tag.equalsIgnoreCase("InoutOrder")) {
                                Intent intent = new Intent();
                                intent.setAction(ActionConstant.ACTION_PRINT_POPU_DISMISS);
                                intent.putExtra("type", mPrintTypeEnum);
                                LocalBroadcasts.sendLocalBroadcast(intent);
                                if (callBack != null)
                                    callBack.onCommit(mPrintTypeEnum, "printSuccess");
                            }

                            // Remembers Bluetooth as the last print method, under a key per
                            // document type; types not listed here are not recorded.
                            if (mPrintTypeEnum == PrintTypeEnum.SALE) {
                                JustSP.getInstance().addJustSetting("salePrintType", "blue");
                            } else if (mPrintTypeEnum == PrintTypeEnum.INOUT_ORDER) {
                                JustSP.getInstance().addJustSetting("inoutPrintType", "blue");
                            } else if (mPrintTypeEnum == PrintTypeEnum.PURCHASE_IN) {
                                JustSP.getInstance().addJustSetting("PurchaseInOrder", "blue");
                            } else if (mPrintTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
                                JustSP.getInstance().addJustSetting("PurchaseOutOrder", "blue");
                            }
                            return;
                        }
                    }

                    // Every non-Bluetooth reply records cloud as the last print method, before the
                    // status is checked, so failed replies record it too.
                    if (mPrintTypeEnum == PrintTypeEnum.SALE) {
                        JustSP.getInstance().addJustSetting("salePrintType", PrintManager.CLOUD);
                    } else if (mPrintTypeEnum == PrintTypeEnum.INOUT_ORDER) {
                        JustSP.getInstance().addJustSetting("inoutPrintType", PrintManager.CLOUD);
                    } else if (mPrintTypeEnum == PrintTypeEnum.PURCHASE_IN) {
                        JustSP.getInstance().addJustSetting("PurchaseInOrder", PrintManager.CLOUD);
                    } else if (mPrintTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
                        JustSP.getInstance().addJustSetting("PurchaseOutOrder", PrintManager.CLOUD);
                    }

                    // "success" logs an analytics event with an empty message, shows a toast
                    // worded for delivery notes on INOUT_ORDER, broadcasts the popup dismissal
                    // with the type and fires the callback.
                    if (content.containsKey("status")) {
                        String status = content.getString("status");
                        if (status.equals("success")) {
                            if (mActivity != null) {
                                UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, "");
                                if (mPrintTypeEnum == PrintTypeEnum.INOUT_ORDER) {
                                    mActivity.showToast("发货单打印数据已提交");
                                } else {
                                    mActivity.showToast("打印数据已提交");
                                }
                            }
                            Intent intent = new Intent();
                            intent.setAction(ActionConstant.ACTION_PRINT_POPU_DISMISS);
                            intent.putExtra("type", mPrintTypeEnum);
                            LocalBroadcasts.sendLocalBroadcast(intent);
                            if (callBack != null)
                                callBack.onCommit(mPrintTypeEnum, "printSuccess");
                            return;
                        } else if (status.equals("faild-config-print")) {
                            if (mPrintTypeEnum == PrintTypeEnum.PRINT_HANDOVER && mActivity != null)
                                mActivity.showToast("请先配置交接单打印模板");

                            cacheParamsObject = paramsObject;
                            showPrintersDialog();
                            return;
                        }
                    }

                    // The server's configure-printing message is treated like the setup failure
                    // status; any other message is logged to analytics and falls through to the
                    // tip dialog.
                    if (content.containsKey("msg")) {
                        msg = content.getString("msg");
                        if (msg.equals("请先配置打印")) {
                            if (mActivity != null) {
                                if (mPrintTypeEnum == PrintTypeEnum.PRINT_HANDOVER)
                                    mActivity.showToast("请先配置交接单打印模板");
                                else
                                    mActivity.showToast(msg);
                            }
                            cacheParamsObject = paramsObject;
                            showPrintersDialog();
                            return;
                        } else {
                            if (mActivity != null) {
                                UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, msg);
                            }
                        }
                    }
                }
                // Reached when no branch returned, including a null reply, where msg is still
                // empty; the dialog's OK button broadcasts the popup dismissal without a type
                // extra.
                if (mActivity != null) {

                    JhtDialog jhtDialog = new JhtDialog(mActivity)
                            .setType(JhtDialog.TYPE.TIP)
                            .setContent(msg);

                    jhtDialog.setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
                        }
                    });
                    jhtDialog.show();

                }
            }

            @Override
            public void onError(int code, String errorMsg, int id, OkHttpRequest okHttpRequest) {
                // An error text containing the configure-printing message opens setup as a success
                // reply would; anything else shows the error dialog and is logged with the error
                // text.
                super.onError(code, errorMsg, id, okHttpRequest);
                if (mActivity != null) {
                    mActivity.dismissProgress();
                }
                if (errorMsg.contains("请先配置打印")) {
                    cacheParamsObject = paramsObject;
                    showPrintersDialog();
                } else {
                    showError(errorMsg);
                    if (mActivity != null) {
                        UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, errorMsg);
                    }
                }
            }
        });

    }

    /**
     * @param orderList 打印批量单据的单据id集
     * @Description 本方法用于打印单据
     */
    public void printOrder(String orderList) {
        // A null id list returns without printing; otherwise "a,b" is sent as ids ["a", "b"].
        if (orderList == null)
            return;
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("ids", orderList.split(","));
        print(paramsObject);
    }

    /**
     * 单据是不是挂单
     */
    public void printHangOrder(String orderList) {
        // Same as printOrder(String) but marks the documents as hang orders through subType
        // "hang".
        if (orderList == null) return;
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("ids", orderList.split(","));
        paramsObject.put("subType", "hang");
        print(paramsObject);
    }

    /**
     * @param orderList 打印批量单据的单据id集
     * @Description 本方法用于打印单据
     */
    public void printOrder(final String orderList, final String wms_co_id) {
        // Adds the warehouse id as wmsCoId next to the split ids.
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("ids", orderList.split(","));
        paramsObject.put("wmsCoId", wms_co_id);
        print(paramsObject);
    }

    /**
     * 打印采购单商品条码
     */
    public void printPurchaserBarCode(String orderId) {
        JSONObject paramsObject = new JSONObject();
        // Sends a single order id as oId instead of an ids array.
        paramsObject.put("oId", orderId);
        print(paramsObject);
    }

    public void printStatements(JSONObject paramsObject) {
        print(paramsObject);
    }

    /**
     * @param orderList ArrayList<String>打印批量单据的单据id集
     * @Description 本方法用于打印单据
     */
    public void printOrder(ArrayList<String> orderList) {
        JSONObject paramsObject = new JSONObject();
        // The list is put as is, so the ids go out as a JSON array built from the list.
        paramsObject.put("ids", orderList);
        print(paramsObject);
    }

    private void getPrinters() {
        // A null callback makes getPrinterConfig route the loaded list to showPrintersDialog.
        getPrinterConfig(null);
    }

    /**
     * @Description 获取打印机及打印配置
     */
    public void getPrinterConfig(OnCommitListener callBack) {
        // Progress is shown only when a callback is given, posted 200 ms later on the decor view
        // when there is one.
        if (callBack != null) {
            if (mActivity != null && mActivity.decorView != null) {
                mActivity.decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.showProgress();
                    }
                }, 200);
            } else if (mActivity != null) {
                mActivity.showProgress();
            }
        }
        PrintApi.loadUserPrinterAndConfig(mPrintTypeEnum.tag, new OkHttpCallback<ArrayList<PrinterModel>>() {
            @Override
            public void onResponse(int code, ArrayList<PrinterModel> result, int id) {
                // The result is cached even when null, which makes showPrintersDialog2 fetch again
                // next time.
                printerModels = result;

                // With a callback the caller gets the list; without one the chooser activity
                // opens.
                if (callBack != null) {
                    callBack.onCommit(result, "");
                } else {
                    showPrintersDialog();
                }

                // Dismissal uses the same 200 ms post as the show above, so it cannot run ahead of
                // that posted show.
                if (mActivity != null && mActivity.decorView != null) {
                    mActivity.decorView.postDelayed(() -> mActivity.dismissProgress(), 200);
                } else if (mActivity != null) {
                    mActivity.dismissProgress();
                }

            }

            @Override
            public void onError(int code, String errorMsg, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, errorMsg, id, okHttpRequest);

                // A caller with a callback gets null instead of an error dialog.
                if (callBack != null) {
                    callBack.onCommit(null, "");
                } else {
                    showError(errorMsg);
                }
                if (mActivity != null && mActivity.decorView != null) {
                    mActivity.decorView.postDelayed(() -> mActivity.dismissProgress(), 200);
                } else if (mActivity != null) {
                    mActivity.dismissProgress();
                }
            }
        });
    }

    public void goToAddCloudPrinter() {
        // Opens the cloud printer page, built from the API base URL and a fixed path, in the
        // in-app web view.
        Intent intent = new Intent(mActivity, JstWebViewActivity.class);
        intent.putExtra("url", ApiUrlConstant.getApiUrl() + "/jht/h5/print/cloudPrinter.html");
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 选择打印机
     */
    public void showPrintersDialog2(int theme) {

        // With no cached printers it fetches them and returns; the fetched list goes to
        // showPrintersDialog, not back to this dialog.
        if (printerModels == null || printerModels.isEmpty()) {
            getPrinters();
            return;
        }
        PrinterSelectorDialog printerDialog = new PrinterSelectorDialog(mActivity, printerModels, theme);
        // Picking a printer stores it and loads its template config; the selector is passed on so
        // it closes once templates are found.
        printerDialog.setOnBottomDialogClickListener((o, selectorDialog) -> {
            if (o instanceof PrinterModel) {
                mSelectedPrinterModel = (PrinterModel) o;
                getPrintConfig(selectorDialog);
            }
        });
        printerDialog.showDialog();
    }

    PrinterSelectorDialog2 printerSelectorDialog;

    /**
     * 选择打印机
     */
    public void showPrintersDialog() {


        try {
            // Starts the chooser activity by class name with the type and id, and waits for a
            // result under PRINT_REQUEST; if the class cannot be found, the stack trace is printed
            // and nothing opens.
            Intent intent = new Intent(mActivity, Class.forName("com.tortarel.juhuotong.speed.ui.print.ChoosePrinterActivity"));
            intent.putExtra("printTypeEnum", mPrintTypeEnum);
            intent.putExtra("id", mPutId);
            mActivity.startActivityForResult(intent, PRINT_REQUEST);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    PopupWindow.OnDismissListener onDismissListener;

    /**
     * Receives events on the main thread only while this instance is registered with EventBus;
     * index 80 reloads the printers, which opens the chooser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.eventIndex) {
            case 80:
                getPrinters();
                break;
        }
    }

    private void getPrintConfig(CustomBottomDialog selectorDialog) {
        List<Object> params = new ArrayList<Object>();
        mActivity.showProgress();
        JSONObject paramsObject = new JSONObject();
        // The print type and printer id go to LoadPrintConfig as one JSON string inside the params
        // list.
        paramsObject.put("print_type", mPrintTypeEnum.tag);
        paramsObject.put("printer_id", mSelectedPrinterModel.printerId);
        params.add(paramsObject.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadPrintConfig", params, new RequestCallBack<PrintSettingsModel>() {
            @Override
            public void onSuccess(PrintSettingsModel result, String msg) {
                mActivity.dismissProgress();
                // Any non-empty template list is enough to show the selection dialog; with none,
                // the user is told to configure templates and the printer selector stays open.
                if ((result.admin_templates != null && !result.admin_templates.isEmpty()) ||
                        (result.cloud_templates != null && !result.cloud_templates.isEmpty()) ||
                        (result.templates != null && !result.templates.isEmpty())) {
                    mPrintSettingsModel = result;
                    showPrintModelSelectDialog();
                    if (selectorDialog != null)
                        selectorDialog.dismiss();
                } else {
                    JhtDialog.showWarmTip(mActivity, "请先去配置模板");
                }

            }

            @Override
            public void onFailure(int msgCode, String msg) {
                // Without a selector the error dialog also broadcasts the popup dismissal through
                // showError; with one, a plain error dialog is shown over it.
                if (selectorDialog == null) {
                    showError(msg);
                } else {
                    JhtDialog.showError(mActivity, msg);
                }

                mActivity.dismissProgress();
            }
        });
    }

    private void showPrintModelSelectDialog() {

        // Not cancelable, so it closes through its close, cancel or save buttons, and each
        // dismissal broadcasts the popup dismissal.
        mEasyPopup = new Dialog(mActivity, com.tortarel.JustErp.lib.style.R.style.AlertDialogStyle);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popu_printmodel, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setContentView(view);
        mEasyPopup.setCancelable(false);
        // Must run before the visibility changes below, because it looks up the radio groups they
        // use.
        initPopuView();
        mEasyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });
        // Cloud printers hide both PC groups; the cloud list is filled by initPrintType from the
        // spinner's item-selected callback set in initPopuView.
        if (mSelectedPrinterModel.printerType.equals(PrintManager.CLOUD)) {
            ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.GONE);
            ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.GONE);
            mEasyPopup.findViewById(R.id.layout_cloud_choose).setVisibility(View.VISIBLE);
        } else {
            initPrintType();
        }

        mEasyPopup.show();

    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Close and cancel just dismiss; any other clicked view validates the form, and an
            // empty string means a toast was already shown and nothing is saved.
            int viewId = view.getId();
            if (viewId == R.id.btn_close || viewId == R.id.btn_cancel) {
                mEasyPopup.dismiss();
            } else {
                String jsonString = getParamJsonStr();
                if (!StringUtil.isEmpty(jsonString))
                    saveSettings(jsonString);
            }

        }
    };

    private void initPopuView() {
        mSelfModelSelectGroup = mEasyPopup.findViewById(R.id.rg_model_self);
        mDefaultModelSelectGroup = mEasyPopup.findViewById(R.id.rg_model_default);
        mCloudModelSelectGroup = mEasyPopup.findViewById(R.id.rg_model_cloud);
        mSkusColGroup = mEasyPopup.findViewById(R.id.rg_col);
        mSelfModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mDefaultModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCloudModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mOneBtn = mEasyPopup.findViewById(R.id.rb_one);
        mDoubleBtn = mEasyPopup.findViewById(R.id.rb_two);
        mCountGroup = mEasyPopup.findViewById(R.id.rg_print_count);
        // The column group shows only for TAGS or PURCHASER_ITEMSKU on a cloud printer.
        mEasyPopup.findViewById(R.id.rg_skus_col).setVisibility(((mPrintTypeEnum == PrintTypeEnum.TAGS || mPrintTypeEnum == PrintTypeEnum.PURCHASER_ITEMSKU) && mSelectedPrinterModel.printerType.equals(CLOUD)) ? View.VISIBLE : View.GONE);

        // Copies default to 1; any saved count other than 1 checks the two-copies button, so a
        // saved 3 is saved back as 2.
        int currentCount = 1;
        if (mPrintSettingsModel.selected != null) {
            currentCount = mPrintSettingsModel.selected.copies;

            // A saved col_span other than 1 or 2 leaves no button checked, and getParamJsonStr
            // then sends no col_span.
            if (mPrintSettingsModel.selected.col_span == 1) {
                mSkusColGroup.check(R.id.col_one);
            } else if (mPrintSettingsModel.selected.col_span == 2) {
                mSkusColGroup.check(R.id.col_two);
            }
        }
        mCountGroup.check(currentCount == 1 ? R.id.rb_one : R.id.rb_two);
        mEasyPopup.findViewById(R.id.btn_close).setOnClickListener(mClickListener);
        mEasyPopup.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        mEasyPopup.findViewById(R.id.btn_sure).setOnClickListener(mClickListener);
        mSpinner = mEasyPopup.findViewById(R.id.spinner);

        // indexOf gives -1 when the saved paper size is missing from the list, which leaves the
        // spinner on its default item.
        int currentSelectedIndex = -1;
        List<String> paperSizeNames = new ArrayList<>();
        if (mPrintSettingsModel.paper_sizes != null) {
            paperSizeNames = mPrintSettingsModel.paper_sizes;
            if (mPrintSettingsModel.selected != null)
                currentSelectedIndex = paperSizeNames.indexOf(mPrintSettingsModel.selected.paper_size);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, paperSizeNames);
        mSpinner.setAdapter(adapter);
        if (currentSelectedIndex > -1)
            mSpinner.setSelection(currentSelectedIndex);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each paper size change rebuilds the template lists, which also drops the current
                // template selection.
                initPrintType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // clearCheck calls back with id -1, for which findViewById gives null, so clearing the
            // other group does not overwrite the pick just made.
            RadioButton radioButton = radioGroup.findViewById(i);
            if (radioButton != null && radioButton.isChecked()) {
                if (radioGroup == mSelfModelSelectGroup) {
                    selectedPcPrintModel = (PrintTemplateModel) radioButton.getTag();
                    mDefaultModelSelectGroup.clearCheck();
                } else if (radioGroup == mDefaultModelSelectGroup) {
                    selectedPcPrintModel = (PrintTemplateModel) radioButton.getTag();
                    mSelfModelSelectGroup.clearCheck();
                } else if (radioGroup == mCloudModelSelectGroup) {
                    selectedCloudPrintModel = (CloudTemplateModel) radioButton.getTag();
                }
            }
        }
    };

    /**
     * Buttons take the template ptid as their view id, so check(ptid) selects by template; each
     * check fires mOnCheckedChangeListener, which sets the selected template.
     */
    private void initPrintType() {
        int selectId = 0;
        if (mSelectedPrinterModel.printerType.equals(PC)) {
            selectedPcPrintModel = null;
            mSelfModelSelectGroup.removeAllViews();
            ArrayList<PrintTemplateModel> cur_templates = getPrintModelsOfCurPrinter();
            if (mPrintSettingsModel.templates != null && cur_templates.size() > 0) {
                for (PrintTemplateModel item : cur_templates) {
                    RadioButton mRadioButton = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    mRadioButton.setTag(item);
                    mRadioButton.setText(item.name);
                    mRadioButton.setId(item.ptid);
                    mSelfModelSelectGroup.addView(mRadioButton);

                    // A saved ptid found among the printer's own templates sets selectId to 1, so
                    // the default group below checks nothing automatically.
                    if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == item.ptid) {
                        mSelfModelSelectGroup.check(item.ptid);
                        selectId = 1;
                    }
                }
                ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.GONE);
            }


            mDefaultModelSelectGroup.removeAllViews();
            if (mPrintSettingsModel.admin_templates != null && mPrintSettingsModel.admin_templates.size() > 0
                    && mPrintSettingsModel.admin_templates.get(0).templates != null) {
                ArrayList<PrintTemplateModel> templateModels = mPrintSettingsModel.admin_templates.get(0).templates;
                for (PrintTemplateModel item : templateModels) {
                    RadioButton mRadioButton = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    mRadioButton.setTag(item);
                    mRadioButton.setText(item.name);
                    mRadioButton.setId(item.ptid);
                    mDefaultModelSelectGroup.addView(mRadioButton);

                    // With no saved match in the printer's own templates, the first admin template
                    // is checked, then a saved ptid match among the admin templates takes over.
                    if (selectId == 0) {
                        if (templateModels.indexOf(item) == 0) {
                            mDefaultModelSelectGroup.check(item.ptid);
                        }
                        if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == item.ptid) {
                            mDefaultModelSelectGroup.check(item.ptid);
                        }
                    }
                }
                ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.GONE);
            }
        } else {
            // The cloud list is rebuilt for the spinner's current paper size; its first template
            // is checked, then a saved ptid match takes over.
            mCloudModelSelectGroup.clearCheck();
            mCloudModelSelectGroup.removeAllViews();
            selectedCloudPrintModel = null;
            ArrayList<CloudTemplateModel> cloudModelModels = getCloudTemplateModels((String) mSpinner.getSelectedItem());
            if (cloudModelModels.size() > 0) {
                for (CloudTemplateModel item : cloudModelModels) {
                    RadioButton mRadioButton = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    mRadioButton.setTag(item);
                    mRadioButton.setText(item.name);
                    mRadioButton.setId(item.ptid);
                    mCloudModelSelectGroup.addView(mRadioButton);

                    if (cloudModelModels.indexOf(item) == 0) {
                        mCloudModelSelectGroup.check(item.ptid);
                    }
                    if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == item.ptid) {
                        mCloudModelSelectGroup.check(item.ptid);
                    }
                }
                ((View) mCloudModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mCloudModelSelectGroup.getParent()).setVisibility(View.GONE);
            }
        }
    }

    private ArrayList<CloudTemplateModel> getCloudTemplateModels(String paperSize) {
        ArrayList<CloudTemplateModel> cloudTemplateModels = new ArrayList<>();
        if (mPrintSettingsModel.cloud_templates != null) {
            for (CloudTemplateModel model : mPrintSettingsModel.cloud_templates) {
                // Matches paper size exactly; a null paper size matches nothing and gives an empty
                // list.
                if (model.paper_size.equals(paperSize))
                    cloudTemplateModels.add(model);
            }
        }
        return cloudTemplateModels;
    }

    private ArrayList<PrintTemplateModel> getPrintModelsOfCurPrinter() {
        ArrayList<PrintTemplateModel> cur_templates = new ArrayList<>();
        if (mPrintSettingsModel.templates != null && mPrintSettingsModel.templates.size() > 0) {
            for (PrintTemplateModel item : mPrintSettingsModel.templates) {
                // Templates are tied to printers by name, not by printer id.
                if (item.printer.equals(mSelectedPrinterModel.name))
                    cur_templates.add(item);
            }
        }
        return cur_templates;
    }

    private final static String PRINTER_NO_PRINT_MODEL = "请先配置对应打印机的模板";
    private final static String NO_SELECT_PRINT_MODEL = "没有选择打印模板";

    private String getParamJsonStr() {
        // A PC printer with both template groups empty cannot be saved.
        if (mSelectedPrinterModel.printerType.equals(PC) && mSelfModelSelectGroup.getChildCount() == 0 && mDefaultModelSelectGroup.getChildCount() == 0) {
            mActivity.showToast(PRINTER_NO_PRINT_MODEL);
            return "";
        }
        // A template must be selected in the group that matches the printer type.
        if ((mSelectedPrinterModel.printerType.equals(CLOUD) && selectedCloudPrintModel == null)
                || (mSelectedPrinterModel.printerType.equals(PC) && selectedPcPrintModel == null)) {
            mActivity.showToast(NO_SELECT_PRINT_MODEL);
            return "";
        }
        JSONObject paramsObject = new JSONObject();

        paramsObject.put("type", mPrintTypeEnum.tag);
        paramsObject.put("copies", mOneBtn.isChecked() ? 1 : 2);
        paramsObject.put("printer", mSelectedPrinterModel.name);
        paramsObject.put("printer_id", mSelectedPrinterModel.printerId);
        // PC printers send the PC template's ptid and printer_set_id; cloud printers send the
        // cloud ptid and 0 for print_set_id.
        paramsObject.put("ptid", mSelectedPrinterModel.printerType.equals(PC) ? selectedPcPrintModel.ptid : selectedCloudPrintModel.ptid);
        paramsObject.put("print_set_id", mSelectedPrinterModel.printerType.equals(PC) ? selectedPcPrintModel.printer_set_id : 0);
        paramsObject.put("printType", mSelectedPrinterModel.printerType);
        // Cloud printers also send the template type and paper size, plus col_span for TAGS or
        // PURCHASER_ITEMSKU when a column button is checked.
        if (mSelectedPrinterModel.printerType.equals(CLOUD)) {
            paramsObject.put("template_type", selectedCloudPrintModel.template_type);
            paramsObject.put("paper_size", (String) mSpinner.getSelectedItem());
            if (mPrintTypeEnum == PrintTypeEnum.TAGS||mPrintTypeEnum == PrintTypeEnum.PURCHASER_ITEMSKU) {
                int col = mSkusColGroup.getCheckedRadioButtonId();
                if (col == R.id.col_one) {
                    paramsObject.put("col_span", 1);
                } else if (col == R.id.col_two) {
                    paramsObject.put("col_span", 2);

                }
            }

        }
        return paramsObject.toJSONString();
    }

    private void saveSettings(String paramsObjectString) {
        List<Object> params = new ArrayList<Object>();
        mActivity.showProgress();
        params.add(paramsObjectString);
        // On success the dialog closes and a cached request is resent, otherwise "saved" is
        // toasted; on failure the dialog stays open for another try.
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "SaveSettings", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                mActivity.dismissProgress();
                mEasyPopup.dismiss();
                if (cacheParamsObject != null) {
                    print(cacheParamsObject);
                } else {
                    mActivity.showToast("保存成功");
                }
                // Drops the cached printers and templates so the next selection loads fresh
                // config.
                clear();

            }

            @Override
            public void onFailure(int msgCode, String msg) {
                showError(msg);
                mActivity.dismissProgress();
            }
        });
    }

    /**
     * Request held after a setup failure; saveSettings resends it, and print() drops it before
     * each send.
     */
    private JSONObject cacheParamsObject;

    private void showError(String msg) {

        // Dereferences mActivity without a null check, so it needs an attached activity; the
        // dialog's OK button broadcasts the popup dismissal.
        mActivity.playAir();
        JhtDialog jhtDialog = new JhtDialog(mActivity)
                .setType(JhtDialog.TYPE.ERROR)
                .setContent(msg);
        jhtDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });
        jhtDialog.show();
    }

    /**
     * Leaves mSelectedPrinterModel and cacheParamsObject as they are.
     */
    public void clear() {
        printerModels = null;
        selectedPcPrintModel = null;
        selectedCloudPrintModel = null;
    }

    public void setCallBack(OnCommitListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Request code for the chooser activity started in showPrintersDialog.
     */
    public static final int PRINT_REQUEST = 123000;
}
