/*
 * Runs a form screen that either creates a new purchaser or edits an existing one, chosen by the
 * boolean intent extra "isDefaultAddress". onCreate finds the views, wires the listeners, then
 * initData picks the mode. Add mode loads per-grade default debt limits into mLevelFunRule and
 * preselects grade 1. Edit mode binds a DistributorModel, taken from the "drpModel" extra or
 * fetched by the "id" extra. The province/city/district names are shared state filled from the
 * bound model, the bottom address selector or server-side parsing of pasted text, and
 * addDataSubmit validates everything, saves it and returns the result through setResult.
 */
package com.tortarel.juhuotong.speed.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.IntellectAddressModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerReceiverApi;
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressController;
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.widget.address.OnAddressSelectedListener;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.DrpCategoryModel;
import com.tortarel.juhuotong.speed.ui.home.popu.ChooseDrpCategoryDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

/**
 * @detail 新增采购商
 */
@Deprecated
public class AddDrpsActivity extends BaseActivity implements OnAddressSelectedListener {

    /**
     * Rebuilt on each showAddressSelectDialog call and kept in this field so onAddressSelected can
     * dismiss it after a pick.
     */
    private AddressSelectorBottomDialog mAddressSelectorDialog;
    private EditText mRemarkEdit;
    private View mProvinceGroup;
    private TextView mAddressAreaTxt;
    private EditText mBillingName;
    private EditText mDebtLimit;
    private EditText mSpecialicAddress;
    private EditText mIntellicAddress;
    private TextView mConfirmBtn;
    private TextView mClearBtn;
    private RadioGroup mRadioGroup;
    private EditText mInitDebt;
    /**
     * Selected province, city and district names. bindData, onAddressSelected and the parse
     * response write them; refreshAddressDistictText, showAddressSelectDialog and the submit
     * validation read them.
     */
    private String mSelectStateName;
    private String mSelectCityName;
    private String mSelectDistrictName;
    private EditText mReceiverMobileTxt;
    private EditText mReceiverNameTxt;
    private TextView rightText;
    private EditText mUserName;
    private EditText mPhone;
    private LinearLayout mLLUserName;
    private LinearLayout mLLPhone;
    private LinearLayout mLLState;
    private LinearLayout MLLRelation;
    /**
     * True in add mode. It switches the title and button text, which rows are shown, whether the
     * purchaser phone is validated, where cusName comes from, and whether the address dialog opens
     * preset.
     */
    private boolean isAddDrop;
    /**
     * Customer id from the "id" extra in edit mode; used by loadData and sent as cusId on save.
     */
    private String mId;
    private ImageView mImgQr;
    /**
     * Purchaser being edited. It is null in add mode and stays null in edit mode until loadData
     * succeeds; addDataSubmit refuses to save an edit while it is null.
     */
    private DistributorModel distributorModel;
    private TextView mTvCooperation;
    private TextView mTvRelation;
    private TextView mTvUserName;
    private TextView mTvState;
    private SlideSwitch mSwitchState;
    /**
     * Enabled flag set by bindData and the state switch listener; it is only put on the request in
     * edit mode.
     */
    private boolean enabled;
    private View mChooseCategoryBtn;
    private TextView mCategoryText;
    /**
     * Created on the first showChooseCategoryDialog call. Whether it exists decides if the
     * category row calls getAllCategory or just reopens the dialog.
     */
    ChooseDrpCategoryDialog chooseDrpCategoryDialog;
    /**
     * Opened full-screen when the QR image is tapped, and only when non-empty.
     */
    private String urlStr;
    private TextView mQiankuanTipText;
    /**
     * Default debt limit per grade: index 0 is grade 1 and index 4 is grade 5. Every slot starts
     * as "0". getFundRule fills it, and the grade listener reads it for the hint text.
     */
    private final String[] mLevelFunRule = new String[]{"0", "0", "0", "0", "0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drps);
        // Order matters: views must exist before listeners attach, and initListener must run
        // before initData, because checking a grade in bindData or getFundRule only sets level
        // through the grade listener.
        initView();
        initListener();
        initData();
        updateKeyboardEnable();
    }


