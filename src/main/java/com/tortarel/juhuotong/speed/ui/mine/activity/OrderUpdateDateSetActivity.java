/*
 * Edits a company setting that limits how long sales orders can be modified, collected or voided:
 * either a number of hours or a fixed day of the month, plus a list of users excluded from the
 * limit. onCreate binds the views, attaches listeners and then loads the current setting through
 * CompanyApi, which fills the fields, the user list and the on/off switch. The selected state of
 * the two check images is shared state that decides which of the two values doSave keeps. Saving
 * posts the hours, the fixed day and a name-to-id map of excluded users, and on success returns
 * hours and fixedDay to the caller in the result intent before finishing.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.FixOrderLimitModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.CompanyApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.mine.adapter.UserAdapter;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OrderUpdateDateSetActivity extends BaseActivity {
    private SettingItemView mSlideView;
    private View mContentLayout;
    private EditText mDaysEdit;
    private View mHoursCheckImg;
    private View mMonthCheckImg;
    private View mAddUserBtn;
    private EditText mHoursEdit;
    private RecyclerView mRecyclerView;
    private UserAdapter mAdapter;
    private TextView mSaveText;
    private View mHoursLayout;
    private View mMonthLayout;
    private View mUsersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_update_date_set);
        init();
        initListener();
        getModifyOrderSetting();
    }

    private void init() {
        initTitleLayout("销售单修改/收款/作废时效");
        mHoursCheckImg = findViewById(R.id.iv_check_hours);
        mMonthCheckImg = findViewById(R.id.iv_check_month);
        mAddUserBtn = findViewById(R.id.btn_add_user);
        mHoursEdit = findViewById(R.id.ed_hours);
        mDaysEdit = findViewById(R.id.ed_days);
        mHoursLayout = findViewById(R.id.layout_hours);
        mMonthLayout = findViewById(R.id.layout_month);
        mUsersLayout = findViewById(R.id.layout_users);
        mSlideView = findViewById(R.id.slideView);
        mContentLayout = findViewById(R.id.layout_content);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The adapter's data list is the single source for excluded users; the add button,
        // onActivityResult, the loaded setting and save all read or replace it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mSaveText = findViewById(R.id.right_text_view);
        mSaveText.setText("保存");
    }

    private void initListener() {
        // Any child click on a row removes that row; the bounds check skips stale positions, such
        // as a second tap on a row already removed.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (mAdapter.getData() != null && position > -1 && position < mAdapter.getData().size()) {
                    mAdapter.remove(position);
                }
            }
        });
        // The right side of the title bar, relabelled as a save button in init, starts doSave.
        mSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        mHoursEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Checks the text as it would be after the edit. The replaced range
                        // dstart..dend is swapped for the typed input before the check.
                        StringBuilder stringBuilder = new StringBuilder(mHoursEdit.getText().toString());
                        stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());
                        if (StringUtil.toInt(stringBuilder.toString()) > 720) {
                            showToast("时间不能大于720小时");
                            return "";
                        } else return null;
                    }
                }
        });
        // Focusing either input also selects its mode, so typing into a field makes that value the
        // one doSave keeps.
        mHoursEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCheck(0);
                }
            }
        });

        mDaysEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCheck(1);
                }
            }
        });

        // Same check as the hours filter, with a maximum of 31: with "3" in the box, typing "2"
        // gives "32", which is dropped after the toast, while "1" gives "31" and is kept.
        mDaysEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder stringBuilder = new StringBuilder(mDaysEdit.getText().toString());
                        stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());
                        if (StringUtil.toInt(stringBuilder.toString()) > 31) {
                            showToast("最晚时间31号");
                            return "";
                        } else return null;
                    }
                }
        });

        // The switch only toggles the content's visibility; the field values stay, and doSave
        // clears them when the switch is off.
        mSlideView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                mContentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                mContentLayout.setVisibility(View.GONE);
            }
        });

        mAddUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the ids already in the list to the user picker, which returns its
                // selection in onActivityResult.
                List<UserModel> userModels = mAdapter.getData();
                ArrayList<String> ids = new ArrayList<>();
                if (userModels != null && !userModels.isEmpty()) {
                    for (UserModel userModel : userModels) {
                        ids.add(userModel.id);
                    }
                }
                UserListActivity.startActivityForResult2Check(OrderUpdateDateSetActivity.this, ids);
            }
        });
        mHoursLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(0);
            }
        });
        mMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(1);
            }
        });
    }

    private void setCheck(int position) {
        mHoursCheckImg.setSelected(position == 0);
        mMonthCheckImg.setSelected(position == 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<UserModel> userModels = (ArrayList<UserModel>) data.getSerializableExtra("userModels");
        if (userModels != null)
            mAdapter.setNewData(userModels);
    }

    private void getModifyOrderSetting() {
        showProgress();
        CompanyApi.getModifyOrderSetting(new OkHttpCallback<FixOrderLimitModel>() {
            @Override
            public void onResponse(int status, FixOrderLimitModel responseModel, int totalCount) {
                dismissProgress();
                String hours = responseModel.getHours();
                String fixedDay = responseModel.getFixedDay();
                // The exclusion map is keyed by user name with the id as value, so each entry
                // becomes a UserModel with name from the key and id from the value. When the map
                // is null or empty the adapter list is left as it is.
                JSONObject excludeUids = responseModel.getExcludeUids();
                if (excludeUids != null && !excludeUids.isEmpty()) {
                    ArrayList<UserModel> userModels = new ArrayList<>();
                    Set<String> keys = excludeUids.keySet();
                    for (String key : keys) {
                        UserModel userModel = new UserModel();
                        userModel.name = key;
                        userModel.id = excludeUids.getString(key);
                        userModels.add(userModel);
                    }
                    mAdapter.setNewData(userModels);
                }
                mHoursEdit.setText(StringUtil.isEmpty(hours) ? "" : hours);
                mDaysEdit.setText(StringUtil.isEmpty(fixedDay) ? "" : fixedDay);
                // If both values come back non-empty, setCheck(1) runs last, so month mode is the
                // one shown as selected.
                if (!StringUtil.isEmpty(hours)) {
                    setCheck(0);
                }
                if (!StringUtil.isEmpty(fixedDay)) {
                    setCheck(1);
                }
                // The switch is on and the content shown whenever either value is non-empty; both
                // empty means no limit is set.
                mSlideView.setCheck(!(StringUtil.isEmpty(hours) && StringUtil.isEmpty(fixedDay)));
                mContentLayout.setVisibility((StringUtil.isEmpty(hours) && StringUtil.isEmpty(fixedDay)) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(int status, String msg, int errorType, OkHttpRequest request) {
                super.onError(status, msg, errorType, request);
                dismissProgress();
                JhtDialog.showError(OrderUpdateDateSetActivity.this, msg);
            }
        });
    }

    private void setModifyOrderSetting(final String hours, final String fixedDay) {
        // Users are put into the map by name, so two users with the same name end up as one entry
        // holding the id of the later one.
        JSONObject excludeUids = new JSONObject();
        List<UserModel> userModels = mAdapter.getData();
        if (userModels != null) {
            for (UserModel userModel : userModels) {
                excludeUids.put(userModel.name, userModel.id);
            }
        }
        showProgress();
        JSONObject paramJson = new JSONObject();
        paramJson.put("hours", hours);
        paramJson.put("fixedDay", fixedDay);
        paramJson.put("excludeUids", excludeUids);
        // On success the same hours and fixedDay that were sent, either of which may be null, are
        // returned to the caller.
        CompanyApi.setModifyOrderSetting(paramJson, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int status, String responseModel, int totalCount) {
                dismissProgress();
                showToast("保存成功");
                Intent intent = new Intent();
                intent.putExtra("hours", hours);
                intent.putExtra("fixedDay", fixedDay);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int status, String msg, int errorType, OkHttpRequest request) {
                super.onError(status, msg, errorType, request);
                dismissProgress();
                JhtDialog.showError(OrderUpdateDateSetActivity.this, msg);
            }
        });
    }

    /**
     * Keeps only the value of the selected mode and nulls the other. isDays is simply !isHours, so
     * with neither image selected the days value is kept. With the switch off both become null,
     * which saves the setting with no limit.
     */
    private void doSave() {
        String hours = mHoursEdit.getText().toString();
        String days = mDaysEdit.getText().toString();
        boolean isHours = mHoursCheckImg.isSelected();
        boolean isDays = !isHours;
        if (isHours) {
            days = null;
        } else {
            hours = null;
        }
        if (!mSlideView.getCheck()) {
            days = hours = null;
        }

        // A value that parses to zero in the active mode, such as hours "0" or days "00", counts
        // as zero and needs confirmation. An empty string is not a zero, so it is saved without a
        // prompt.
        boolean isError = (isHours && StringUtil.isNotEmpty(hours) && StringUtil.toInt(hours) == 0) || (isDays && StringUtil.isNotEmpty(days) && StringUtil.toInt(days) == 0);
        if (mSlideView.getCheck() && isError) {
            // The values are copied into locals for the click listener; saving happens only if the
            // user confirms the warning.
            String finalHours = hours;
            String finalDays = days;
            JhtDialog.showConfirm(this, "设置为0，开单后不允许修改", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setModifyOrderSetting(finalHours, finalDays);
                }
            });
        } else {
            setModifyOrderSetting(hours, days);
        }
    }
}
