/*
 * Screen that creates or edits a customer's receiving address, then either saves it to the server
 * or hands it back to the calling screen. startActivityForResult checks menu permissions and
 * passes the mode, the address, the customer id and the only-use flag as extras. onCreate reads
 * them: add mode fills the form from any passed address, and edit mode reloads the address by id
 * first. The province, city and district names live in three fields that the bottom selector
 * dialog, the smart-parse request and bindData all overwrite. uploadAddress later reads them when
 * validating and submitting, and delete works only in edit mode.
 */
package com.tortarel.juhuotong.speed.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.IntellectAddressModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerReceiverApi;
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressController;
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.widget.address.OnAddressSelectedListener;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.Serializable;

import timber.log.Timber;

/**
 * 修改地址页面
 */
public class ModifyAddressActivity extends MainBaseActivity implements OnAddressSelectedListener {
    /**
     * Intent extra key for the add/edit flag; the address model itself travels under TAG, and the
     * customer id under DROP_ID_KEY.
     */
    public final static String ADD_KEY = "ADD";
    public final static String DROP_ID_KEY = "DROP_KEY";
    /**
     * Request code that startActivityForResult uses, so callers can match this screen's result in
     * their own onActivityResult.
     */
    public static final int REQUEST_CODE = 10035;
    public static final String TAG = "ModifyAddressActivity";
    /**
     * 选中省对象
     */
    private ProvinceModel mSelectorProvinceModel;
    /**
     * 选中市对象
     */
    private CityModel mSelectorCityModel;
    /**
     * 选中区对象
     */
    private CountryModel mSelectorCountyModel;
    /**
     * 当前要处理的地址
     */
    private AddressModel mCurrentaddressModel;
    /**
     * 是否新增地址
     */
    private boolean isAddAddress;
    /**
     * 收货人姓名
     */
    private EditText mReceiverNameTxt;
    /**
     * 收货人手机号码
     */
    private EditText mReceiverMobileTxt;
    /**
     * 收货人电话号码
     */
    private EditText mTelMobileTxt;
    /**
     * 收货地址区域(省、市、区)
     */
    private TextView mAddressAreaTxt;
    /**
     * 用户手动输入的详细地址
     */
    private EditText mSpecialicAddress;
    /**
     * 智能输入地址
     */
    private EditText mIntellicAddress;
    /**
     * 清空智能输入地址
     */
    private TextView mClearBtn;
    /**
     * 确认智能转化输入地址
     */
    private TextView mConfirmBtn;
    /**
     * 确认保存修改的地址
     */
    private TextView mSaveBtn;

    /**
     * Title-bar "删除" button, shown only in edit mode, which opens the delete confirmation.
     */
    private TextView rightText;

    /**
     * Button shown only when the isShowOnlyUse extra is true; it builds a fresh address and
     * returns it to the caller without saving.
     */
    private TextView mOnlyUseBtn;

    /**
     * Also decides whether a successful server save returns the saved model in the result intent
     * or just RESULT_OK.
     */
    private boolean mPutIsShowOnlyUse;
    /**
     * 设置为默认地址 选中
     */
    private boolean isDefaultAddress;
    /**
     * 设置为默认收货地址 点击按钮
     */
    private RelativeLayout mDefaultRl;

    /**
     * Province name used for validation and submission; set by bindData, onAddressSelected or the
     * smart-parse response, whichever ran last.
     */
    private String mSelectStateName;

    private String mSelectCityName;

    private String mSelectDistrictName;

    private View mProvinceGroup;

    /**
     * Kept as a field so onAddressSelected can dismiss the dialog once a choice arrives.
     */
    private AddressSelectorBottomDialog mAddressSelectorDialog;
    /**
     * Customer id the address belongs to; when it is still empty at save time, the address is
     * returned to the caller instead of being sent to the server.
     */
    private String mDrpCoId;


