/*
 * Edits the print template settings fetched from the server and sends them back. onCreate builds
 * the views, then loadData posts SearchPrintTmp and initViewData copies the returned
 * PrintSettingModel into the fields and buttons. While the user edits, onCheckedChanged writes
 * each button choice into the shared mPrintSettingModel. On commit, saveData copies the text
 * fields, remark rows, title size and QR pairs into that model, and savePrintSetting posts it as
 * JSON with SavePrintTmp. QR and remark rows can be added and deleted at runtime; the EditText
 * lists track the rows, and saveData reads from those lists.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.model.bean.PrintSettingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 打印设置
 */
public class PrintModelSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * edErweima and edErweimaName are the fixed first QR pair, and they also sit at index 0 of
     * qrCodeArray and qrNameArray.
     */
    private EditText edModelName, edErweima, edErweimaName,edPrintCount;
    private CheckBox rbtnTiaomaWithOrderCode, rbtnSpecInsteadName, rbtnShowBanlance;
    private RadioButton rbtnAnKuanPrint, rbtnSkuPrinte, rbtnOrderCrossPrint, rbtnAnKuanCrossPrint, rbtnCrossKuanSinglePrint;
    private RadioButton btnTSC, rbtnEscPos, btn11cm, btn10cm, btn8cm;
    private LinearLayout layoutOtherRemark;
    private ArrayList<EditText> otherRemarkEditArray;
    private RadioGroup titlesizeGroup;
    /**
     * Indices 0 to 2 are the boolean checkboxes, 3 to 7 the template buttons, 8 and 9 the printer
     * command type, and 10 to 12 the paper width. onCheckedChanged and swichModelRbtns rely on
     * this order.
     */
    private CompoundButton[] rbtnArray = new CompoundButton[13];
    private TextView tvRight;
    /**
     * Stays -1 until swichModelRbtns parses a template button's tag.
     */
    protected int modelIndex = -1;
    private RadioButton rbtnTitleSize1, rbtnTitleSize2, rbtnTitleSize3, rbtnTitleSize4;
    private LinearLayout qrLayout;
    private View addQrBtn;
    /**
     * aniView and aniQrView hold the background of the row that should slide in after its first
     * layout. They are null for rows built from loaded data.
     */
    private View addRemarkBtn, aniView, aniQrView;
    private EditText remarkEdit;
    /**
     * qrCodeArray and qrNameArray are kept in step by index, so the code and name at the same
     * position form one pair. saveData numbers its JSON keys by this position.
     */
    private ArrayList<EditText> qrCodeArray = new ArrayList<>();
    private ArrayList<EditText> qrNameArray = new ArrayList<>();
    /**
     * Stays null when the server returns nothing. It is created by the first checked button or by
     * saveData.
     */
    private PrintSettingModel mPrintSettingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_model_set);
        initView();
        // Must run after initView, because initViewData writes into the views found there.
        loadData();
    }

    private void initView() {
        initTitleLayout("模板配置");
        // remarkEdit is added at the end of initView, so saveData always sends at least one remark
        // string.
        otherRemarkEditArray = new ArrayList<>();
        edModelName = (EditText) findViewById(R.id.ed_model_name);
        edErweima = (EditText) findViewById(R.id.ed_qrcode);
        qrCodeArray.add(edErweima);
        edErweimaName = (EditText) findViewById(R.id.ed_qrname);
        qrNameArray.add(edErweimaName);
        edPrintCount = (EditText) findViewById(R.id.ed_print_count);
        layoutOtherRemark = (LinearLayout) findViewById(R.id.layout_other_remark);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        rbtnTiaomaWithOrderCode = (CheckBox) findViewById(R.id.rbtn_tiaoma_with_order_code);
        rbtnSpecInsteadName = (CheckBox) findViewById(R.id.rbtn_spec_instead_name);
        rbtnShowBanlance = (CheckBox) findViewById(R.id.rbtn_show_banlance);
        rbtnSkuPrinte = (RadioButton) findViewById(R.id.rbtn_sku_printe);
        rbtnAnKuanPrint = (RadioButton) findViewById(R.id.rbtn_an_kuan_print);
        rbtnOrderCrossPrint = (RadioButton) findViewById(R.id.rbtn_order_cross_print);
        rbtnAnKuanCrossPrint = (RadioButton) findViewById(R.id.rbtn_an_kuan_cross_print);
        rbtnCrossKuanSinglePrint = (RadioButton) findViewById(R.id.rbtn_cross_kuan_single_print);
        btnTSC = (RadioButton) findViewById(R.id.btn_TSC);
        rbtnEscPos = (RadioButton) findViewById(R.id.rbtn_esc_pos);
        btn11cm = (RadioButton) findViewById(R.id.btn_11cm);
        btn10cm = (RadioButton) findViewById(R.id.btn_10cm);
        btn8cm = (RadioButton) findViewById(R.id.btn_8cm);
        //初始化事件
        rbtnArray[0] = rbtnTiaomaWithOrderCode;
        rbtnArray[1] = rbtnSpecInsteadName;
        rbtnArray[2] = rbtnShowBanlance;
        rbtnArray[3] = rbtnSkuPrinte;
        rbtnArray[4] = rbtnAnKuanPrint;
        rbtnArray[5] = rbtnOrderCrossPrint;
        rbtnArray[6] = rbtnAnKuanCrossPrint;
        rbtnArray[7] = rbtnCrossKuanSinglePrint;
        rbtnArray[8] = btnTSC;
        rbtnArray[9] = rbtnEscPos;
        rbtnArray[10] = btn11cm;
        rbtnArray[11] = btn10cm;
        rbtnArray[12] = btn8cm;
        setLeftDrawable();
        rbtnTitleSize1 = findViewById(R.id.rbtn_textsize_1);
        rbtnTitleSize2 = findViewById(R.id.rbtn_textsize_2);
        rbtnTitleSize3 = findViewById(R.id.rbtn_textsize_3);
        rbtnTitleSize4 = findViewById(R.id.rbtn_textsize_4);

        ViewUtil.setLeftBtnImg(rbtnTitleSize1, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize2, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize3, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize4, 18);
        titlesizeGroup = findViewById(R.id.grou_titlesize);
        // rbtnTitleSize4 lies outside this group. Checking any button in the group (id > 0) clears
        // the custom size, so the two can never both be checked.
        titlesizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > 0) {
                    rbtnTitleSize4.setChecked(false);
                }
            }
        });

        // clearCheck reports id -1 to the group listener, which fails the id > 0 test and leaves
        // size4 alone, so size4 stays checked after this click.
        rbtnTitleSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlesizeGroup.clearCheck();
                rbtnTitleSize4.setChecked(true);
            }
        });
        qrLayout = findViewById(R.id.layout_qrcode);
        addQrBtn = findViewById(R.id.layout_add_qr);
        addQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQrLayout("", "");
            }
        });
        remarkEdit = (EditText) findViewById(R.id.ed_other_remark);
        otherRemarkEditArray.add(remarkEdit);
        addRemarkBtn = findViewById(R.id.layout_del);
        addRemarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOtherRemark("");
            }
        });
    }

    /**
     * 添加二维码item
     */
    private void addQrLayout(String code, String qrname) {
        // The row's layout_add_qr view is used as its delete button, and its view_plus icon is
        // hidden. An empty code means the user added the row, so only that case sets aniQrView and
        // focuses the code field.
        final View rootView = getLayoutInflater().inflate(R.layout.item_print_model_qrcode, null);

        if (code.equals("")) {
            aniQrView = rootView.findViewById(R.id.bg_qr);
        } else {
            aniQrView = null;
        }
        rootView.findViewById(R.id.view_plus).setVisibility(View.GONE);

        EditText edQrCode = (EditText) rootView.findViewById(R.id.ed_qrcode);
        EditText edQrName = rootView.findViewById(R.id.ed_qrname);
        // The row's fields are added to both lists at once, which keeps them paired until
        // delQrItem removes both together.
        qrCodeArray.add(edQrCode);
        qrNameArray.add(edQrName);
        View btnDel = rootView.findViewById(R.id.layout_add_qr);

        edQrCode.setText(code);
        edQrName.setText(qrname);
        if (StringUtil.isEmpty(code)) {
            edQrCode.requestFocus();
        }
        qrLayout.addView(rootView);
        // The listener removes itself after its first layout pass. It starts the slide only
        // while aniQrView is set, and onAnimationEnd clears it, so the animation runs once per
        // added row.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (aniQrView != null) {
                    aniQrView.setVisibility(View.VISIBLE);
                    Animator.translate(aniQrView, aniQrView.getLeft(), aniQrView.getLeft(), aniQrView.getTop(), aniQrView.getTop() + aniQrView.getHeight(), 500).addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animator) {
                            aniQrView = null;
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animator) {

                        }
                    });
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inflated row root is passed so the delete handler can find the row's own
                // fields and background by id.
                delQrItem((ViewGroup) rootView);
            }
        });
    }

    private void setLeftDrawable() {
        // Gives every one of the 13 buttons the 18-size left icon and routes all of their check
        // changes to onCheckedChanged.
        for (int i = 0; i < rbtnArray.length; i++) {
            ViewUtil.setLeftBtnImg(rbtnArray[i], 18);
            rbtnArray[i].setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // btn_commit saves the form. right_title_text_view adds a blank remark row, the same as
        // the add-remark button.
        int id = view.getId();
        if (id == R.id.btn_commit) {
            saveData();
        } else if (id == R.id.right_title_text_view) {
            addOtherRemark("");
        }
    }

    /**
     * 切换模板
     */
    private void swichModelRbtns(CompoundButton button) {
        // Parses the tag set on the button as an integer and keeps it in modelIndex.
        modelIndex = Integer.valueOf((String)button.getTag());
        // Clears slots 3 to 7, the clicked button included, and then re-checks only the clicked
        // one. This gives the template buttons single-choice behaviour whether or not they share a
        // group.
        for (int i = 0; i < 5; i++) {
            rbtnArray[i + 3].setChecked(false);
        }
        button.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Only a newly checked button sets printtmp, print_code or print_size. Unchecking a
        // template, printer or width button changes nothing, so each field keeps the last value
        // chosen.
        if (isChecked) {
            if (mPrintSettingModel == null) {
                mPrintSettingModel = new PrintSettingModel();
            }
            // Example: checking the SKU button sets printtmp to "2". initViewData maps "2" back to
            // rbtnSkuPrinte with the same table.
            if (compoundButton == rbtnArray[3]) {//SKU打印
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "2";
            } else if (compoundButton == rbtnArray[4]) {//按款式打印
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "0";
            } else if (compoundButton == rbtnArray[5]) {//订单交叉打印
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "1";
            } else if (compoundButton == rbtnArray[6]) {//按款式+交叉打印
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "3";
            } else if (compoundButton == rbtnArray[7]) {//交叉打印单一SKU
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "4";
            } else if (compoundButton == rbtnArray[8]) {//TSC
                mPrintSettingModel.print_code = "tsc";
            } else if (compoundButton == rbtnArray[9]) {//ESC_POS
                mPrintSettingModel.print_code = "esc";
            } else if (compoundButton == rbtnArray[10]) {
                mPrintSettingModel.print_size = "11";
            } else if (compoundButton == rbtnArray[11]) {
                mPrintSettingModel.print_size = "10";
            } else if (compoundButton == rbtnArray[12]) {
                mPrintSettingModel.print_size = "8";
            }
        }
        // The three checkboxes are stored whether they are checked or unchecked, as the strings
        // "true" and "false". initViewData reads them back with Boolean.parseBoolean.
        if (compoundButton == rbtnArray[0]) {//条码是否使用订单号
            mPrintSettingModel.barcode = String.valueOf(isChecked);
        } else if (compoundButton == rbtnArray[1]) {//是否使用规格代替名称
            mPrintSettingModel.propertie = String.valueOf(isChecked);
        } else if (compoundButton == rbtnArray[2]) {//是否显示客户应返款
            mPrintSettingModel.drp_amount = String.valueOf(isChecked);
        }

    }

    private void saveData() {
        if (mPrintSettingModel == null) {
            mPrintSettingModel = new PrintSettingModel();
        }
        // The fixed QR pair is also kept in the flat qrcode and qrname fields, next to the qrcodes
        // object built below.
        mPrintSettingModel.qrcode = edErweima.getText().toString();
        mPrintSettingModel.qrname = edErweimaName.getText().toString();
        mPrintSettingModel.title = edModelName.getText().toString();
        mPrintSettingModel.copies = edPrintCount.getText().toString();
        // The remarks list is rebuilt from the current rows in the order they were added, empty
        // ones included, so deleted rows do not linger.
        if (mPrintSettingModel.remarks == null) {
            mPrintSettingModel.remarks = new ArrayList<>();
        } else {
            mPrintSettingModel.remarks.clear();
        }
        for (EditText eText : otherRemarkEditArray) {
            mPrintSettingModel.remarks.add(eText.getText().toString());
        }
        // The grouped buttons map to "0", "1" and "2", and the custom button overrides this with
        // "100". If nothing is checked, a titlesize loaded from the server is kept, and the save
        // is refused only when none exists at all.
        int titlesizeId = titlesizeGroup.getCheckedRadioButtonId();
        if (titlesizeId == R.id.rbtn_textsize_1) {
            mPrintSettingModel.titlesize = "0";
        } else if (titlesizeId == R.id.rbtn_textsize_2) {
            mPrintSettingModel.titlesize = "1";
        } else if (titlesizeId == R.id.rbtn_textsize_3) {
            mPrintSettingModel.titlesize = "2";
        }
        if (rbtnTitleSize4.isChecked()) {//自定义
            mPrintSettingModel.titlesize = "100";
        }
        if (StringUtil.isEmpty(mPrintSettingModel.titlesize)) {
            showToast("请选择标题文字大小");
            return;
        }
        // Pairs are numbered by list position: index 0 gives keys qrcode and qrname, and index i
        // gives qrcodei and qrnamei. Example: with the fixed pair and rows A and B, deleting A
        // sends qrcode, qrname, qrcode1 and qrname1, where the keys ending in 1 hold B. The
        // numbering always stays contiguous.
        mPrintSettingModel.qrcodes = new JSONObject();
        for (int i=0;i<qrCodeArray.size();i++) {
            String keyStr = i==0?"":i+"";
            mPrintSettingModel.qrcodes.put("qrcode"+keyStr, qrCodeArray.get(i).getText().toString());
            mPrintSettingModel.qrcodes.put("qrname"+keyStr, qrNameArray.get(i).getText().toString());
        }
        savePrintSetting();
    }

    private void loadData() {
        DialogJst.startLoading(PrintModelSetActivity.this);
        // The loading dialog is stopped on both success and failure. An empty result or empty JSON
        // object leaves the form blank and mPrintSettingModel null.
        NetHelper.post("/app/storefront/bill/sale_new.aspx", "SearchPrintTmp", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String info) {
                DialogJst.stopLoading();
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jso = JSONObject.parseObject(result);
                    if (!jso.isEmpty()) {
                        PrintSettingModel model = JSONObject.toJavaObject(jso, PrintSettingModel.class);
                        initViewData(model);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
            }
        });
    }

    private void initViewData(PrintSettingModel model) {
        // The model is stored first because the setChecked calls below fire onCheckedChanged. The
        // listener then writes into this loaded model instead of creating a fresh one.
        mPrintSettingModel = model;
        edModelName.setText(model.title);
        edErweima.setText(model.qrcode);
        edErweimaName.setText(model.qrname);
        edPrintCount.setText(model.copies);
        // Blank remarks are skipped. Index 0 goes into the fixed remarkEdit, and every later
        // non-blank remark gets a new row. If remark 0 is blank, the fixed field stays empty and
        // remark 1 still becomes a new row.
        if (model.remarks != null && model.remarks.size() > 0) {
            for (int i = 0; i < model.remarks.size(); i++) {
                String remark = model.remarks.get(i);
                if (StringUtil.isEmpty(remark)){
                    continue;
                }
                if (i == 0) {
                    remarkEdit.setText(model.remarks.get(0));
                } else {
                    addOtherRemark(remark);
                }

            }
        }
        edModelName.requestFocus();
        rbtnTiaomaWithOrderCode.setChecked(Boolean.parseBoolean(model.barcode));
        rbtnSpecInsteadName.setChecked(Boolean.parseBoolean(model.propertie));
        rbtnShowBanlance.setChecked(Boolean.parseBoolean(model.drp_amount));
        if (model.titlesize != null) {
            switch (model.titlesize) {
                case "0":
                    rbtnTitleSize1.setChecked(true);
                    break;
                case "1":
                    rbtnTitleSize2.setChecked(true);
                    break;
                case "2":
                    rbtnTitleSize3.setChecked(true);
                    break;
            }
            // Any value not found in "012" marks the custom size. Example: "100" gives indexOf -1
            // and checks size4, while "1" gives 1 and leaves size4 unchecked after rbtnTitleSize2
            // was checked.
            rbtnTitleSize4.setChecked("012".indexOf(model.titlesize) < 0);
        }
        if (model.printtmp != null) {
            switch (model.printtmp) {
                case "0":
                    rbtnAnKuanPrint.setChecked(true);
                    break;
                case "1":
                    rbtnOrderCrossPrint.setChecked(true);
                    break;
                case "2":
                    rbtnSkuPrinte.setChecked(true);
                    break;
                case "3":
                    rbtnAnKuanCrossPrint.setChecked(true);
                    break;
                case "4":
                    rbtnCrossKuanSinglePrint.setChecked(true);
                    break;
            }
        }
        if (model.print_code != null) {
            switch (model.print_code) {
                case "esc":
                    rbtnEscPos.setChecked(true);
                    break;
                case "tsc":
                    btnTSC.setChecked(true);
                    break;
            }
        }
        if (model.print_size != null) {
            switch (model.print_size) {
                case "11":
                    btn11cm.setChecked(true);
                    break;
                case "10":
                    btn10cm.setChecked(true);
                    break;
                case "8":
                    btn8cm.setChecked(true);
                    break;
            }
        }
        JSONObject qrcodes = model.qrcodes;
        // Data that has only the flat qrcode and qrname fields is turned into a one-pair qrcodes
        // object. This happens only when both fields are non-empty.
        if (qrcodes == null||qrcodes.isEmpty()) {
            if (!StringUtil.isEmpty(model.qrcode) && !StringUtil.isEmpty(model.qrname)) {
                qrcodes = new JSONObject();
                qrcodes.put("qrcode", model.qrcode);
                qrcodes.put("qrname", model.qrname);
            }
        }

        if (qrcodes != null) {
            // Pairs are read only when the key count is even. Example: 4 keys give repeat 2; 3
            // keys give repeat 0 and add no rows, leaving only the flat fields set above.
            int size = qrcodes.size();
            int repeat = 0;
            if (size % 2 == 0) {
                repeat = size / 2;
            }
            for (int i = 0; i < repeat; i++) {
                String keyStr = i==0?"":""+i;
                // A pair is used only if both of its keys exist. Pair 0 fills the fixed fields,
                // and each later pair adds a row through addQrLayout with a non-empty code, so
                // those rows skip the slide-in.
                if(qrcodes.containsKey("qrcode"+keyStr)&&qrcodes.containsKey("qrname"+keyStr)) {
                    if (i == 0) {
                        edErweima.setText(qrcodes.getString("qrcode"));
                        edErweimaName.setText(qrcodes.getString("qrname"));
                    } else {
                        addQrLayout(qrcodes.getString("qrcode" + keyStr), qrcodes.getString("qrname" + keyStr));
                    }
                }
            }
        }

    }

    private void savePrintSetting() {
        List<Object> objects = new ArrayList<>();
        // The whole model is sent as one JSON string, the only item in the argument list.
        objects.add(JSON.toJSONString(mPrintSettingModel));
        DialogJst.startLoading(PrintModelSetActivity.this);
        NetHelper.post("/app/storefront/bill/sale_new.aspx", "SavePrintTmp", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String info) {
                DialogJst.stopLoading();
                showToast("保存成功!");
                // The screen closes only after the server accepts the save. On failure the dialog
                // is hidden and the form stays open for another try.
                finish();
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
            }
        });
    }

    /**
     * 添加备注
     */
    private void addOtherRemark(String remark) {
        final View rootView = getLayoutInflater().inflate(R.layout.item_print_model_other_remark, null);
        // As in addQrLayout, only a blank remark (added by the user) sets aniView for the
        // slide-in. The new field takes focus whether it is blank or not.
        if (remark.equals("")) {
            aniView = rootView.findViewById(R.id.bg);
        } else {
            aniView = null;
        }
        EditText ed = (EditText) rootView.findViewById(R.id.ed_other_remark);
        View btnDel = rootView.findViewById(R.id.layout_del);
        ed.setText(remark);
        ed.requestFocus();

        rootView.findViewById(R.id.view_plus_remark).setVisibility(View.GONE);
        // The row's EditText joins otherRemarkEditArray so saveData includes it. delItem takes it
        // out again when the row is removed.
        otherRemarkEditArray.add(ed);
        layoutOtherRemark.addView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (aniView != null) {
                    aniView.setVisibility(View.VISIBLE);
                    // The row's bg view is shown and moved down from its top by its own height,
                    // with duration argument 500. onAnimationEnd clears aniView so a later layout
                    // pass does not replay it.
                    Animator.translate(aniView, aniView.getLeft(), aniView.getLeft(), aniView.getTop(), aniView.getTop() + aniView.getHeight(), 500).addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animator) {
                            aniView = null;
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animator) {

                        }
                    });
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delItem(v);
            }
        });
    }

    private void delItem(View btn) {
        // The delete button's direct parent is taken as the row root, which is the view added to
        // layoutOtherRemark.
        final ViewGroup rootView = (ViewGroup) btn.getParent();
        View bg = rootView.findViewById(R.id.bg);
        bg.setVisibility(View.VISIBLE);
        View topRootView = rootView.getChildAt(0);
        // The bg slides back up, from the bottom of the row's first child to its top. The row is
        // removed only when the animation ends.
        Animator.translate(bg, topRootView.getLeft(), topRootView.getLeft(), topRootView.getTop() + topRootView.getHeight(), topRootView.getTop(), 500).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                // The position and child count are read before the row is removed, so the focus
                // choice below uses the old layout.
                int index = layoutOtherRemark.indexOfChild(rootView);
                int childCount = layoutOtherRemark.getChildCount();
                layoutOtherRemark.removeView(rootView);
                // The row's child at position 2 is dropped from otherRemarkEditArray. The remark
                // leaves the saved list only when that child is the row's EditText.
                otherRemarkEditArray.remove(rootView.getChildAt(2));
                // Example: with three rows, deleting index 2 focuses index 1, and deleting index 0
                // focuses the row that has moved to index 0. When only one row existed, focus is
                // not moved.
                if (childCount > 1) {
                    if (index > 0) {
                        layoutOtherRemark.getChildAt(index - 1).requestFocus();
                    } else if (index == 0) {
                        layoutOtherRemark.getChildAt(0).requestFocus();
                    }
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
    }

    private void delQrItem(ViewGroup rootView) {
        // Uses the same upward slide as delItem, but on the QR row's bg_qr view.
        View bg = rootView.findViewById(R.id.bg_qr);
        bg.setVisibility(View.VISIBLE);
        View topRootView = rootView.getChildAt(0);
        Animator.translate(bg, topRootView.getLeft(), topRootView.getLeft(), topRootView.getTop() + topRootView.getHeight(), topRootView.getTop(), 500).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                // Both fields are looked up by id inside this row and removed from their lists
                // together, which keeps the code and name pairs aligned for saveData.
                View childView = rootView.findViewById(R.id.ed_qrcode);
                qrCodeArray.remove(childView);
                childView = rootView.findViewById(R.id.ed_qrname);
                qrNameArray.remove(childView);
                qrLayout.removeView(rootView);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
    }
}
