/*
 * A popup filter panel collects conditions for a flow list: a drp, payees, customer labels, a
 * salesperson (owner), an amount, pay types and pay statuses. The drp, label and payee pickers
 * open other activities, and their choices reach the panel only through setDrpModel, setLabelList
 * and setSelectedModels. The salesperson is picked in place from a bottom dialog filled by
 * UserApi. On commit, getParamsMap turns the current state into a map of string lists for the
 * OnCommitListener. On reset, the panel restores its defaults and sends a null map instead.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.ChoosePayeeActivity;
import com.tortarel.juhuotong.speed.ui.home.model.report.PayeeModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class WaterFlowFilterPopu extends BasePopu implements View.OnClickListener{
    private View mChooseDrpBtn,mChooseUserBtn,mChooseLabelBtn,mResetBtn,mCommitBtn,mChooseYewuyuanBtn;
    private ClearTextView mDrpText,mUserText,mLabelsText,mYewuyuanText;
    private DrpModel drpModel;
    ArrayList<PayeeModel> mSelectedPayeeModels;
    private EditText mAmountEd;
    /**
     * Eight pay-type boxes, in layout order box_0..box_7; each box's view tag holds the value sent
     * in typeArray, and index 0 acts as an exclusive option against the other seven.
     */
    private CheckBox[] mTypeBoxArray;
    private CheckBox mConfirmBox,mFinishBox,mCancelBox;
    private ArrayList<CustomerLabelModel> mCustomerLabelList=new ArrayList<>();
    private ArrayList<String> mSelectPayTypesList=new ArrayList<>();
    public WaterFlowFilterPopu(Activity context) {
        super(context);
        mSelectedPayeeModels=new ArrayList<>();
    }

    private String tag;
    public void setTag(String tag){
        this.tag=tag;
    }

    public String getTag(){
        return tag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_waterflow_filter;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected void initView() {
        // initView must run before the setters, reset and commit can touch these views; the
        // setters guard against null views, but doReset and getParamsMap do not.
        mAmountEd = (EditText) findViewById(R.id.ed_amount);
        mDrpText= (ClearTextView) findViewById(R.id.tv_drp);
        mLabelsText= (ClearTextView) findViewById(R.id.tv_labels);
        mUserText= (ClearTextView) findViewById(R.id.tv_user);
        mYewuyuanText = (ClearTextView) findViewById(R.id.tv_yewuyuan);
        initClearEdit(mDrpText);
        // In the free version the labels field always shows a lock icon as its end icon.
        if (UserConfigManager.getVersionIsFree()){
            mLabelsText.setIsAlwaysShowEndIcon(true,mLabelsText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
        initClearEdit(mLabelsText);
        initClearEdit(mUserText);
        initClearEdit(mYewuyuanText);
        mChooseDrpBtn=findViewById(R.id.layout_choose_drp);
        mChooseUserBtn=findViewById(R.id.layout_choose_user);
        mChooseLabelBtn=findViewById(R.id.layout_choose_label);
        mChooseYewuyuanBtn = findViewById(R.id.layout_choose_yewuyuan);
        mChooseDrpBtn.setOnClickListener(this);
        mChooseUserBtn.setOnClickListener(this);
        mChooseLabelBtn.setOnClickListener(this);
        mChooseYewuyuanBtn.setOnClickListener(this);
        mResetBtn=findViewById(R.id.btn_reset);
        mCommitBtn=findViewById(R.id.btn_commit);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mTypeBoxArray=new CheckBox[8];
        mTypeBoxArray[0]=(CheckBox) findViewById(R.id.box_0);
        mTypeBoxArray[1]=(CheckBox) findViewById(R.id.box_1);
        mTypeBoxArray[2]=(CheckBox) findViewById(R.id.box_2);
        mTypeBoxArray[3]=(CheckBox) findViewById(R.id.box_3);
        mTypeBoxArray[4]=(CheckBox) findViewById(R.id.box_4);
        mTypeBoxArray[5]=(CheckBox) findViewById(R.id.box_5);
        mTypeBoxArray[6]=(CheckBox) findViewById(R.id.box_6);
        mTypeBoxArray[7]=(CheckBox) findViewById(R.id.box_7);
        setDefaultPayTypes();
        for(CheckBox box:mTypeBoxArray){
            // Clicking box 0 changes nothing here. Checking any other box unchecks box 0. Box 0 is
            // clickable only while boxes 1..7 are all unchecked. Example: from the defaults,
            // unchecking boxes 1 through 6 one by one leaves none checked, so box 0 becomes
            // clickable.
            box.setOnClickListener(view -> {
                CheckBox box1=(CheckBox)view;
                if(box1==mTypeBoxArray[0]){
                    return;
                }
                if(box1.isChecked()){
                    mTypeBoxArray[0].setChecked(false);
                }
                boolean isHaveAnyOneIsChecked=false;
                for(CheckBox box2:mTypeBoxArray){
                    if(box2==mTypeBoxArray[0]){
                        continue;
                    }
                    if(box2.isChecked()){
                        isHaveAnyOneIsChecked=true;
                        break;
                    }
                }
                mTypeBoxArray[0].setClickable(!isHaveAnyOneIsChecked);
            });
        }
        mConfirmBox=(CheckBox) findViewById(R.id.box_confirm);
        mFinishBox=(CheckBox) findViewById(R.id.box_finish);
        mCancelBox=(CheckBox) findViewById(R.id.box_cancel);
    }

    /**
     * The defaults are box 0 unchecked and not clickable, the last box (index 7) unchecked, and
     * boxes 1..6 checked. The null check skips this when initView has not built the array yet.
     */
    private void setDefaultPayTypes(){
        if(mTypeBoxArray==null){
            return;
        }
        for(int i=0;i<mTypeBoxArray.length;i++){
            CheckBox box=mTypeBoxArray[i];
            if(i==0){
                box.setChecked(false);
                box.setClickable(false);
            }else if(i==(mTypeBoxArray.length-1)){
                box.setChecked(false);
            }else{
                box.setChecked(true);
            }
        }
    }

    /**
     * Each clear icon drops only the selection behind its own field, so the next commit leaves out
     * that condition.
     */
    private void initClearEdit(ClearTextView editText){
        editText.setOnClearClickListener(view -> {
            if(view==mDrpText){
                drpModel=null;
            }else if(view==mYewuyuanText){
                selectUserModel = null;
            }else if(view==mLabelsText){
                mCustomerLabelList.clear();
            }else if(view==mUserText){
                if(mSelectedPayeeModels!=null){
                    mSelectedPayeeModels.clear();
                }
            }
        });
    }

    /**
     * Reset clears every selection and text field. It checks the confirm and finish status boxes,
     * leaves cancel unchecked, and restores the pay-type defaults.
     */
    private void doReset(){
        drpModel =null;
        mDrpText.setText("");
        mUserText.setText("");
        mLabelsText.setText("");
        mYewuyuanText.setText("");
        mAmountEd.setText("");
        if(mSelectedPayeeModels!=null){
            mSelectedPayeeModels.clear();
        }
        if(mCustomerLabelList!=null){
            mCustomerLabelList.clear();
        }
        selectUserModel = null;
        mConfirmBox.setChecked(true);
        mFinishBox.setChecked(true);
        mCancelBox.setChecked(false);
        setDefaultPayTypes();
    }

    /**
     * drpIds, payeeArray, ownerIds and amountArray appear only when something is chosen or typed.
     * typeArray, cusLabels and payStatus are always present and may be empty.
     */
    private Map<String, ArrayList<String>> getParamsMap(){
        Map<String,ArrayList<String>> paramsMap=new HashMap<>();
        if(drpModel !=null){
            ArrayList<String> array=new ArrayList<>();
            array.add(drpModel.value);
            paramsMap.put("drpIds",array);
        }
        if(mSelectedPayeeModels!=null&&mSelectedPayeeModels.size()>0){
            ArrayList<String> array=new ArrayList<>();
            for(PayeeModel model:mSelectedPayeeModels){
                // Payees are sent by their creator field, and the visible text shows creator_name.
                array.add(model.creator);
            }
            paramsMap.put("payeeArray",array);
        }
        ArrayList<String> allTypesArray=new ArrayList<>();
        // When box 0 is checked, typeArray is sent empty. Otherwise it holds the tags of the
        // checked boxes; for example, with only boxes 1 and 3 checked it holds those two tags.
        if(!mTypeBoxArray[0].isChecked()){
            for(CheckBox box:mTypeBoxArray){
                if(box.isChecked()){
                    allTypesArray.add((String)box.getTag());
                }
            }
        }
        paramsMap.put("typeArray",allTypesArray);
        ArrayList<String> labelArray=new ArrayList<>();
        if(mCustomerLabelList!=null) {
            for (CustomerLabelModel labelModel : mCustomerLabelList) {
                labelArray.add(labelModel.getLabel());
            }
        }
        paramsMap.put("cusLabels",labelArray);
        ArrayList<String> statusArray=new ArrayList<>();
        if(mConfirmBox.isChecked()){
            statusArray.add("生效");
        }
        if(mFinishBox.isChecked()){
            statusArray.add("已核销");
        }
        if(mCancelBox.isChecked()){
            statusArray.add("作废");
        }
        paramsMap.put("payStatus",statusArray);
        if(selectUserModel != null){
            ArrayList<String> ownerIdsArray = new ArrayList<>();
            ownerIdsArray.add(selectUserModel.id);
            paramsMap.put("ownerIds",ownerIdsArray);
        }
        // The amount is sent as the raw text typed, with no numeric parsing. An empty field leaves
        // the key out.
        String amount=mAmountEd.getText().toString();
        if(StringUtil.isNotEmpty(amount)){
            ArrayList<String> array=new ArrayList<>();
            array.add(amount);
            paramsMap.put("amountArray",array);
        }
        return paramsMap;
    }

    @Override
    public void onClick(View view) {
        // The picker buttons open choosers and leave the popup open. Reset and commit both notify
        // the listener with the same label string and then dismiss the popup; reset passes null
        // instead of a map.
        if(view == mChooseDrpBtn){
            gotoChooseDrp();
        }else if(view == mChooseLabelBtn){
            gotoChooseLabel();
        }else if(view == mChooseUserBtn){
            gotoChoosePayee();
        }else if(view == mChooseYewuyuanBtn){
            showDFUser();
        }else if(view == mResetBtn){
            doReset();
            if(onCommitListener!=null){
                onCommitListener.onCommit(null, "更多");
            }
            mEasyPopup.dismiss();
        }else if(view == mCommitBtn){
            Map<String, ArrayList<String>> array=getParamsMap();
            if(onCommitListener!=null){
                onCommitListener.onCommit(array, "更多");
            }
            mEasyPopup.dismiss();
        }
    }

    /**
     * The list is stored by reference, not copied, so later clears also empty the caller's list;
     * it must not be null. Its labels are joined with commas for display, for example two labels A
     * and B show as "A,B".
     */
    public void setLabelList(ArrayList<CustomerLabelModel> list){
        mCustomerLabelList=list;
        String label="";
        for(int i=0;i<mCustomerLabelList.size();i++){
            if(i>0){
                label+=",";
            }
            label+= mCustomerLabelList.get(i).getLabel();
        }
        mLabelsText.setText(label);
    }

    /**
     * A null model clears the stored drp but leaves the displayed text as it was.
     */
    public void setDrpModel(DrpModel drpModel) {
        this.drpModel = drpModel;
        if (mDrpText != null && drpModel != null) {
            mDrpText.setText(drpModel.text);
        }
    }

    /**
     * Each name gets a trailing comma, and the last one is cut off, so two payees A and B build
     * "A,B," and show "A,B". An empty list shows an empty field, and a null list is stored without
     * touching the text.
     */
    public void setSelectedModels(ArrayList<PayeeModel> models){
        mSelectedPayeeModels = models;
        if(mUserText!=null && mSelectedPayeeModels!=null){
            String creatorName = "";
            for (PayeeModel payeeModel:mSelectedPayeeModels) {
                creatorName += payeeModel.creator_name+",";
            }
            if(creatorName.endsWith(",")){
                creatorName = creatorName.substring(0,creatorName.length()-1);
            }
            mUserText.setText(creatorName);
        }
    }

    private void gotoChooseDrp(){
        // The popup has no result callback of its own; the chosen drp reaches it only through
        // setDrpModel.
        ChooseDrpActivity.startActivityForResult((BaseActivity) activity,true,false);
    }

    private void gotoChooseLabel(){
        // The current labels and a caller name string are passed so the label screen can show the
        // existing choice.
        CustomerLabelActivity.startActivityForResult((BaseActivity) activity, mCustomerLabelList,"WaterFlowFilterPopu");
    }

    private void gotoChoosePayee(){
        // The current payees go out under "selectedModels" with request code 98. The result must
        // be handed back through setSelectedModels.
        Intent intent = new Intent(activity, ChoosePayeeActivity.class);
        intent.putExtra("selectedModels",mSelectedPayeeModels);
        activity.startActivityForResult(intent,98);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * The salesperson chosen in the bottom dialog; it is sent as the single entry of ownerIds and
     * cleared by reset or by the clear icon.
     */
    UserModel selectUserModel ;
    /**
     * A loading dialog is shown on the current activity before the request, and it is stopped on
     * both success and error.
     */
    private void showDFUser(){
        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        UserApi.getUsers()
                .map(list -> {
                    ArrayList<DFModelBeanImpl> models = new ArrayList<>();
                    DFModelBeanImpl selectModel = null;
                    for(UserModel model:list){
                        // Each user becomes a display item labelled name（roleName）, keyed by id
                        // and carrying the UserModel itself, so the pick callback can read it
                        // back.
                        DFModelBeanImpl temp = new DFModelBeanImpl(model.name+"（"+model.roleName+"）",model.id,"",model);
                        // The item whose id matches the current selection is passed to the dialog
                        // as the preselected one; it stays null when nothing is chosen or no id
                        // matches.
                        if(selectUserModel!=null && selectUserModel.id.equals(model.id)){
                            selectModel = temp;
                        }
                        models.add(temp);
                    }
                    return new Pair<>(models, selectModel);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    DialogJst.stopLoading();
                    DFSearchModelBottom.show(((BaseActivity)activity).getSupportFragmentManager(), "选择业务员", "输入业务员", pair.getFirst(), pair.getSecond(), model -> {
                        // A pick stores the user and shows its name in the salesperson field in
                        // one step.
                        mYewuyuanText.setText((selectUserModel = (UserModel) model.getModel()).name);
                    });
                },e -> {
                    DialogJst.stopLoading();
                    // On failure only a toast with the error message is shown, and the previous
                    // selection is kept.
                    ToastUtil.getInstance().showToast(e.getMessage());
                });
    }
}
