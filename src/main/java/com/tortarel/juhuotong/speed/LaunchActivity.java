/*
 * Drives the launch screen. onCreate drops duplicate launches, then init records the launch,
 * clears logout info and binds views. Until the "isLoadedPermissionTip" setting has a value, the
 * permission tip is shown and the flow waits for its commit. executeWorkFlow then either shows a
 * four-page guide, the first time only, whose last page holds a start button, or posts goToInfo
 * after 100 ms. goToInfo requests global config and opens the main screen for logged-in users, or
 * sends others to login. mHandle and goToInfoRunnable are shared by these paths and cleared in
 * onDestroy.
 */
package com.tortarel.juhuotong.speed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.juhuotong.speed.receiver.MyGallery;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.loginNew.LoginActivity;
import com.tortarel.juhuotong.speed.ui.mine.PermissionTipsView;
import com.tortarel.juhuotong.speed.util.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {
    /**
     * Assigned in init; every later read of settings and company type goes through it.
     */
    public JustSP  mSp;
    private MyGallery gallery;
    private List<View> views;
    private View startBtn;//启动

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler mHandle = new Handler();
    /**
     * One slot per guide image, filled from point0 to point3 in initComponse.
     */
    private final View[] pointViews = new View[4];
    /**
     * Makes executeWorkFlow run once, even if the tip view commits again.
     */
    private boolean hasExecute = false;

    private int[] mGuideRes = new int[]{R.drawable.logo_start1, R.drawable.logo_start2,
            R.drawable.logo_start3, R.drawable.logo_start4};
    /**
     * A single instance, so removeCallbacks can cancel a pending post before a new one is queued.
     */
    private final Runnable goToInfoRunnable = new Runnable() {
        @Override
        public void run() {
            goToInfo();
        }
    };

    private PermissionTipsView mPermissionTipsView = null;

    private Dialog prosDialog;

    @Override
    protected void initStatusBar(String state) {
        // Every screen state gets the same full-screen bar; the state argument is not used.
        ImmersionBar.with(this).fullScreen(true).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //解决有些手机会启动多个实例
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // A MAIN/LAUNCHER intent in a task where this is not the root means the app is already
        // running, so the existing screens are resumed instead.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        init();
    }

    private void init() {
        StatUtils.instance.onAppLaunch(ApiUrlConstant.getWANG_GUAN_JHT_URL());
        CacheCleanManager.clearLogoutInfo(false);
        mSp = JustSP.getInstance();
        // Must run before the tip check, because mPermissionTipsView is null until bound here.
        initComponse();
        if (StringUtil.isEmpty(mSp.getJustSetting("isLoadedPermissionTip"))) {
            mPermissionTipsView.setVisibility(View.VISIBLE);
            mPermissionTipsView.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String tag) {
                    executeWorkFlow();
                }
            });
        } else {
            executeWorkFlow();
        }

    }

    private void executeWorkFlow() {
        if (hasExecute) {
            return;
        }
        hasExecute = true;
        // First launch: the flag is written as soon as the guide is built, so it is not shown
        // again even if the user leaves midway.
        if (StringUtil.isEmpty(mSp.getJustSetting("isLoadedStartAnimation"))) {
            loadGuideImages();
            gallery.setVisibility(View.VISIBLE);
            setAdapter();
            mSp.addJustSetting("isLoadedStartAnimation", "true");
            findViewById(R.id.imgWel).setVisibility(View.GONE);
            findViewById(R.id.layout_points).setVisibility(View.VISIBLE);
        } else {
            // Later launches skip the guide and move on after 100 ms.
            mHandle.postDelayed(goToInfoRunnable, 100);
        }
    }

    private void initComponse() {
        mPermissionTipsView = findViewById(R.id.permission_tip_view);
        gallery = findViewById(R.id.view_pager);
        views = new ArrayList<>();
        startBtn = findViewById(R.id.start_to_home);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing before posting leaves at most one pending goToInfo, however often the
                // button is tapped.
                mHandle.removeCallbacks(goToInfoRunnable);
                mHandle.postDelayed(goToInfoRunnable, 100);
                findViewById(R.id.start_back_view).setVisibility(View.VISIBLE);
                startLoading();
            }
        });
        pointViews[0] = findViewById(R.id.point0);
        pointViews[1] = findViewById(R.id.point1);
        pointViews[2] = findViewById(R.id.point2);
        pointViews[3] = findViewById(R.id.point3);
    }

    /**
     * 导航界面初始化
     */
    private void loadGuideImages() {
        for (int res : mGuideRes) {
            ImageView image = new ImageView(this);
            image.setImageDrawable(getResources().getDrawable(res));
            // -1 is MATCH_PARENT in both directions, so each image fills the gallery.
            image.setLayoutParams(new Gallery.LayoutParams(-1, -1));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(image);
        }
    }

    private void goToInfo() {
        if (LocalTagManager.isLoginTag()) {
            requestGlobalConfig();
        } else {
            gotoLoginActivity();
        }
    }

    private void gotoLoginActivity() {
        // Also reached from a failed config request while logged in; then LoginUtil.loginOut runs
        // instead of opening LoginActivity, and this activity is not finished here.
        if (LocalTagManager.isLoginTag()) {
            LoginUtil.loginOut(this);
        } else {
            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        stopLoading();
        mHandle.removeCallbacks(goToInfoRunnable);
        // Passing null drops every pending runnable and message, so no navigation fires after
        // destruction.
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 导航栏Adapter
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero until loadGuideImages fills the list on first launch.
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored; each position returns its prebuilt ImageView.
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void setAdapter() {
        gallery.setAdapter(new ImageAdapter());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 3 is the last of the four pages; INVISIBLE on the others keeps the
                // button's layout space.
                if (position == 3) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.INVISIBLE);
                }
                setPoint(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setPoint(int current) {
        // Guards the four-slot array against positions past the last dot.
        if (current > 3) {
            return;
        }
        // All dots are reset to gray and then the current one is turned blue; for position 2, only
        // point2 is blue.
        for (int i = 0; i < 4; i++) {
            pointViews[i].setBackgroundResource(R.drawable.oval_gray);
        }
        pointViews[current].setBackgroundResource(R.drawable.oval_blue);
    }

    public Dialog createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // startLoading later sets this back to true, so back can close the dialog while taps
        // outside cannot.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_animation_water));
        return loadingDialog;
    }

    public void startLoading() {
        try {
            // The old dialog is dismissed before it is replaced, so only one shows at a time.
            if (prosDialog != null) {
                prosDialog.dismiss();
            }
            prosDialog = createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void gotoMainActivity() {
        Intent intent = new Intent();
        // SUPPLIER opens MainActivity; every other company type opens PurchaseHomeActivity.
        if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, PurchaseHomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 请求全局配置
     */
    public void requestGlobalConfig() {
        // The returned model is not used; success only opens the screen for the company type.
        ConfigApi.getLoginData().to(RxJavaCompose.getAutoDispose(this)).subscribe(model -> gotoMainActivity(), e -> {
            if (e instanceof ResponseException) {
                int code = ((ResponseException) e).getCode();
                // Codes -1 and 10019 end the handler with no toast or navigation, leaving this
                // screen open.
                if (-1 == code || 10019 == code) {
                    return;
                }
            }
            // Any other error shows its message, then goes through gotoLoginActivity, which logs
            // out while the login tag is set.
            ToastUtil.getInstance().showToast(e.getMessage());
            gotoLoginActivity();
        });
    }
}