    /**
     * Permission checks apply only when adding; if either menu permission fails, the method
     * returns quietly and the screen is never opened. Edit mode opens without any check.
     */
    public static void startActivityForResult(BaseActivity activity, AddressModel v, String drpCoId, boolean isAdd, boolean isShowOnlyUse) {
        if (isAdd && !MenuConfigManager.isMenuPermissions(activity.getSupportFragmentManager(), "@更多-客户管理")) {
            return;
        }
        if (isAdd && !MenuConfigManager.isMenuPermissions(activity.getSupportFragmentManager(), "@更多-客户管理-新增地址")) {
            return;
        }

        Intent intent = new Intent(activity, ModifyAddressActivity.class);
        intent.putExtra(ADD_KEY, isAdd);
        intent.putExtra(TAG, v);
        intent.putExtra(DROP_ID_KEY, drpCoId);
        intent.putExtra("isShowOnlyUse", isShowOnlyUse);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * initView must run before initData, because initData changes the visibility and text of views
     * that initView looks up. The title is set only after initData, since it depends on
     * isAddAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_detail_layout);
        initView();
        initData();
        initTitleLayout(isAddAddress ? "新增收货地址" : "修改收货地址");
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra present the screen defaults to add mode.
            isAddAddress = intent.getBooleanExtra(ADD_KEY, true);
            Serializable addressModel = intent.getSerializableExtra(TAG);
            mDrpCoId = intent.getStringExtra(DROP_ID_KEY);
            mPutIsShowOnlyUse = intent.getBooleanExtra("isShowOnlyUse", false);
            mOnlyUseBtn.setVisibility(mPutIsShowOnlyUse ? View.VISIBLE : View.GONE);
            if (mPutIsShowOnlyUse) {
                mSaveBtn.setText("保存并使用");
            }
            // Add mode binds a passed address straight into the form as a prefill. Edit mode
            // instead fetches the latest copy from the server by the passed id and binds that.
            if (isAddAddress) {
                rightText.setVisibility(View.GONE);
                if (addressModel != null) {
                    mCurrentaddressModel = (AddressModel) addressModel;
                    bindData();
                }
            } else {
                rightText.setVisibility(View.VISIBLE);
                if (addressModel != null) {
                    mCurrentaddressModel = (AddressModel) addressModel;
                    netReceiverAddress();
                }
            }
        }
    }

    /**
     * On success the server copy replaces mCurrentaddressModel and is bound to the form. On
     * failure the form stays unbound and only the customer id falls back to the passed model's
     * cusId, so a later save can still reach the server.
     */
    private void netReceiverAddress() {
        if (mCurrentaddressModel == null)
            return;
        showProgress();
        io.reactivex.rxjava3.core.Observable<AddressModel> observable = CustomerReceiverApi.getReceiverAddress(mCurrentaddressModel.id).toObservable();
        observable.compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(cusAddressModel -> {
                    dismissProgress();
                    mCurrentaddressModel = cusAddressModel;
                    bindData();
                }, throwable -> {
                    if (TextUtils.isEmpty(mDrpCoId)) {
                        mDrpCoId = mCurrentaddressModel.cusId;
                    }
                    dismissProgress();
                    showToast(throwable.getMessage());
                });
    }

    private void bindData() {
        // The customer id from the extra takes priority; the address's own cusId is used only when
        // no id was passed.
        if (TextUtils.isEmpty(mDrpCoId)) {
            mDrpCoId = mCurrentaddressModel.cusId;
        }
        mSelectStateName = mCurrentaddressModel.state;
        mSelectCityName = mCurrentaddressModel.city;
        mSelectDistrictName = mCurrentaddressModel.district;
        // The cursor moves to the end of the prefilled name so typing continues after it.
        if (!TextUtils.isEmpty(mCurrentaddressModel.contact)) {
            mReceiverNameTxt.setText(mCurrentaddressModel.contact);
            mReceiverNameTxt.setSelection(mCurrentaddressModel.contact.length());
        }
        mReceiverMobileTxt.setText(mCurrentaddressModel.mobile);
        mTelMobileTxt.setText(mCurrentaddressModel.phone);
        refreshAddressDistictText();
        mSpecialicAddress.setText(mCurrentaddressModel.address);
        mDefaultRl.setSelected(mCurrentaddressModel.isDefault);
        isDefaultAddress = mCurrentaddressModel.isDefault;
    }

    /**
     * 编辑地址填充地址区域文本值
     */
    private void refreshAddressDistictText() {
        // Missing names become empty strings, so state "A", city "B" and no district display as "A
        // B ". When all three are empty, the previous text is left in place rather than cleared.
        if (null != mAddressAreaTxt) {
            String provinceName = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
            String cityName = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
            String countyName = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;
            if (!StringUtil.isEmpty(provinceName + cityName + countyName)) {
                mAddressAreaTxt.setText(provinceName + " " + cityName + " " + countyName);
            }
        }
    }

    /**
     * Every clickable view shares the single onMultiClickListener, which dispatches on view id.
     */
    private void initView() {
        rightText = findViewById(R.id.right_title_text_view);
        rightText.setTextColor(getResources().getColor(R.color.basic_one));
        rightText.setText("删除");
        rightText.setOnClickListener(onMultiClickListener);
        mSaveBtn = findViewById(R.id.btn_save);
        mOnlyUseBtn = findViewById(R.id.btn_only_use);
        mOnlyUseBtn.setOnClickListener(onMultiClickListener);
        mSaveBtn.setOnClickListener(onMultiClickListener);
        mProvinceGroup = findViewById(R.id.province_view);
        mProvinceGroup.setOnClickListener(onMultiClickListener);

        mReceiverNameTxt = findViewById(R.id.receiver_name);
        mReceiverMobileTxt = findViewById(R.id.receiver_mobile);
        mTelMobileTxt = findViewById(R.id.tel_mobile_et);
        mAddressAreaTxt = findViewById(R.id.address_area);
        mAddressAreaTxt.setOnClickListener(onMultiClickListener);
        mSpecialicAddress = findViewById(R.id.specialic_address);
        mIntellicAddress = findViewById(R.id.intellic_address);
        mClearBtn = findViewById(R.id.clear_intellic);
        mConfirmBtn = findViewById(R.id.confirm_intellic);
        mDefaultRl = findViewById(R.id.default_rl);
    }

    /**
     * 显示删除地址对话框
     */
    private void showDeleteAddressDialog() {
        // Deletion happens only after the user confirms in the dialog.
        JhtDialog.showConfirm(this, "确定删除该地址？",
                nullView -> {
                    deleteAddress();
                });
    }

    /**
     * 显示地址选择对话框
     */
    private void showAddressSelectDialog() {
        // In edit mode the dialog opens preset to the currently selected names. In add mode it
        // starts blank, even when the form was prefilled from a passed address.
        if (!isAddAddress) {
            AddressModel addressModel = new AddressModel();
            addressModel.state = mSelectStateName;
            addressModel.city = mSelectCityName;
            addressModel.district = mSelectDistrictName;
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, addressModel);
        } else {
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, null);
        }

        mAddressSelectorDialog.setOnAddressSelectedListener(this);
        mAddressSelectorDialog.show();
    }

    /**
     * 作用：初始化监听
     */
    private void initListener() {
        // Only the default-address toggle and the smart-input buttons are wired here; the other
        // click listeners are set in initView.
        mDefaultRl.setOnClickListener(onMultiClickListener);
        // 为智能输入地址框添加监听事件
        mIntellicAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm and clear are enabled only while the smart-input box holds text, so an
                // empty box can be neither parsed nor cleared.
                if (s != null) {
                    if (!StringUtil.isEmpty(s.toString())) {
                        mConfirmBtn.setEnabled(true);
                        mClearBtn.setEnabled(true);
                    } else {
                        mConfirmBtn.setEnabled(false);
                        mClearBtn.setEnabled(false);
                    }
                } else {
                    mConfirmBtn.setEnabled(false);
                    mClearBtn.setEnabled(false);
                }
            }
        });

        mConfirmBtn.setOnClickListener(onMultiClickListener);
        mClearBtn.setOnClickListener(onMultiClickListener);
    }


    /**
     * 新增或者修改地址
     */
    private void addOrModifyAddress() {
        // Add mode builds a brand-new model, while edit mode writes the form back into the loaded
        // model so its id and other server fields are kept.
        if (isAddAddress) {
            beginAddNewAddressData(false);
        } else {
            modifyAddress();
        }
    }

    /**
     * 新增收货地址数据
     *
     * @param isOnlyUse 只使用该地址, 不保存
     */
    private void beginAddNewAddressData(boolean isOnlyUse) {
        // The id is set to "", which later makes the success toast read "添加成功". The detail address
        // is copied only when non-empty, and the phone field is filled later inside uploadAddress.
        AddressModel addressModel = new AddressModel();
        addressModel.contact = mReceiverNameTxt.getText().toString();
        addressModel.mobile = mReceiverMobileTxt.getText().toString();
        addressModel.state = mSelectStateName;
        addressModel.city = mSelectCityName;
        addressModel.district = mSelectDistrictName;
        if (!StringUtil.isEmpty(mSpecialicAddress.getText().toString())) {
            addressModel.address = mSpecialicAddress.getText().toString();
        }
        addressModel.isDefault = isDefaultAddress;
        addressModel.id = "";
        uploadAddress(addressModel, isOnlyUse);
    }

    /**
     * Checks run in a fixed order: name, then all three region names, then detail address, then at
     * least one of mobile or phone, then the mobile format. The first failure shows a toast and
     * stops. A mobile is checked against StringUtil.isPhoneNum only when one was entered, so a
     * phone number alone passes.
     */
    private void uploadAddress(AddressModel addressModel, boolean isOnlyUse) {
        if (addressModel == null) return;
        if (TextUtils.isEmpty(addressModel.contact)) {
            showToast("请输入收货人姓名");
            return;
        }
        if (TextUtils.isEmpty(addressModel.state) || TextUtils.isEmpty(addressModel.city) || TextUtils.isEmpty(addressModel.district)) {
            showToast("请选择省市区");
            return;
        }
        if (TextUtils.isEmpty(addressModel.address)) {
            showToast("请输入详细地址");
            return;
        }
        // The phone is read from the form here rather than in the callers, so both add and edit
        // paths pick it up.
        addressModel.phone = mTelMobileTxt.getText().toString();
        if (TextUtils.isEmpty(addressModel.mobile) && TextUtils.isEmpty(addressModel.phone)) {
            showToast("手机号或电话至少填一项");
            return;
        }
        if (!TextUtils.isEmpty(addressModel.mobile) && !StringUtil.isPhoneNum(addressModel.mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        // When the user chose only-use, or no customer id is known, no request is made. The model
        // goes back to the caller under the "addressModel" extra with RESULT_OK.
        if (isOnlyUse || TextUtils.isEmpty(mDrpCoId)) {
            //只有使用 或者 mDrpCoId是空的
            Intent intent = new Intent();
            intent.putExtra("addressModel", addressModel);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        showProgress();
        // The customer id is attached only on the server path; returned-only models keep whatever
        // cusId they had.
        addressModel.cusId = mDrpCoId;

        CustomerReceiverApi.save(addressModel)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    dismissProgress();
                    // A new address has id "" and shows "添加成功", while an edited one keeps its
                    // server id and shows "修改成功".
                    showToast(StringUtil.isEmpty(addressModel.id) ? "添加成功" : "修改成功");
                    if (mPutIsShowOnlyUse) {
                        Intent intent = new Intent();
                        intent.putExtra("addressModel", addressModel);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }, throwable -> {
                    dismissProgress();
                    // The screen stays open on failure, so the user can correct the form and save
                    // again.
                    DialogJst.showError(this, throwable.getMessage(), 3);
                });
    }

    /**
     * 修改收货地址请求
     */
    private void modifyAddress() {
        // Writes the form straight into mCurrentaddressModel, so this path relies on a model
        // having been passed in edit mode. Empty region names become "" and are then rejected by
        // uploadAddress.
        mCurrentaddressModel.contact = mReceiverNameTxt.getText().toString();
        mCurrentaddressModel.mobile = mReceiverMobileTxt.getText().toString();
        mCurrentaddressModel.state = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
        mCurrentaddressModel.city = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
        mCurrentaddressModel.district = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;

        // The detail address is copied even when empty, so clearing it is caught by validation
        // instead of silently keeping the old value.
        if (mSpecialicAddress.getText() != null) {
            mCurrentaddressModel.address = mSpecialicAddress.getText().toString();
        }
        mCurrentaddressModel.isDefault = isDefaultAddress;
        uploadAddress(mCurrentaddressModel, false);
    }

    /**
     * 删除某个地址
     */
    private void deleteAddress() {
        // Deletion goes through the enabled endpoint using the current address id. On success the
        // caller gets RESULT_OK with no data, and no progress indicator is shown during the
        // request.
        CustomerReceiverApi.enabled(mCurrentaddressModel.id)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    showToast("删除成功");
                    setResult(RESULT_OK);
                    this.finish();
                }, throwable -> {
                    DialogJst.showError(this, throwable.getMessage(), 3);
                });
    }

    /**
     * The three names change only when province, city and district all arrive non-null. A partial
     * pick leaves the earlier selection intact, and the street is logged but never stored. The
     * dialog is dismissed in every case.
     */
    @Override
    public void onAddressSelected(ProvinceModel provinceModel, CityModel cityModel, CountryModel countryModel, StreeModel streetModel) {
        if (provinceModel != null && cityModel != null && countryModel != null) {
            //只有省市区都选中 才需要赋值
            mSelectorProvinceModel = provinceModel;
            mSelectorCityModel = cityModel;
            mSelectorCountyModel = countryModel;
            mSelectStateName = mSelectorProvinceModel.label;
            mSelectCityName = mSelectorCityModel.label;
            mSelectDistrictName = mSelectorCountyModel.label;
            refreshAddressDistictText();

            String address = (provinceModel == null ? "" : provinceModel.label)
                    + (cityModel == null ? "" : "\n" + cityModel.label)
                    + (countryModel == null ? "" : "\n" + countryModel.label)
                    + (streetModel == null ? "" : "\n" + streetModel.name);
            Timber.tag("onAddressSelected").d("------------->" + address);
        }

        if (null != mAddressSelectorDialog && mAddressSelectorDialog.isShowing()) {
            mAddressSelectorDialog.dismiss();
        }
    }

    /**
     * Sends the free text to the server parser, which fills the form from the result. If state,
     * city and district are all empty, a toast appears and the current region stays. Otherwise all
     * three names are overwritten, even those that came back empty. Detail address, name and
     * mobile are filled only when the parser returned them, and the phone field is never touched.
     */
    private void getIntellectAddressInput(String dirtyAddress) {
        showProgress();
        CustomerReceiverApi.parseReceiverAddress(dirtyAddress, new OkHttpCallback<IntellectAddressModel>() {
            @Override
            public void onResponse(int id, IntellectAddressModel intellectAddressModel, int groupId) {
                dismissProgress();

                if (intellectAddressModel != null) {
                    Timber.tag("IntellectAddressModel").d("state:" + intellectAddressModel.state + ",city:" + intellectAddressModel.city + ",distict:" + intellectAddressModel.district);
                    if (StringUtil.isEmpty(intellectAddressModel.state) && StringUtil.isEmpty(intellectAddressModel.city) && StringUtil.isEmpty(intellectAddressModel.district)) {
                        showToast("请输入正确的省市区地址");
                    } else {
                        ModifyAddressActivity.this.mSelectStateName = intellectAddressModel.state;
                        ModifyAddressActivity.this.mSelectCityName = intellectAddressModel.city;
                        ModifyAddressActivity.this.mSelectDistrictName = intellectAddressModel.district;
                    }
                    // Runs in both branches, so the area text is redrawn from whichever region
                    // names are now current.
                    refreshAddressDistictText();
                    //填充地址信息
                    if (!StringUtil.isEmpty(intellectAddressModel.address)) {
                        mSpecialicAddress.setText(intellectAddressModel.address);
                    }
                    //填充收货人姓名地址信息
                    if (!StringUtil.isEmpty(intellectAddressModel.contact)) {
                        mReceiverNameTxt.setText(intellectAddressModel.contact);
                    }
                    //填充手机号
                    if (!StringUtil.isEmpty(intellectAddressModel.mobile)) {
                        mReceiverMobileTxt.setText(intellectAddressModel.mobile);
                    }

                }
            }

            @Override
            public void onError(int id, String errorMsg, int groupId, OkHttpRequest request) {
                // The base callback's error handling runs first; the progress indicator is then
                // dismissed and an error dialog shown.
                super.onError(id, errorMsg, groupId, request);
                dismissProgress();
                DialogJst.showError(ModifyAddressActivity.this, errorMsg, 3);
            }
        });
    }

    /**
     * One listener serves every button, dispatching on view id. Views with ids not listed here do
     * nothing.
     */
    private final OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v == null) return;
            int viewId = v.getId();
            if (viewId == R.id.btn_save) {
                addOrModifyAddress();
            } else if (viewId == R.id.btn_only_use) {
                // Only-use always builds a new model from the form, even in edit mode, so the
                // returned address carries an empty id.
                beginAddNewAddressData(true);
            } else if (viewId == R.id.right_title_text_view) {
                showDeleteAddressDialog();
            } else if (viewId == R.id.province_view || viewId == R.id.address_area) {
                Timber.tag("onAddressSelected").d("province_view");
                showAddressSelectDialog();
            } else if (viewId == R.id.confirm_intellic) {
                //点击智能输入地址确认 智能转化地址用户输入的详细文字地址
                //校验详情地址
                if (AddressController.getInstance().isEditTextHaveContent(mIntellicAddress)) {
                    // The parse request goes out only when AddressController reports that the
                    // smart-input box has content.
                    getIntellectAddressInput(mIntellicAddress.getText().toString());
                }
            } else if (viewId == R.id.clear_intellic) {
                //清空智能输入地址
                mIntellicAddress.setText("");
            } else if (viewId == R.id.default_rl) {
                // The default flag and the row's selected state flip together, so the flag saved
                // is always the one on screen.
                isDefaultAddress = !isDefaultAddress;
                mDefaultRl.setSelected(isDefaultAddress);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared AddressController instance when this screen is destroyed.
        AddressController.getInstance().clear();
    }
}
