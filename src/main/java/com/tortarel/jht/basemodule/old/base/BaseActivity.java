/*
 * Base activity that the app's screens extend, covering setup, keyboard control, a scan-gun input
 * field, analytics and shared helpers. onCreate styles the status bar through ImmersionBar before
 * super.onCreate and registers the activity with ActivityUtils. On a restored instance it
 * relaunches the main screen instead of rebuilding. onStart collects the touchable EditTexts,
 * which dispatchTouchEvent then uses to decide when to hide the keyboard. It also binds and keeps
 * focus on the scan-gun EditText. onResume and onPause report page start and end to the analytics
 * services, and the other helpers wrap sounds, toasts, image loading and animated transitions.
 */
package com.tortarel.jht.basemodule.old.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.braletro.app.lib.statics.StaticsManager;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.InputMethodManagerUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.old.utils.IntentUtil;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {
    public View decorView;
    /**
     * Static, so one instance is shared by every activity. It is fetched lazily in onStart only
     * when doControl is true, and hideIme dereferences it without a null check.
     */
    public static InputMethodManager inputMethodManager;
    /**
     * Set once through initPdaScanGunEt. When it is non-null, onStart skips the focus clearing,
     * and its focus listener keeps pulling focus back to it.
     */
    protected EditText mPdaScanGunEt;

    //扫码枪输入框失去焦点时是否自动重新获取焦点
    public boolean mIsAutoRequestFocusPdaScanGunEt = true;

    @Override
    public void onBackPressed() {
        //处理android10的三键导航bug
        if (Build.VERSION.SDK_INT == 29 && isTaskRoot()
                && getSupportFragmentManager().getBackStackEntryCount() == 0
                && (getSupportFragmentManager().getPrimaryNavigationFragment() == null
                || getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getBackStackEntryCount() == 0)) {
            // Taken only on API 29 when this activity is the task root and neither the fragment
            // back stack nor the primary navigation fragment's child back stack has entries;
            // otherwise default back handling runs.
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 触摸移动的坐标必须>10个像素点才会隐藏键盘
     */
    private int downX = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. ACTION_MOVE measures its drift against them.
     */
    private int downY = 0;

    /**
     * When false, dispatchTouchEvent passes events straight through, and onStart skips the IME
     * manager, the EditText collection and the scan-gun setup. It has to be set before onStart to
     * take effect.
     */
    public boolean doControl = true;
    public JustSP mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. The single-string overload turns on fitsSystemWindows and
        // automatic dark font for the given color.
        initStatusBar("#FFFFFF");
        super.onCreate(savedInstanceState);
        ActivityUtils.attach(this);
        mSp = JustSP.getInstance();
        // A non-null bundle means the activity is being recreated. Instead of restoring, it starts
        // the main screen, looked up by class name, in a new cleared task and finishes. Either
        // return skips initSoundUtil, so mSoundUtil stays null and the play methods do nothing.
        if (savedInstanceState != null) {
            //页面被系统回收后恢复时，重新启动到主页
            try {
                Intent intent = new Intent(this, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.MainActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            } catch (ClassNotFoundException e) {
            }
            return;
        }
        initSoundUtil();
        CommonUtils.addBottomPaddingIfNeeded(this);
    }

    /**
     * Created lazily by the first initStatusBar call, which onCreate always makes.
     * updateKeyboardEnable relies on that.
     */
    private ImmersionBar mImmersionBar;

    /*  键盘同步变化 */
    protected void updateKeyboardEnable() {
        mImmersionBar.keyboardEnable(true).init();
    }

    /**
     * Sets no color, turns fitsSystemWindows off and sets the font darkness explicitly.
     */
    protected void initStatusBar(boolean isBarDark) {
        initStatusBar(null, false, isBarDark, false);
    }

    /**
     * Sets the color, picks the font darkness automatically and turns fitsSystemWindows on.
     */
    protected void initStatusBar(String colorStr) {
        initStatusBar(colorStr, true, false, true);
    }

    /**
     * Sets the color, sets the font darkness explicitly and turns fitsSystemWindows on.
     */
    protected void initStatusBar(String colorStr, boolean isBarDark) {
        initStatusBar(colorStr, false, isBarDark, true);
    }

    private void initStatusBar(String colorStr, boolean isAutoBarDark, boolean isBarDark, boolean fitsSystemWindows) {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
        }
        // The fits setting is only touched when it differs from the current bar params.
        if (mImmersionBar.getBarParams().fits != fitsSystemWindows) {
            mImmersionBar.fitsSystemWindows(fitsSystemWindows);
        }
        // A null or empty color leaves the current bar color alone and only applies the font
        // darkness.
        if (!TextUtils.isEmpty(colorStr)) {
            mImmersionBar.statusBarColor(colorStr);
            if (isAutoBarDark) {
                mImmersionBar.autoDarkModeEnable(true);
            } else {
                mImmersionBar.statusBarDarkFont(isBarDark);
            }
        } else {
            mImmersionBar.statusBarDarkFont(isBarDark);
        }
        mImmersionBar.init();
    }

    /**
     * Does nothing when the layout has no right_title_text_view.
     */
    public void setRightTextAndClick(String strTxt, View.OnClickListener listener) {
        TextView tv = findViewById(R.id.right_title_text_view);
        if (tv != null) {
            tv.setText(strTxt);
            tv.setOnClickListener(listener);
        }
    }

    private SoundUtil mSoundUtil;

    private void initSoundUtil() {
        mSoundUtil = SoundUtil.getInstance();
        mSoundUtil.init(getApplication());
    }

    /**
     * If the layout contains view_tag, the status bar is recolored with light font. The back
     * button finishes with the slide animation, which the finish override applies as well.
     */
    public void initTitleLayout(String tag) {
        View view = findViewById(R.id.view_tag);
        if (view != null) {
            initStatusBar("#036dff", false);
        }
        View back = findViewById(R.id.top_back_btn);
        if (back != null) {
            back.setOnClickListener(v -> {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            });
        }

        TextView titleTextView = findViewById(R.id.top_title);
        if (titleTextView != null) {
            titleTextView.setText(tag);
        }
    }

    /**
     * Writes into the shared static AppConfig.map, which logout clears.
     */
    public void addConfData(String key, Object value) {
        AppConfig.map.put(key, value);
    }

    /**
     * 消息提醒
     *
     * @param msg
     */
    public void showToast(String msg) {
        // A null message becomes an empty string before it reaches DialogJst.
        msg = msg == null ? "" : msg;
        DialogJst.showError(this, msg, Toast.LENGTH_LONG);
    }

    /**
     * 只提示，不发声
     *
     * @param msg
     */
    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    /**
     * Accepts both key codes and IME action ids in one check. For example, IME_ACTION_DONE with a
     * null event returns true. With a non-null event only ACTION_DOWN counts, so a single Enter
     * press is not handled twice on down and up.
     */
    public boolean isKeyEnter(int actionId, KeyEvent event) {
        if (actionId != KeyEvent.KEYCODE_ENTER
                && actionId != KeyEvent.KEYCODE_DPAD_CENTER
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_UNSPECIFIED
                && actionId != KeyEvent.KEYCODE_SEARCH
                && actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        if (event != null) {
            return event.getAction() == KeyEvent.ACTION_DOWN;
        }
        return true;
    }

    public void logout() {
        // Login state is cleared outside the try. Failures in the config-map and session-cookie
        // cleanup are printed and never thrown.
        mSp.loginOut();
        try {
            AppConfig.map.clear();
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放默认声音
     */
    public void playAir() {
        // Each play method is a no-op while mSoundUtil is null, as happens on the restore path in
        // onCreate.
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playAir();
    }

    public void playEnd() {
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playEnd();
    }

    public void playTip() {
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playTip();
    }

    public void playAdd() {
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playAdd();
    }

    public void playMul() {
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playMul();
    }

    public void playPiciEnd() {
        if (mSoundUtil == null) {
            return;
        }
        mSoundUtil.playPiciEnd();
    }

    public void playEnd(TextView msgTxt, String msg) {
        // The sound plays even when the message is empty. An empty message returns before the
        // green text color and the toast are applied.
        if (mSoundUtil != null) {
            mSoundUtil.playEnd();
        }
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        if (msgTxt != null) {
            msgTxt.setTextColor(Color.parseColor("#3CB371"));
            msgTxt.setText(msg);
        }
        ToastUtil.getInstance().showToast(msg);
    }

    /**
     * 隐藏系统键盘
     */
    public void hideInputSoft(EditText mEditText) {
        // Only hides the keyboard when SystemUtil.isNotMeizu returns true.
        if (SystemUtil.isNotMeizu()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * 跳转放大显示图片
     *
     * @param pic     图片路径
     * @param skuImg  源图片控件对象
     */
    public void gotoShowImgActUrl(String pic, ImageView skuImg) {
        gotoShowImgActUrl(pic, skuImg, null);
    }

    /**
     * 跳转放大显示图片
     *
     * @param pic     图片路径
     * @param skuImg  源图片控件对象
     */
    public void gotoShowImgActUrl(String pic, ImageView skuImg, String waterMarkText) {
        // URLs are rewritten only when they start with "http", which also makes the view visible.
        // Example: "a_30x30.jpg" becomes "a_64x64.jpg", and "b.jpg_120x120.jpg" loses its suffix
        // and becomes "b.jpg". Null or non-http values load unchanged.
        if (pic != null && pic.startsWith("http")) {
            skuImg.setVisibility(View.VISIBLE);
            if (pic.indexOf("30x30") != -1) {
                pic = pic.replace("30x30", "64x64");
            }
            if (pic.indexOf("30X30") != -1) {
                pic = pic.replace("30X30", "64x64");
            }
            if (pic.endsWith("_120x120.jpg") || pic.endsWith("_120X120.jpg")) {
                pic = pic.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }
        ImageLoaderManager.loadImage(this, pic, skuImg);
        // pic is reassigned above, so the click listener captures this effectively-final copy.
        String newUrl = pic;
        skuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShowImageListActivity(newUrl, waterMarkText);
            }
        });
    }

    public void gotoShowRoundImgActUrl(String pic, ImageView skuImg, int raduis) {
        gotoShowRoundImgActUrl(pic, skuImg, raduis, null);
    }

    /**
     * 展示圆角图片
     *
     * @param pic     图片路径
     * @param skuImg  源图片控件对象
     */
    public void gotoShowRoundImgActUrl(String pic, ImageView skuImg, int raduis, String waterMarkText) {
        // Same URL rewrite as gotoShowImgActUrl; only the rounded-corner loader differs.
        if (pic != null && pic.startsWith("http")) {
            skuImg.setVisibility(View.VISIBLE);
            if (pic.indexOf("30x30") != -1) {
                pic = pic.replace("30x30", "64x64");
            }
            if (pic.indexOf("30X30") != -1) {
                pic = pic.replace("30X30", "64x64");
            }
            if (pic.endsWith("_120x120.jpg") || pic.endsWith("_120X120.jpg")) {
                pic = pic.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }

        ImageLoaderManager.loadRounderCornerImage(this, pic, skuImg, raduis);
        String newUrl = pic;
        skuImg.setOnClickListener(view -> gotoShowImageListActivity(newUrl, waterMarkText));
    }

    public void gotoShowRoundImgActUrlLowQuality(String pic, ImageView skuImg, int raduis){
        gotoShowRoundImgActUrlLowQuality(pic,skuImg,raduis,null);
    }
    /**
     * 展示圆角图片 低图质量
     *
     * @param pic     图片路径
     * @param skuImg  源图片控件对象
     */
    public void gotoShowRoundImgActUrlLowQuality(String pic, ImageView skuImg, int raduis,String waterMarkText) {
        // Same URL rewrite as gotoShowImgActUrl, loaded through the low-quality rounded-corner
        // loader.
        if (pic != null && pic.startsWith("http")) {
            skuImg.setVisibility(View.VISIBLE);
            if (pic.indexOf("30x30") != -1) {
                pic = pic.replace("30x30", "64x64");
            }
            if (pic.indexOf("30X30") != -1) {
                pic = pic.replace("30X30", "64x64");
            }
            if (pic.endsWith("_120x120.jpg") || pic.endsWith("_120X120.jpg")) {
                pic = pic.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }

        ImageLoaderManager.loadRounderCornerImageLowQuality(this, pic, skuImg, raduis);
        String newUrl = pic;
        skuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShowImageListActivity(newUrl, waterMarkText);
            }
        });
    }

    /**
     * 跳转列表图片
     *
     * @param newUrl
     */
    private void gotoShowImageListActivity(String newUrl, String waterMarkText) {
        // An empty URL makes the click do nothing. The viewer activity is resolved by class name
        // at runtime and receives a single-item image list. If the class is missing, the error is
        // printed and no screen opens.
        if (!StringUtil.isEmpty(newUrl)) {
            try {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, Class.forName("com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity"));
                intent.putParcelableArrayListExtra("pics", new ArrayList<>(Collections.singleton(new ShowImageModel("", newUrl))));
                if (StringUtil.isNotEmpty(waterMarkText)) {
                    intent.putExtra("waterMarkText", waterMarkText);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters, hides the keyboard, then runs the input-manager workaround. Exceptions from
        // that workaround are only logged.
        ActivityUtils.detach(this);
        hideIme();
        try {
            InputMethodManagerUtil.fixInputManagerLeakFunc(this);
        } catch (Exception e) {
            Timber.tag("InputMethodManagerUtil").i(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Bypasses all keyboard handling when doControl is false.
        if (!doControl) {
            return super.dispatchTouchEvent(ev);
        }
        int eventCode = ev.getAction();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        Boolean isInput = false;
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int mX = x - downX;
                int mY = y - downY;
                // Example: down at (100,200) and move to (105,215) gives |15| > 10, so the
                // keyboard hides. A drift of 10 px or less keeps it.
                if ((Math.abs(mX) > 10 || Math.abs(mY) > 10) && doControl) {
                    hideIme();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger inside any EditText collected in onStart keeps the keyboard;
                // lifting anywhere else hides it.
                isInput = ViewUtil.isConatinTouchPointInView(editTextArray, x, y);
                if (!isInput && doControl) {
                    hideIme();
                }
                break;
            default:
                break;
        }

        // An exception from normal dispatch is swallowed and reported as an unconsumed event.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * onStart中收集的可触摸EditText，手指在其中抬起时不隐藏键盘
     */
    final ArrayList<EditText> editTextArray = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        if (!doControl) {
            return;
        }
        // Shared across instances, so only the first activity to start fetches it.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // decorView is filled only on the first onStart, so editTextArray holds only the EditTexts
        // that were touchable at that moment.
        if (decorView == null) {
            decorView = getWindow().peekDecorView();
            ArrayList<View> views = decorView.getTouchables();
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof EditText) {
                    editTextArray.add((EditText) v);
                }
            }
        }
        initPdaScanGunEt();
        // With no scan-gun field, non-EditText views lose focusability instead.
        if (mPdaScanGunEt == null) {
            clearAllViewFocusWithOutEditText();
        }
    }

    private void initPdaScanGunEt() {
        // Looks up R.id.scan_gun_et only while no field is bound yet. Subclasses can bind their
        // own field through the protected overload.
        if (mPdaScanGunEt != null) {
            return;
        }
        EditText pdaEt = findViewById(R.id.scan_gun_et);
        if (pdaEt == null) {
            return;
        }
        initPdaScanGunEt(pdaEt);
    }

    protected void initPdaScanGunEt(EditText pdaScanGunEt) {
        if (pdaScanGunEt == null) {
            return;
        }
        mPdaScanGunEt = pdaScanGunEt;
        // The soft keyboard is suppressed on this field. The flag is checked both here and inside
        // the listener, so clearing it later stops the refocusing.
        ViewUtil.forbidSoft(mPdaScanGunEt, this);
        if (mIsAutoRequestFocusPdaScanGunEt) {
            mPdaScanGunEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Timber.tag("123===").e("扫码枪et焦点状态:%s", hasFocus);
                    if (mIsAutoRequestFocusPdaScanGunEt && !hasFocus) {
                        getPdaScanGunEtFocus();
                    }
                }
            });
        }
        // Requests the initial focus right away, whatever the flag is.
        getPdaScanGunEtFocus();
    }

    public void getPdaScanGunEtFocus() {
        // Skipped when the field already has focus. After 100 ms it clears other views'
        // focusability and then requests focus.
        if (mPdaScanGunEt != null && !mPdaScanGunEt.isFocused()) {
            mPdaScanGunEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearAllViewFocusWithOutEditText();
                    mPdaScanGunEt.requestFocus();
                }
            }, 100);
        }
    }

    /* 隐藏键盘 */
    public void hideIme() {
        // A no-op until onStart has set decorView and the window has a token.
        if (decorView != null && decorView.getWindowToken() != null) {
            if (inputMethodManager.isActive()) {// 隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }

    public void hideIme(IBinder windowToken) {
        if (windowToken != null) {
            if (inputMethodManager.isActive()) {// 隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public void showOrHideIme() {
        if (inputMethodManager != null) {
            // Toggles the keyboard, so it shows when hidden and hides when shown.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* 显示键盘 */
    public void showIme(View view) {
        if (inputMethodManager != null) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public void hideIme2() {
        // Toggles only when isKeyboardShow reports a visible keyboard, so here the toggle always
        // hides.
        if (inputMethodManager != null && isKeyboardShow()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isKeyboardShow() {
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        final Rect visibleBounds = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleBounds);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The keyboard counts as shown when the root view extends more than 100 dp below the
        // visible frame. Example: at density 3 the threshold is 300 px, and bottom 2400 with
        // visible bottom 1500 gives 900, so it returns true.
        return (rootView.getBottom() - visibleBounds.bottom > 100 * dm.density);
    }

    /*隐藏键盘结束*/

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back-button path, gets the left-to-right slide.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    public void startActivityAni(Intent intent) {
        // Goes through the startActivity override below, so IntentUtil is applied before the slide
        // animation.
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity(Intent) call on this activity passes its intent through
        // IntentUtil.setLocalIntent first.
        intent = IntentUtil.setLocalIntent(intent);
        super.startActivity(intent);
    }

    public void startActivityForResultAni(Intent intent, int code) {
        // Calls startActivityForResult directly, not the startActivity override above.
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public void setText(int id, String text) {
        TextView textView = findViewById(id);
        if (textView != null) {
            // A null text becomes an empty string; a missing view is ignored.
            text = text == null ? "" : text;
            textView.setText(text);
        }
    }

    public void showProgress() {
        try {
            // Exceptions from showing the loading dialog are printed, not thrown.
            DialogJst.startLoading(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        try {
            // Exceptions from closing the loading dialog are printed, not thrown.
            DialogJst.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page start is reported here, and onPause reports the page end keyed by the same full
        // class name.
        onPagePoint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            // Analytics failures are swallowed so they cannot break the pause.
            StaticsManager.Companion.onPageEnd(getComponentName().getClassName(), ApiUrlConstant.getWANG_GUAN_JHT_URL());
        } catch (Exception e) {
        }
    }

    /**
     * page_id is the simple class name, for example "a.b.MainActivity" becomes "MainActivity".
     * page_name is the top_title text, or empty when the layout has none. Any exception is
     * swallowed.
     */
    private void onPagePoint() {
        try {
            TextView top_title = findViewById(R.id.top_title);
            String page_name = "";
            if (top_title != null) {
                page_name = top_title.getText().toString();
            }
            String class_name = getComponentName().getClassName();
            String page_id = class_name;
            if (class_name.contains(".")) {
                String[] classNames = class_name.split("\\.");
                page_id = classNames[classNames.length - 1];
            }
            StaticsManager.Companion.onPageStart(class_name, page_id, page_name, ApiUrlConstant.getWANG_GUAN_JHT_URL());
        } catch (Exception e) {
        }
    }

    /**
     * 清除所有view焦点，除了edittext不能清除
     */
    protected void clearAllViewFocusWithOutEditText() {
        View root = this.getWindow().getDecorView();
        clearChildFocusWithOutEditText(root);
    }

    /**
     * 递归清除某个view焦点，除了edittext不能清除
     *
     * @param view
     */
    protected void clearChildFocusWithOutEditText(View view) {
        // Acts only when Build.MODEL contains "JST-Q9"; on every other device it returns
        // immediately.
        if (!Build.MODEL.contains("JST-Q9")) {
            return;
        }
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        // Walks the tree depth-first and makes every non-EditText view unfocusable. Nothing here
        // restores focusability afterwards.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (!(child instanceof EditText)) {
                child.setFocusable(false);
                child.setFocusableInTouchMode(false);
            }
            clearChildFocusWithOutEditText(child);
        }
    }

    public boolean isNormalMobile() {
        String strBrand = Build.BRAND;
        // Case-insensitive match of Build.BRAND against a fixed list of ten brand names; any other
        // brand returns false.
        return strBrand.equalsIgnoreCase("huawei")
                || strBrand.equalsIgnoreCase("nio")
                || strBrand.equalsIgnoreCase("xiaomi")
                || strBrand.equalsIgnoreCase("redmi")
                || strBrand.equalsIgnoreCase("vivo")
                || strBrand.equalsIgnoreCase("oppo")
                || strBrand.equalsIgnoreCase("meizu")
                || strBrand.equalsIgnoreCase("honor")
                || strBrand.equalsIgnoreCase("oneplus")
                || strBrand.equalsIgnoreCase("samsung");
    }

}