    private void initView() {
        mCategoryText = findViewById(R.id.tv_category);
        rightText = findViewById(R.id.right_title_text_view);
        mRemarkEdit = findViewById(R.id.et_remark);
        mProvinceGroup = findViewById(R.id.province_view);
        mAddressAreaTxt = findViewById(R.id.address_area);
        mIntellicAddress = findViewById(R.id.intellic_address);
        mReceiverNameTxt = findViewById(R.id.receiver_name);
        mReceiverMobileTxt = findViewById(R.id.receiver_mobile);
        mConfirmBtn = findViewById(R.id.confirm_intellic);
        mClearBtn = findViewById(R.id.clear_intellic);
        mSpecialicAddress = findViewById(R.id.specialic_address);
        mRadioGroup = findViewById(R.id.rg_grade);
        mDebtLimit = findViewById(R.id.et_debt_limit);
        mInitDebt = findViewById(R.id.et_init_debt);
        mBillingName = findViewById(R.id.et_billing_name);
        mUserName = findViewById(R.id.et_user_name);
        mPhone = findViewById(R.id.et_phone);
        mLLUserName = findViewById(R.id.ll_user_name);
        mLLPhone = findViewById(R.id.ll_phone);
        mView = findViewById(R.id.view);
        mLLTitle = findViewById(R.id.ll_title);
        mTvWarn = findViewById(R.id.tv_warn);
        mllDebtLimit = findViewById(R.id.ll_debt_limit);
        mLLState = findViewById(R.id.ll_state);
        MLLRelation = findViewById(R.id.ll_relation);
        mImgQr = findViewById(R.id.img_qr);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvState = findViewById(R.id.tv_state);
        mSwitchState = findViewById(R.id.switch_state);
        mTvRelation = findViewById(R.id.tv_relation);
        mTvCooperation = findViewById(R.id.tv_cooperation);
        mChooseCategoryBtn = findViewById(R.id.layout_category);
        mQiankuanTipText = findViewById(R.id.tv_qiankuan_tip);
    }

