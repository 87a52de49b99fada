/*
 * Lets a manager show, replace or clear the company payment QR code image. On start it reads the
 * title extra and the cached code URL from UserConfigManager. Picking a picture stores a local
 * path. The confirm button then either resubmits the stored URL, uploads the local file through
 * QnUploadHelper and submits the returned remote path, or submits an empty value. Each route ends
 * in setSupplierPaymentCode, whose success callback updates the cached code and then either resets
 * the view or closes the screen; mQrUrl and mImagePath are shared by all handlers and decide which
 * image is shown and which branch runs.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.LocalMediaEKt;
import com.tortarel.juhuotong.speed.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

import kotlin.Unit;

public class UploadGetMoneyQrCodeActivity extends BaseActivity {
    private View mDelBtn;
    private View mUpBtn;
    private ImageView mCodeImg;
    private TextView mEnsureTv;
    /**
     * Remote URL of the code, loaded from the cache or set after an upload; empty means none is on
     * record. Confirming checks it before mImagePath, and whether it is empty decides if deleting
     * asks for confirmation first.
     */
    private String mQrUrl = "";
    private String mTitleStr = "";
    /**
     * Local path of a freshly picked picture; when non-empty it is displayed instead of mQrUrl.
     */
    private String mImagePath = "";

    /**
     * Opens this screen, passing the text that initBundle later reads and uses as the title.
     */
    public static void startActivityWithAnim(BaseActivity activity, String title) {
        Intent intent = new Intent(activity, UploadGetMoneyQrCodeActivity.class);
        intent.putExtra("title", title);
        activity.startActivityAni(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_get_money_qr_code);

        initBundle();
        initView();
    }

    /**
     * Leaves mTitleStr as the empty string when there is no intent or no title extra.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("title")) {
            mTitleStr = intent.getStringExtra("title");
        }
    }

    private void initView() {
        initTitleLayout(mTitleStr);
        this.mDelBtn = findViewById(R.id.iv_del);
        this.mUpBtn = findViewById(R.id.btn_up);
        this.mCodeImg = findViewById(R.id.iv_code);
        this.mEnsureTv = findViewById(R.id.ensure_tv);
        mUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectorHelper.choosePicLowQuality(UploadGetMoneyQrCodeActivity.this, 1);
            }
        });

        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a code on record needs a server call, so a merely picked local picture is
                // cleared at once without asking.
                if (mQrUrl.isEmpty()) {
                    delImage();
                } else {
                    showDfDelHint();
                }
            }
        });

        RxJavaComposeKt.preventMultipoint(mEnsureTv, this)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        // Non-managers get a toast and nothing is sent.
                        if (!UserInfoManager.getIsManager()) {
                            showToast("只有管理员才能进行此操作！");
                        } else {
                            upErpPicToQiniu();
                        }
                    }
                });
        // A non-empty cached code puts the screen into edit mode and displays that code.
        String companyPaymentCode = UserConfigManager.getCompanyPaymentCode();
        if (StringUtil.isNotEmpty(companyPaymentCode)) {
            mEnsureTv.setText("确认修改");
            mQrUrl = companyPaymentCode;
            setCodeImage();
        }
    }

    private void showDfDelHint() {
        DFIosStyleHint.newInstance("确认删除", "取消", "确认", new DFIosStyleHint.Callback() {
            @Override
            public void leftClick() {

            }

            @Override
            public void rightClick() {
                // An empty value asks the server to clear the code; the success callback then
                // resets the view because mQrUrl is still set at that point.
                setSupplierPaymentCode("");
            }
        }).showNow(getSupportFragmentManager(), "DFIosStyleHint");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC && resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            for (int i = 0; i < list.size(); i++) {
                LocalMedia media = list.get(i);
                // When several items come back the last one's path wins; an empty list leaves
                // mImagePath unchanged but still shows the image area.
                mImagePath = LocalMediaEKt.getNewPath(media);
            }
            setCodeImage();
            mEnsureTv.setEnabled(true);
        }
    }

    private void setCodeImage() {
        mDelBtn.setVisibility(View.VISIBLE);
        mCodeImg.setVisibility(View.VISIBLE);
        // The local pick is preferred so a new selection is previewed before anything is uploaded.
        gotoShowImgActUrl(TextUtils.isEmpty(mImagePath) ? mQrUrl : mImagePath, mCodeImg);
        findViewById(R.id.view_up_bg).setVisibility(View.GONE);
    }


    private void upErpPicToQiniu() {
        showProgress();
        // Branch order: with nothing at all the code is cleared, a stored URL is resubmitted
        // unchanged, and the local picture is uploaded only when mQrUrl is empty.
        if (mImagePath.isEmpty() && mQrUrl.isEmpty()){
            setSupplierPaymentCode("");
        }else if (!mQrUrl.isEmpty()){
            setSupplierPaymentCode(mQrUrl);
        } else {
            QnUploadHelper.uploadPic(QnUploadHelper.getNewModel(mImagePath))
                    .compose(RxJavaCompose.other2Main())
                    .to(RxJavaCompose.getAutoDispose(this))
                    .subscribe(pair -> {
                        // The pair carries the upload model and a message; an empty message means
                        // success, a non-empty message with a non-null model still submits its
                        // remote path, and only a missing model shows the error dialog.
                        String msg = pair.getSecond();
                        if (msg.isEmpty()) {
                            dismissProgress();
                            mQrUrl = pair.getFirst().getRemotePath();
                            setSupplierPaymentCode(mQrUrl);
                        } else {
                            if (pair.getFirst() == null) {
                                dismissProgress();
                                JhtDialog.showError(this, msg);
                            } else {
                                dismissProgress();
                                mQrUrl = pair.getFirst().getRemotePath();
                                setSupplierPaymentCode(mQrUrl);
                            }
                        }
                    }, throwable -> {
                        dismissProgress();
                        JhtDialog.showError(this, throwable.getMessage());
                    });
        }
    }

    private void setSupplierPaymentCode(String imgPath) {
        UserApi.setSupplierPaymentCode(imgPath, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String body, int totle) {
                dismissProgress();
                // Caching the submitted value lets the next opening of this screen show it through
                // getCompanyPaymentCode.
                UserConfigManager.updateCompanyPaymentCode(imgPath);
                // Example: deleting a stored code sends an empty string while mQrUrl is non-empty,
                // so the view is reset and the screen stays open; any other success, including an
                // empty submit with no code on record, reports upload success and closes.
                if (imgPath.isEmpty() && !mQrUrl.isEmpty()){
                    delImage();
                    showToast("删除成功");
                }else {
                    showToast("上传成功");
                    finish();
                }
            }

            @Override
            public void onError(int code, String body, int totle, OkHttpRequest request) {
                super.onError(code, body, totle, request);
                dismissProgress();
                JhtDialog.showError(UploadGetMoneyQrCodeActivity.this, body);
            }
        });
    }

    /**
     * Returns to the empty upload state and re-enables the confirm button so the cleared state can
     * be submitted.
     */
    private void delImage() {
        mDelBtn.setVisibility(View.GONE);
        findViewById(R.id.view_up_bg).setVisibility(View.VISIBLE);
        mCodeImg.setVisibility(View.GONE);
        mQrUrl = "";
        mImagePath="";
        mEnsureTv.setEnabled(true);
    }

}