    private void initListener() {
        // The first tap goes to getAllCategory. Later taps reopen the existing dialog with null
        // data, which showChooseCategoryDialog then ignores because the dialog is already bound.
        mChooseCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseDrpCategoryDialog == null) {
                    getAllCategory();
                } else {
                    showChooseCategoryDialog(null);
                }
            }
        });
        mSwitchState.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                enabled = true;
                mTvState.setText("启用");
            }

            @Override
            public void close() {
                // Switching off asks for confirmation first. The first callback puts the switch
                // back on and leaves enabled unchanged; the second records the disabled state and
                // its label.
                JhtDialog.showConfirm(AddDrpsActivity.this, "停用后无法使用该客户继续开单？", view -> mSwitchState.setState(true, false), view -> {
                    enabled = false;
                    mTvState.setText("停用");
                });
            }
        });
        mInitDebt.addTextChangedListener(new FloatTextWatcher(8, 2));
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked radio id to level "1" to "5"; any other id leaves level as it
                // was.
                if (i == R.id.rb_grade1) {
                    level = "1";
                } else if (i == R.id.rb_grade2) {
                    level = "2";
                } else if (i == R.id.rb_grade3) {
                    level = "3";
                } else if (i == R.id.rb_grade4) {
                    level = "4";
                } else if (i == R.id.rb_grade5) {
                    level = "5";
                }

                // The hint shows the chosen grade's default limit with two decimals. For example,
                // level "3" gives index 2, so mLevelFunRule[2] is shown. Any exception from the
                // lookup or the formatting is swallowed and the hint stays unchanged.
                try {
                    mQiankuanTipText.setText("若未设置欠款额度，系统会自动取客户对应等级的欠款额度(" + StringEKt.formatNumber(mLevelFunRule[StringUtil.toInt(level) - 1], 2) + ")");
                } catch (Exception ignored) {

                }
            }
        });
        mIntellicAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both the parse and clear buttons are enabled only while the paste box holds
                // non-empty text.
                if (editable == null || StringUtil.isEmpty(editable.toString())) {
                    mConfirmBtn.setEnabled(false);
                    mClearBtn.setEnabled(false);
                } else {
                    mConfirmBtn.setEnabled(true);
                    mClearBtn.setEnabled(true);
                }
            }
        });
        // Every one of these views shares onMultiClickListener, which dispatches on the view id.
        mConfirmBtn.setOnClickListener(onMultiClickListener);
        mClearBtn.setOnClickListener(onMultiClickListener);
        mProvinceGroup.setOnClickListener(onMultiClickListener);
        mAddressAreaTxt.setOnClickListener(onMultiClickListener);
        rightText.setOnClickListener(onMultiClickListener);
        mImgQr.setOnClickListener(onMultiClickListener);
        mTvCooperation.setOnClickListener(onMultiClickListener);
    }


    private void initData() {
        // The boolean extra "isDefaultAddress" selects add mode when true; when it is missing the
        // screen edits.
        isAddDrop = getIntent().getBooleanExtra("isDefaultAddress", false);
        if (isAddDrop) {
            rightText.setText("保存");
            initTitleLayout("新增采购商");
            // getFundRule's callbacks also check grade 1, which gives level its first value in add
            // mode.
            getFundRule();
        } else {
            ((View) mQiankuanTipText.getParent()).setVisibility(View.GONE);
            rightText.setText("完成");
            initTitleLayout("编辑采购商");
            mTvWarn.setVisibility(View.GONE);
            mLLUserName.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            mLLTitle.setVisibility(View.VISIBLE);
            mId = getIntent().getStringExtra("id");
            distributorModel = getIntent().getParcelableExtra("drpModel");
            // A model passed in is bound directly; otherwise the details are fetched by mId before
            // binding.
            if (distributorModel == null) {
                loadData();
            } else {
                bindData();
            }
        }
    }

    /**
     * @detail 获取采购商信息
     */
    private void loadData() {
        showProgress();
        // On success the model is stored before bindData reads it. On error the form stays empty
        // and distributorModel stays null, so a later save stops with a toast.
        CustomerApi.getDrpDetail(mId, new OkHttpCallback<DistributorModel>() {
            @Override
            public void onResponse(int code, DistributorModel o, int page) {
                distributorModel = o;
                dismissProgress();
                bindData();
            }

            @Override
            public void onError(int errorCode, String msg, int id, OkHttpRequest okHttpRequest) {
                super.onError(errorCode, msg, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(AddDrpsActivity.this, msg);
            }
        });
    }

    private void bindData() {
        // Copies the model into the form. Optional text fields are written only when non-empty, so
        // the layout's own text stays otherwise.
        mTvUserName.setText(distributorModel.cusName);
        String mobile = distributorModel.mobile;
        if (!TextUtils.isEmpty(mobile)) {
            mPhone.setText(mobile);
        }
        String alias = distributorModel.alias;
        if (!TextUtils.isEmpty(alias)) {
            mBillingName.setText(alias);
        }
        String categoryName = distributorModel.categoryName;
        if (!TextUtils.isEmpty(categoryName)) {
            mCategoryText.setText(categoryName);
            // The category id is kept as the view's tag, next to the shown name.
            mCategoryText.setTag(distributorModel.categoryId);
        }
        // Checking a grade fires the grade listener, which sets level; unknown values fall back to
        // grade 1. level and enabled are dereferenced directly, so the model must carry both as
        // non-null strings.
        if (distributorModel.level.equals("1")) {
            mRadioGroup.check(R.id.rb_grade1);
        } else if (distributorModel.level.equals("2")) {
            mRadioGroup.check(R.id.rb_grade2);
        } else if (distributorModel.level.equals("3")) {
            mRadioGroup.check(R.id.rb_grade3);
        } else if (distributorModel.level.equals("4")) {
            mRadioGroup.check(R.id.rb_grade4);
        } else if (distributorModel.level.equals("5")) {
            mRadioGroup.check(R.id.rb_grade5);
        } else {
            mRadioGroup.check(R.id.rb_grade1);
        }
        // enabled arrives as a string and only the exact value "true" counts as enabled.
        if (distributorModel.enabled.equals("true")) {
            mSwitchState.setState(true);
            enabled = true;
            mTvState.setText("启用");
        } else {
            mSwitchState.setState(false, false);
            enabled = false;
            mTvState.setText("停用");
        }

        status = "distributorModel.status";
        if ("distributorModel.status".equals("Cancelled")) {
            mTvRelation.setText("作废");
            mTvCooperation.setVisibility(View.GONE);
        } else if (status.equals("Confirmed")) {
            mTvRelation.setText("生效");
            mTvCooperation.setText("终止合作");
            mTvCooperation.setVisibility(View.VISIBLE);
        } else if (status.equals("WaitConfirm")) {
            mTvRelation.setText("待审核");
            mTvCooperation.setText("同意");
            mTvCooperation.setVisibility(View.VISIBLE);
        } else if (status.equals("Refuse")) {
            mTvRelation.setText("申请被拒绝");
            mTvCooperation.setVisibility(View.GONE);
        } else {
            mTvRelation.setText("");
            mTvCooperation.setText("");
            mTvCooperation.setVisibility(View.GONE);
        }
        String maxAr = distributorModel.maxAr;
        if (!TextUtils.isEmpty(maxAr)) {
            // Debt amounts are shown formatted with two decimals.
            mDebtLimit.setText(StringEKt.formatNumber(maxAr, 2));
        }
        String beginAr = distributorModel.beginAr;
        if (!TextUtils.isEmpty(beginAr)) {
            mInitDebt.setText(StringEKt.formatNumber(beginAr, 2));
        }
        String remark = distributorModel.remark;
        if (!TextUtils.isEmpty(remark)) {
            mRemarkEdit.setText(remark);
        }
        String state = distributorModel.state;
        // The region names are copied only when state is non-empty; city and district are then
        // copied as they are, even if empty.
        if (!TextUtils.isEmpty(state)) {
            mSelectStateName = state;
            mSelectCityName = distributorModel.city;
            mSelectDistrictName = distributorModel.district;
            refreshAddressDistictText();
        }
        String address = distributorModel.address;
        if (!StringUtil.isEmpty(address)) {
            mSpecialicAddress.setText(address);
        }
        // Receiver contact and mobile are set without an emptiness check, unlike the fields above.
        mReceiverMobileTxt.setText(distributorModel.receiverMobile);
        mReceiverNameTxt.setText(distributorModel.contact);
    }


    private void addDataSubmit() {
        final String receiver = mReceiverNameTxt.getText().toString();
        final String receiverMobile = mReceiverMobileTxt.getText().toString();
        // Validation stops at the first failure with a toast. The billing name is the only field
        // that is always required.
        if (TextUtils.isEmpty(mBillingName.getText().toString())) {
            showToast("请输入开单名称");
            return;
        }
        // The purchaser phone is checked only in add mode, and only when something was typed.
        if (isAddDrop && !TextUtils.isEmpty(mPhone.getText().toString())) {
            if (!StringUtil.isPhoneNum(mPhone.getText().toString())) {
                showToast("请输入正确的采购商手机号");
                return;
            }
        }
        // Receiver details are all-or-nothing. If receiver name, mobile, state and detailed
        // address are all empty, the block is skipped. If any one is filled, all must be valid:
        // typing only a name fails at the mobile check. City and district are not part of the
        // trigger but are required inside the block.
        if (!(TextUtils.isEmpty(receiver) && TextUtils.isEmpty(receiverMobile) && TextUtils.isEmpty(mSelectStateName) && TextUtils.isEmpty(mSpecialicAddress.getText().toString()))) {
            if (TextUtils.isEmpty(receiver)) {
                showToast("请输入收货人姓名");
                return;
            }
            if (!StringUtil.isPhoneNum(receiverMobile)) {
                showToast("请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(mSelectStateName) || TextUtils.isEmpty(mSelectCityName) || TextUtils.isEmpty(mSelectDistrictName)) {
                showToast("请选择正确的省市区");
                return;
            }
            if (TextUtils.isEmpty(mSpecialicAddress.getText().toString())) {
                showToast("请输入详细地址");
                return;
            }
        }
        SaveCustomerRequest request = new SaveCustomerRequest();
        request.setAlias(mBillingName.getText().toString());
        // level is null if no grade was ever checked.
        request.setLevel(level);
        if (!TextUtils.isEmpty(mInitDebt.getText().toString())) {
            request.setBeginAr(mInitDebt.getText().toString());
        }
        if (isAddDrop) {
            // In add mode cusName is the user name, falling back to the billing name when that is
            // empty.
            if (!TextUtils.isEmpty(mUserName.getText().toString())) {
                request.setCusName(mUserName.getText().toString());
            } else {
                request.setCusName(mBillingName.getText().toString());
            }
        } else {
            // In edit mode the save is abandoned if the purchaser never loaded, because cusName
            // comes from the model.
            if (null == distributorModel) {
                ToastUtil.getInstance().showToast("信息获取失败，请退出当前界面重试！");
                return;
            }
            request.setCusName(distributorModel.cusName);
            request.setCusId(mId);
            request.setEnabled(enabled);
        }
        if (!TextUtils.isEmpty(mPhone.getText().toString())) {
            request.setMobile(mPhone.getText().toString());
        }
        if (!TextUtils.isEmpty(mDebtLimit.getText().toString())) {
            request.setMaxAr(mDebtLimit.getText().toString());
        }

        // Receiver and address fields are sent even when empty, so an all-empty receiver block is
        // saved as blank values.
        request.setContact(mReceiverNameTxt.getText().toString());
        request.setReceiverMobile(mReceiverMobileTxt.getText().toString());
        request.setState(mSelectStateName);
        request.setCity(mSelectCityName);
        request.setDistrict(mSelectDistrictName);
        request.setAddress(mSpecialicAddress.getText().toString());
        request.setRemark(mRemarkEdit.getText().toString());
        // The loading dialog stays up until either callback stops it.
        DialogJst.startLoading(this);
        CustomerApi.customerSave(request)
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(
                        s -> {
                            DialogJst.stopLoading();
                            if (isAddDrop) {
                                showToast("新增采购商成功");
                            } else {
                                showToast("修改成功");
                            }
                            // The result carries "id" only when the server returned a non-empty
                            // string, which is otherwise just logged. "name" is always the billing
                            // name, and RESULT_OK is set before finish.
                            Intent intent = new Intent();
                            if (!TextUtils.isEmpty(s)) {
                                intent.putExtra("id", s);
                            } else {
                                Timber.tag("123===").e("AddDrpsActivity新增采购商返回数据错误：" + s);
                            }
                            intent.putExtra("name", mBillingName.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        },
                        e -> {
                            DialogJst.stopLoading();
                            JhtDialog.showError(this, e.getMessage());
                        }
                );
    }

    /**
     * 解析收货信息
     */
    private void getIntellectAddressInput(String content) {
        showProgress();
        // Sends the pasted text to the server for parsing. A null response only dismisses the
        // progress.
        CustomerReceiverApi.parseReceiverAddress(content, new OkHttpCallback<IntellectAddressModel>() {
            @Override
            public void onResponse(int code, IntellectAddressModel o, int page) {
                dismissProgress();
                if (o != null) {
                    // If all three region parts come back empty the user is warned and the
                    // previous selection is kept. Otherwise all three are overwritten together,
                    // even the empty ones.
                    if (StringUtil.isEmpty(o.state) && StringUtil.isEmpty(o.city) && StringUtil.isEmpty(o.district)) {
                        showToast("请输入正确的省市区地址");
                    } else {
                        mSelectStateName = o.state;
                        mSelectCityName = o.city;
                        mSelectDistrictName = o.district;
                    }
                    // Address, contact and mobile overwrite the form only when the parse returned
                    // them.
                    refreshAddressDistictText();
                    if (!StringUtil.isEmpty(o.address)) {
                        mSpecialicAddress.setText(o.address);
                    }
                    if (!StringUtil.isEmpty(o.contact)) {
                        mReceiverNameTxt.setText(o.contact);
                    }
                    if (!StringUtil.isEmpty(o.mobile)) {
                        mReceiverMobileTxt.setText(o.mobile);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg, int id, OkHttpRequest okHttpRequest) {
                super.onError(errorCode, msg, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(AddDrpsActivity.this, msg);
            }
        });
    }

    private void showAddressSelectDialog() {
        // Add mode opens the selector with no preset. Edit mode presets it with the current names
        // so the picker starts there.
        if (isAddDrop) {
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, null);
        } else {
            AddressModel addressModel = new AddressModel();
            addressModel.state = mSelectStateName;
            addressModel.city = mSelectCityName;
            addressModel.district = mSelectDistrictName;
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, addressModel);
        }
        mAddressSelectorDialog.setOnAddressSelectedListener(this);
        mAddressSelectorDialog.show();
    }

    @Override
    public void onAddressSelected(ProvinceModel province, CityModel city, CountryModel country, StreeModel street) {
        // A pick counts only when province, city and country are all non-null; street is ignored.
        // The dialog is dismissed either way.
        if (province == null || city == null || country == null) {
            //do nothing
        } else {
            mSelectStateName = province.label;
            mSelectCityName = city.label;
            mSelectDistrictName = country.label;
            refreshAddressDistictText();
        }
        if (mAddressSelectorDialog != null && mAddressSelectorDialog.isShowing()) {
            mAddressSelectorDialog.dismiss();
        }
    }

    private void refreshAddressDistictText() {
        if (mAddressAreaTxt != null) {
            // Parts are joined with single spaces, so state "Zhejiang", city "Hangzhou" and an
            // empty district show "Zhejiang Hangzhou ". When all three are empty the text is left
            // as it was, not cleared.
            String tvStr = (StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName) + (StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName) + (StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName);
            if (!StringUtil.isEmpty(tvStr)) {
                mAddressAreaTxt.setText((StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName) + " "
                        + (StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName) + " "
                        + (StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName));
            }
        }
    }


    /**
     * 获取默认欠款额度
     */
    private void getFundRule() {
        DialogJst.startLoading(this);
        // Results are delivered on the main thread because the callbacks touch views.
        CustomerApi.getCustomerLevels()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(
                        s -> {
                            for (CustomLevelMsg model : s) {
                                try {
                                    // For example, level "2" with maxAr "500" sets
                                    // mLevelFunRule[1] to "500". Levels outside 1 to 5, or ones
                                    // that throw while parsing, are skipped.
                                    int index = StringUtil.toInt(model.getLevel()) - 1;
                                    if (index > -1 && index < mLevelFunRule.length) {
                                        mLevelFunRule[index] = model.getMaxAr();
                                    }
                                } catch (Exception ignore) {

                                }
                            }
                            // Checking grade 1 fires the grade listener, which sets level and
                            // shows the hint with the values just loaded.
                            mRadioGroup.check(R.id.rb_grade1);
                            dismissProgress();
                        },
                        e -> {
                            JhtDialog.showError(this, e.getMessage());
                            // On error the array keeps its "0" defaults, so the grade 1 hint shows
                            // zero.
                            mRadioGroup.check(R.id.rb_grade1);// 如果发生异常则在默认选择等级1
                            dismissProgress();
                        }
                );

    }

    private void getAllCategory() {
        showProgress();
    }

    private ArrayList<DrpCategoryModel> initCategoryModels(ArrayList<DrpCategoryModel> categoryModels) {
        if (categoryModels == null) {
            categoryModels = new ArrayList<>();
        }
        for (DrpCategoryModel item : categoryModels) {
            if (item.children == null) {
                item.children = new ArrayList<DrpCategoryModel>();
            }
            for (DrpCategoryModel item2 : item.children) {
                if (item2.children == null) {
                    item2.children = new ArrayList<DrpCategoryModel>();
                }
                item2.children.add(0, getNoCategoryModel(item2.name, item2.id));
            }
            item.children.add(0, getNoCategoryModel(item.name, item.id));
        }
        categoryModels.add(0, getNoCategoryModel("", ""));
        return categoryModels;
    }

    private DrpCategoryModel getNoCategoryModel(String level1Name, String level1Id) {
        DrpCategoryModel model = new DrpCategoryModel();
        model.name = "不限";
        model.parentName = level1Name;
        model.parentId = level1Id;
        return model;
    }

    private void showChooseCategoryDialog(ArrayList<DrpCategoryModel> data) {
        // The dialog is built and bound only on the first call; later calls ignore data and just
        // show it again.
        if (chooseDrpCategoryDialog == null) {
            chooseDrpCategoryDialog = new ChooseDrpCategoryDialog(AddDrpsActivity.this);
            chooseDrpCategoryDialog.bindData(data);
            chooseDrpCategoryDialog.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object entity, String data) {
                    DrpCategoryModel model = (DrpCategoryModel) entity;
                    // An entry with an empty id stands for its parent, so the parent's name and id
                    // are shown and kept in the tag instead.
                    if (StringUtil.isEmpty(model.id)) {
                        mCategoryText.setText(model.parentName);
                        mCategoryText.setTag(model.parentId);
                    } else {
                        mCategoryText.setText(model.name);
                        mCategoryText.setTag(model.id);
                    }
                }
            });
        }
        chooseDrpCategoryDialog.show();
    }

    private LinearLayout mllDebtLimit;
    private TextView mTvWarn;
    private LinearLayout mLLTitle;
    private View mView;

    /**
     * Relation status code, assigned in bindData and advanced locally by the cooperation button.
     */
    private String status;
    /**
     * Grade "1" to "5" set by the grade listener and sent as the request level.
     */
    private String level;
    private final OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.province_view || id == R.id.address_area) {
                showAddressSelectDialog();
            } else if (id == R.id.confirm_intellic) {
                // Parsing runs only when AddressController reports the paste box has content.
                if (AddressController.getInstance().isEditTextHaveContent(mIntellicAddress)) {
                    getIntellectAddressInput(mIntellicAddress.getText().toString());
                }

            } else if (id == R.id.clear_intellic) {
                mIntellicAddress.setText("");

            } else if (id == R.id.right_title_text_view) {
                addDataSubmit();

            } else if (id == R.id.img_qr) {
                if (!TextUtils.isEmpty(urlStr)) {
                    ShowImageListActivity.statActivity4Url(AddDrpsActivity.this, new ArrayList<>(Collections.singletonList(urlStr)));
                }
            } else if (id == R.id.tv_cooperation) {
                // The cooperation button advances status locally: Confirmed becomes Cancelled,
                // WaitConfirm becomes Confirmed, and anything else clears the labels and the
                // status. The button is hidden afterwards, so it acts once per screen. Only the
                // labels and this field change here; addDataSubmit does not put status on the
                // request.
                if (status.equals("Confirmed")) {
                    status = "Cancelled";
                    mTvRelation.setText("作废");
                } else if (status.equals("WaitConfirm")) {
                    status = "Confirmed";
                    mTvRelation.setText("生效");
                } else {
                    mTvRelation.setText("");
                    mTvCooperation.setText("");
                    status = "";
                }
                mTvCooperation.setVisibility(View.GONE);
            }
        }
    };

}
