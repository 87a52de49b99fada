package com.tortarel.jht.midappfeaturesmodule.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ChannelUtils;
import com.tortarel.jht.basemodule.utils.NetUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.ViewShotUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.webview.WebBaseActivity;
import com.tortarel.jht.basemodule.widget.webview.WebInterface;
import com.tortarel.jht.basemodule.widget.webview.WebMenuView;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.RegisterShareModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class JstWebViewActivity extends WebBaseActivity {

    /**
     * URL of the page most recently started, set in onPageStarted. onActivityResult reopens it in
     * a new page when it contains "refresh".
     */
    public String mUrl;

    /**
     * Path of a statement PDF under the external storage root. onCreate derives it and onDestroy
     * deletes the file if it exists.
     */
    String pdfFilePath;
    TextView rightText;
    /**
     * Shared by all instances because it is static. Each instance adds itself once in onResume and
     * removes itself in onDestroy. doFinishPages and finishAll walk it to close several pages at
     * once.
     */
    public static List<Activity> webActivityList = new ArrayList<>();
    private Activity act;
    private Context ctx;
    private RelativeLayout layoutMain;
    private JstKeyboardWebView mKeyboardView;
    private WebView mWebView;
    private LinearLayout backBtn;
    private TextView titleTxt;           //标题
    private TextView txtLeft;
    private TextView txtRight;          //右内容
    private ImageView webMenu;            //菜单
    private ImageView icoLeft;
    private ProgressBar mWebLoadProgress;
    private String defaultUrl;
    private boolean titleIsSet;
    private String title;
    /**
     * One-shot pass set by message 88806. While true, the next external http(s) navigation or
     * back() skips the unload check and clears the flag.
     */
    public boolean canJump = false;
    private RelativeLayout webHead;
    /**
     * Whether the system keyboard is meant to stay up. While false, the global layout listener and
     * the HideKeyboard thread keep hiding the system keyboard.
     */
    private boolean keyboardShow = true;
    /**
     * Non-null only while the alert or confirm dialog is open. onKeyDown ignores the back key
     * during that time, and each dialog clears its own field when answered.
     */
    private Dialog dialogAlert = null;
    private Dialog dialogCfm = null;
    private EditText editText;
    /**
     * Items for the next context menu opened by message 88822. The string is cleared once the menu
     * has been built.
     */
    private String selectMenuStr = "";
    private String LocationJsfun = "";
    /**
     * Menu text from the page. webMenu() counts its items with StringUtil.splice to choose between
     * a dropdown and a direct callback.
     */
    private String menuStr = "";
    /**
     * When true, back() closes the page at once instead of walking the WebView history.
     */
    public boolean WebError = false;
    /**
     * JSON given by the opening page in the "json" extra. It is passed to app.callback('load',
     * ...) after every page finish and filled into message 88807 scripts.
     */
    private String jsonWeb2 = "";
    /**
     * True only for pages opened through go2Web ("web2" extra). serialFinish uses it to decide
     * where a chained close stops.
     */
    private boolean byOpen = false;
    /**
     * While true, the back button asks the page through app.callback('back') instead of going
     * back. Message 88810 sets it; message 88811 and every page start clear it.
     */
    private Boolean doBack = false;
    private String menuStyle = "";
    /**
     * isNumberKeyboard records that the custom keyboard is in use, and numberTpy is the type
     * passed to showKeyboard. A long press on the title reopens that keyboard with that type.
     */
    private boolean isNumberKeyboard = false;
    private int numberTpy = 3;
    private boolean titleOpenKeyboard = false; //长按Title 调用键盘用
    public boolean hideTitleLayout = true; //是否隐藏标题栏  true表示隐藏
    private String barColor;
    private String scanJumpUrl = "";//点击扫码跳转的url
    /**
     * API root from the "URL_ROOT" extra. When non-empty it replaces the API base in onCreate, and
     * go2Web hands it on to child pages.
     */
    private String URL_ROOT = "";
    /**
     * Name of a page JS function that receives the result of the scanner (request 9999, result
     * 101) or of the SKU chooser (request 20).
     */
    private String mH5_Method = "";
    ProgressBar mProgressBar;
    /**
     * Upper limit for the erase amount, as a string. It is empty until loadPriceRule fills it,
     * "999999999" when the rule is missing or empty, and a value of zero blocks erasing.
     */
    public String max_free_amount;

    /**
     * The color argument is not used. The bar color comes from the "color" extra, or the default
     * blue when that is empty. It is stored in barColor for the title background and the white-bar
     * check.
     */
    @Override
    protected void initStatusBar(String color) {
        String colorExtra = getIntent().getStringExtra("color");
        if (!StringUtil.isEmpty(colorExtra)) {
            this.barColor = colorExtra;
        } else {
            this.barColor = "#268DFD";
        }
        super.initStatusBar(barColor);
    }

    /**
     * Origin tag from the "from" extra, handed on to child pages. The value "customerList" makes
     * doFinishPages and finishAll close every tracked page and set RESULT_OK on the first one.
     */
    String from = "";

    /**
     * When true and no explicit title has been set, onPageFinished copies the document title into
     * the header.
     */
    public boolean titleCanGetWeb = true;


    /**
     * The order of steps matters. URL_ROOT is applied before any API URL is built. initComponse
     * creates the WebView before initWebView configures it. initWMSSetting issues its script
     * before initValue loads the start page. initValue needs titleTxt and the WebView to exist
     * already.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        hideTitleLayout = getIntent().getBooleanExtra("hideTitleLayout", true);
        URL_ROOT = getIntent().getStringExtra("URL_ROOT");
        if (!StringUtil.isEmpty(URL_ROOT)) {
            ApiUrlConstant.updateApiUrl(URL_ROOT);
        }
        // The WindowManager comes from the application context and is placed into WebView
        // internals by reflection. onDestroy passes null to undo this.
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setConfigCallback(wm);
        setContentView(R.layout.activity_web);
        String startDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");
        String shareName = getIntent().getStringExtra("name");
        // Default PDF name. It is replaced when both dates are present, with the hyphens removed.
        // For example, name "A", begin "1-2" and end "3-4" give ".../A的对账单(12-34).pdf".
        pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/对账单.pdf";
        if (!StringUtil.isEmpty(startDate) && !StringUtil.isEmpty(endDate)) {
            pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + shareName + "的对账单(" + startDate.replace("-", "") + "-" + endDate.replace("-", "") + ")" + ".pdf";
        }
        initLoadPregress();
        initComponse();
        initWebView();
        initWMSSetting();  //初始化WMS设置
        initTitleLayout("");
        initValue();

        if (!StringUtil.isEmpty(startDate)) {
            rightText = findViewById(R.id.txtRight2);
            rightText.setText("分享");
            rightText.setOnClickListener(v -> {

            });
        }
        // Color.parseColor throws on a string it cannot read, so an invalid "color" extra falls
        // back to the default blue. initWhiteBarColor is skipped in that case.
        try {
            this.webHead.setBackgroundColor(Color.parseColor(barColor));
            initWhiteBarColor();

        } catch (Exception e) {
            this.webHead.setBackgroundColor(Color.parseColor("#268DFD"));
        }

        // The back button is made visible only when the title layout is shown.
        if (!hideTitleLayout) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }

    /**
     * 初始化加载进度条
     */
    private void initLoadPregress() {
        // 加载进度
        mWebLoadProgress = findViewById(R.id.load_progress);
        // Resets the top load bar and shows the base-class progress indicator. onProgressChanged
        // dismisses it at 100 percent.
        mWebLoadProgress.setProgress(0);

        showProgress();
    }

    /**
     * The WebView is built in code and added to web_view_layout to fill it. This lets onDestroy
     * detach it from its parent and destroy it.
     */
    private void initComponse() {
        mProgressBar = findViewById(R.id.pb);
        RelativeLayout layout_web = findViewById(R.id.web_view_layout);
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout_web.addView(mWebView, pp);

        backBtn = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        txtLeft = findViewById(R.id.txtLeft);
        txtRight = findViewById(R.id.txtRight);
        webMenu = findViewById(R.id.webMenu);
        icoLeft = findViewById(R.id.icoLeft);
        editText = findViewById(R.id.editText);
        webHead = findViewById(R.id.webHead);
        layoutMain = findViewById(R.id.layoutMain);

        backBtn.setOnClickListener(btnClick);
        txtRight.setOnClickListener(btnClick);
        // TYPE_NULL stops this EditText from raising the system keyboard. On each key event, its
        // whole text is escaped and passed to the page's keypad.input through message 88823. For
        // example, the text a'b becomes keypad.input('a\'b'). onGlobalLayout also writes view
        // heights into this field.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String evenMethod = String.format("javascript:keypad.input('%s');",
                        escapeJs(editText.getText().toString()));

                SendMsg(88823, evenMethod);
                return false;
            }
        });

        // A long press on the header opens a keyboard by hand: the custom number keyboard of the
        // last type when it is in use, and otherwise the system keyboard.
        webHead.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Records that the keyboard was opened from the title. No other shown code reads
                // this flag.
                titleOpenKeyboard = true;
                if (isNumberKeyboard) {
                    HideKeyboard();
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    keyboardShow = true;
                    showKeyboardImm();
                }
                return false;
            }
        });
    }

    /**
     * Runs a jQuery $.get in the current page context for the WMS setting URL. The response is
     * handed to android.mapAdd under the key 'WMSSetting', so it depends on $ being defined in the
     * page.
     */
    private void initWMSSetting() {
        String url = ApiUrlConstant.getApiUrl() + "/mobile/service/base/setting.aspx";
        String js = "$.get('" + url + "', function(data){android.mapAdd('WMSSetting',data,'false')});";
        mWebView.loadUrl("javascript:" + js);
    }

    /**
     * act and ctx both point at this activity; the custom keyboard is built from them here. Each
     * of "webUrl" and "url" triggers its own loadUrl in that order, so when both are present the
     * "url" load is issued last.
     */
    private void initValue() {
        act = this;
        ctx = this;
        mKeyboardView = new JstKeyboardWebView(act, ctx);
        // 初始数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {//标题
                title = bundle.getString("title");
                // titleCanGetWeb is read only when an explicit "title" is supplied. Otherwise it
                // keeps its default of true.
                titleCanGetWeb = bundle.getBoolean("titleCanGetWeb", true);
                titleTxt.setText(title);
                titleIsSet = true;
            }
            if (bundle.containsKey("webUrl")) {//目标地址
                defaultUrl = bundle.getString("webUrl");
                mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
            }
            if (bundle.containsKey("url")) {//目标地址
                String pushUrl = bundle.getString("url");
                mWebView.loadUrl(WebUtils.urlAutoFull(pushUrl));

                // In debug builds, the pushed URL is posted on EventBus as a NetWorkEvent so it
                // appears in the network log.
                if (AppConfig.SHOW_DEBUG) {
                    EventBus.getDefault().post(new NetWorkEvent(pushUrl, "", "", ""));
                }
            }
        }
        // A page opened by go2Web keeps the opener's JSON, which is passed back to the page on
        // each load.
        if (getIntent().getBooleanExtra("web2", false)) {//打开的新web
            byOpen = true;
            jsonWeb2 = getIntent().getStringExtra("json");
        }
        // 键盘初始
        mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
            // Each custom key becomes a script that edits document.activeElement through jQuery by
            // its id. "sys_imm" clears the field and switches to the system keyboard. "enter"
            // triggers a keypress with keyCode 13. Any other key is appended, so a field holding
            // "12" plus key "3" becomes "123".
            @Override
            public void onKeyValue(String keyVal) {
                if (keyVal.equals("sys_imm")) {
                    String setKeyboard = "var valstr=document.activeElement.value+'" + keyVal + "';var act = document.activeElement.id;$('#'+act).val('');";
                    mWebView.loadUrl("javascript:" + setKeyboard);
                    keyboardShow = true;
                    showKeyboardImm();
                } else if (keyVal.equals("enter")) {
                    String enterJs = "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);";
                    Timber.d(enterJs);
                    mWebView.loadUrl("javascript:" + enterJs);
                } else {
                    String setKeyboard = "var valstr=document.activeElement.value+'" + keyVal + "';var act = document.activeElement.id;$('#'+act).val(valstr);";
                    mWebView.loadUrl("javascript:" + setKeyboard);
                }
            }

            // Deletes the character before the caret. With value "123" and selectionStart 2 the
            // field becomes "13"; with the caret at 0 the whole field is cleared.
            @Override
            public void onKeyBack() {
                String cutNumberJS = "var valstr=document.activeElement.value;var i = document.activeElement.selectionStart;" +
                        "if(i>0){\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);}else{var act = document.activeElement.id;$('#'+act).val('');}";

                mWebView.loadUrl("javascript:" + cutNumberJS);
            }

        });
    }

    /**
     * Turns on JavaScript, DOM storage and the database for page scripts, with file access allowed
     * and built-in zoom off. It also sets the clients that route navigation and report progress.
     */
    private void initWebView() {
        WebSettings websettings = mWebView.getSettings();
        websettings.setAllowFileAccess(true);
        websettings.setJavaScriptEnabled(true);

        websettings.setDomStorageEnabled(true);//开启Dom缓存
        websettings.setDatabaseEnabled(true);
        websettings.setBuiltInZoomControls(false);
        // Adds an app marker and the package versionName to the stock user agent. If the package
        // lookup fails, only the stock string is kept.
        String ua = websettings.getUserAgentString();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        try {
            ua += " /JustErp Android/Jht Android/jht_new;Jht/" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mWebView.getSettings().setUserAgentString(ua);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//设置WebView的滚动条的显示模式
        // Page script reaches the app through the name "android" (mapAdd, unLoadClear,
        // unSerialFinsh, webReturnVal). WebInterface is given mHandler, through which the numbered
        // messages below can be raised.
        mWebView.addJavascriptInterface(new WebInterface(this, mWebView, mHandler), "android");

        mWebView.setWebViewClient(new WebViewClient() {
            // Called for every resource request and always lets the request go ahead through
            // super. For each parseable URL, it checks CookieManager for the host and calls
            // NetUtils.injectionSpCookie2h5 when no cookie is stored for it.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Timber.tag("123===").d("h5界面获取到url====" + url);
                if (TextUtils.isEmpty(url)) {
                    return super.shouldInterceptRequest(view, url);
                }
                HttpUrl httpUrl = HttpUrl.parse(url);
                Timber.tag("123===").d("h5界面获取到host====" + (httpUrl == null || httpUrl.url() == null ? "null" : httpUrl.url().getHost()));
                if (httpUrl != null && httpUrl.url() != null) {
                    String host = httpUrl.url().getHost();
                    if (host.equals("http://www.vendor.example")) {
                        host = "https://www.vendor.example";
                    }
                    String cookie = CookieManager.getInstance().getCookie(host);
                    if (cookie == null) {
                        NetUtils.injectionSpCookie2h5(host);
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Checks run in order. URLs for which WebUtils.urlIsSafe returns false are blocked
            // unless the test flag is on. URLs under the API base go to login, register, an
            // in-place load or a new page. "tel:" opens a phone dialog. Any other URL is loaded in
            // this view, after the unload check for http(s).
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!WebUtils.urlIsSafe(url) && !LocalTagManager.getIsTest()) {
                    DialogJst.showError(JstWebViewActivity.this, "暂不支持站外链接！", 3);
                    return true;
                }
                if (url.startsWith(ApiUrlConstant.getApiUrl())) {
                    // The login and logout checks are case-sensitive, while the register check
                    // lowercases the URL. For example, ".../Register.aspx?ud=1" contains
                    // "register.aspx?ud" once lowercased, so it falls through to a new page.
                    if (url.contains("logout.aspx") || url.contains("login.aspx")) {
                        logout();
                        pageChange("logout", null);
                        return true;
                    } else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) { /*注册*/
                        logout();
                        pageChange("register", null);
                        return true;
                    } else if (url.endsWith("appclose=true")) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    } else {
                        // Any other API page opens in a fresh JstWebViewActivity. That keeps this
                        // page in the stack, and it is later closed through back or the
                        // serialFinish chain.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("webUrl", WebUtils.urlAutoFull(url));
                        pageChange("web_jst", map);
                        return true;
                    }
                } else if (url.startsWith("tel:")) {
                    WebUtils.showPhoneDialog(url.substring(4), JstWebViewActivity.this);
                    return true;
                } else {
                    // Without canJump, an http(s) URL is not loaded here; unloadCheck passes it to
                    // android.unLoadClear once the page agrees. With canJump set, the flag is used
                    // up and the URL is loaded directly. Both that path and non-http schemes swap
                    // the url_mod prefix for url_new first.
                    String newUrlStr = url;
                    String url_mod = "http://www.vendor.example";
                    String url_new = "https://www.vendor.example";
                    if (url.contains("http://") || url.contains("https://")) {
                        if (!canJump) {
                            unloadCheck(url);
                            return true;
                        } else {
                            canJump = false;
                            if (newUrlStr.contains(url_mod)) {
                                newUrlStr = newUrlStr.replace(url_mod, url_new);
                            }
                            view.loadUrl(newUrlStr);
                            return true;
                        }
                    }
                    if (newUrlStr.contains(url_mod)) {
                        newUrlStr = newUrlStr.replace(url_mod, url_new);
                    }

                    view.loadUrl(newUrlStr);

                    return true;
                }
            }

            // Records mUrl and clears titleIsSet, so the next title comes from the page or from
            // message 88801. The back button and menu return to their defaults, so each page must
            // request its own custom back or menu again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mUrl = url;
                titleIsSet = false;
                if (url.contains("http://") || url.contains("https://")) {
                    hideWebMenu();
                    Uri webUri = Uri.parse(url);
                    String landscape = webUri.getQueryParameter("landscape");
                    // The landscape query value picks the orientation. Missing, "0" or "1" give
                    // portrait, "2" gives landscape and "3" lets the user rotate. Any other value
                    // leaves the current orientation.
                    if (StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (landscape.equals("2")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (landscape.equals("3")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
                backReset();
                webMenuReset();
            }

            // Calls playAir, then shows an error dialog whose confirm button closes the whole
            // page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                playAir();
                JhtDialog errorDialog = new JhtDialog(JstWebViewActivity.this);
                errorDialog.setType(JhtDialog.TYPE.ERROR)
                        .setContent("网络连接出错，请检查一下网络~~")
                        .setOnSureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不再继续加载
                handler.cancel();
            }

            // 页面加载完成后
            @Override
            public void onPageFinished(WebView view, String url) {
                // Applies the header visibility from hideTitleLayout once the page is done. It
                // then registers the keyboard layout listener, copies the document title when
                // allowed, and tells the page the app version through app.callback('load').
                if (webHead != null) {
                    ViewEKt.setNewVisibility(webHead, hideTitleLayout ? View.GONE : View.VISIBLE);
                }
                super.onPageFinished(view, url);
                try {
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (titleCanGetWeb && !titleIsSet) {
                    // The error page from message 88803 is loaded as a "data:text/html" URL.
                    // Skipping it keeps the current title instead of the blank title of that page.
                    if (!url.contains("data:text/html")) {
                        titleTxt.setText(view.getTitle());
                    }
                }

                // When the opener passed JSON, it becomes the second argument of the 'load'
                // callback as raw script; otherwise the callback gets only the event name.
                if (!StringUtil.isEmpty(jsonWeb2)) {
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", ChannelUtils.getVersionName(), jsonWeb2));
                } else {
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", ChannelUtils.getVersionName()));
                }

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            // Below 100 percent it shows and advances the top bar. At 100 it hides the bar,
            // dismisses the progress indicator, applies the header visibility and reveals the web
            // layout.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    mWebLoadProgress.setVisibility(View.VISIBLE);
                    mWebLoadProgress.setProgress(newProgress);
                } else {
                    mWebLoadProgress.setProgress(100);
                    mWebLoadProgress.setVisibility(View.GONE);
                    dismissProgress();
                    if (webHead != null) {
                        ViewEKt.setNewVisibility(webHead, hideTitleLayout ? View.GONE : View.VISIBLE);
                    }
                    View layoutWebView = findViewById(R.id.web_view_layout);
                    if (layoutWebView != null) {
                        layoutWebView.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        // Every touch registers the keyboard layout listener again. Returning false lets the touch
        // still reach the WebView.
        mWebView.setOnTouchListener((v, event) -> {
            try {
                layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            } catch (Exception ex) {
                Timber.e(ex);
            }
            return false;
        });
    }

    /**
     * Removes the layout listener after 20 seconds through a Handler on the calling thread's
     * looper, which ends keyboard monitoring.
     */
    private void stopImmListener() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutMain != null) {
                    layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            }
        }, 20000);
    }

    /**
     * Schedules four removals of the listener, all due about 20 seconds from now.
     */
    private void stopFourTimeImm() {
        stopImmListener();
        stopImmListener();
        stopImmListener();
        stopImmListener();
    }

    /**
     * Shows the root and layout heights in editText. When they differ by more than 5 pixels and
     * keyboardShow is false, the system keyboard is hidden. For example, root 1920 and layout 1200
     * differ by 720.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (layoutMain != null) {
                editText.setText(layoutMain.getRootView().getHeight() + "     " + layoutMain.getHeight());
                if (layoutMain.getRootView().getHeight() - layoutMain.getHeight() > 5) {
                    if (keyboardShow == false)
                        keyboardHide();
                }
            }
        }
    };

    /**
     * Built when the activity is constructed, so it handles messages on the main looper. It holds
     * the activity only through a SoftReference.
     */
    Handler mHandler = new JstWebViewHandle(this);

    /**
     * 操作监听
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        // The back button either lets the page handle back, while doBack is set, or runs back().
        // The right text reports a menu tap.
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                if (doBack) {
                    SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
                } else {
                    back();
                }
            } else if (v == txtRight) {
                // The right text always reports index "0" with its own text as the title, through
                // message 88815.
                SendMsg(88815, "0", txtRight.getText().toString());
            }

        }
    };

    /**
     * A background thread checks up to three times: at once, after 1 second and after 10 more
     * seconds. Each check hides the system keyboard while keyboardShow is false, and the loop
     * stops as soon as keyboardShow is true.
     */
    private void HideKeyboard() {
        // 分三次检查键盘状态，键盘未处于显示状态时关闭系统键盘
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                while (count < 3) {
                    try {
                        if (count == 1) {
                            Thread.sleep(1000L);
                        } else if (count == 2) {
                            Thread.sleep(10000L);
                        }

                        if (!keyboardShow) {
                            keyboardHide();
                            count++;

                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                }

            }
        }.start();
    }

    /**
     * 界面返回处理
     */
    public void backClick(View v) {
        // Used by the back key. The view argument is not read.
        if (doBack) {
            SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
        } else {
            back();
        }
    }

    /**
     * Reads the global AppConfig.FINISH_NOW to decide whether a chained close of pages is in
     * progress. FINISH_NORMAL gives false. FINISH_OPENED on a page not opened by go2Web resets the
     * mode and FINISH_OPEN_URL and returns false, so the chain stops here. Any other mode returns
     * true.
     */
    private boolean serialFinish() {
        if (AppConfig.FINISH_NOW != AppConfig.FINISH_NORMAL) {
            if (AppConfig.FINISH_NOW == AppConfig.FINISH_OPENED && !byOpen) {
                AppConfig.FINISH_NOW = AppConfig.FINISH_NORMAL;
                AppConfig.FINISH_OPEN_URL = "";
                return false;

            }
            return true;
        }
        return false;
    }

    /**
     * Hides the custom keyboard, then closes at once when there is no WebView or an error was
     * flagged. Otherwise it asks the page through unloadCheck unless canJump is set. That script
     * runs asynchronously, so the history step below does not wait for the page's answer.
     */
    private void back() {
        keypadShow(false, 3);
        if (mWebView == null || WebError) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            return;
        }
        if (canJump) {
            canJump = false;
        } else {
            unloadCheck("");
        }

        if (mWebView == null) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (mWebView.canGoBack()) {
            if (serialFinish()) {
                go2back(9, null);
            }
            mWebView.goBack();
        } else {
            SendMsg(88817);
        }
    }

    /**
     * Restores the default back icon and clears the caption and doBack. It runs on every page
     * start.
     */
    private void backReset() {
        doBack = false;
        icoLeft.setImageBitmap(null);
        icoLeft.setImageResource(getIcoID("back"));
        initWhiteBarColor();
        txtLeft.setText("");
    }

    /**
     * A known style name is shown as the icon background. An unknown one keeps the default back
     * arrow. cap becomes the text beside it.
     */
    private void backSet(String cap, String style) {
        icoLeft.setImageBitmap(null);
        int icoId = getIcoID(style);
        if (icoId != 0) {
            icoLeft.setBackgroundResource(icoId);
        } else {
            icoLeft.setImageResource(getIcoID("back"));
            initWhiteBarColor();
        }
        txtLeft.setText(cap);
    }

    /**
     * Only with a visible title layout and a white bar, the title text and back icon are turned
     * dark gray so they stay readable.
     */
    private void initWhiteBarColor() {
        if (!hideTitleLayout && barColor.equalsIgnoreCase("#FFFFFF")) {
            titleTxt.setTextColor(Color.parseColor("#333333"));
            icoLeft.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        }
    }

    /**
     * Matches the style name exactly and is case-sensitive. It returns 0 for an unknown name, and
     * callers treat 0 as "plain text, not an icon".
     */
    private int getIcoID(String style) {
        if (style.equals("menu")) {
            return R.drawable.menu_96;
        } else if (style.equals("scan")) {
            return R.drawable.scan_96;
        } else if (style.equals("add")) {
            return R.drawable.add_96;
        } else if (style.equals("del")) {
            return R.drawable.del_96;
        } else if (style.equals("close")) {
            return R.drawable.close_96;
        } else if (style.equals("tool")) {
            return R.drawable.tool_96;
        } else if (style.equals("ok")) {
            return R.drawable.ok_96;
        } else if (style.equals("set")) {
            return R.drawable.set_96;
        } else if (style.equals("search")) {
            return R.drawable.vector_search_line;
        } else if (style.equals("back")) {
            return R.drawable.back_96;
        } else if (style.equals("dot")) {
            return R.drawable.dot_96;
        } else if (style.equals("wms")) {
            return R.drawable.wms_96;
        } else if (style.equals("logo")) {
            return R.drawable.logo_96;
        }
        return 0;
    }

    /**
     * Puts the menu icon back and clears the right text. The menu itself stays hidden until a page
     * asks for it.
     */
    private void webMenuReset() {
        webMenu.setImageBitmap(null);
        webMenu.setBackgroundResource(getIcoID("menu"));
        txtRight.setText("");
    }

    /**
     * Dropdown built by webMenu(). onStop dismisses it if it is showing.
     */
    private WebMenuView webMenuView;

    /**
     * menuStr is cleared first, and an input with no items changes nothing else. An icon name such
     * as "scan" shows that icon. A single text item is shown as the right text, with the icon
     * hidden. Several items are stored in menuStr behind the menu icon.
     */
    public void showWebMenu(String styleOrText) {
        menuStr = "";
        String[] menus = StringUtil.splice(styleOrText);
        if (menus.length == 0) {
            return;
        }
        menuStyle = styleOrText;
        if (webMenu != null) {
            webMenu.setVisibility(View.VISIBLE);
            webMenu.setImageBitmap(null);
            int icoId = getIcoID(styleOrText);
            if (icoId != 0) {
                txtRight.setText("");
                webMenu.setBackgroundResource(icoId);
            } else if (menus.length == 1) {
                txtRight.setText(styleOrText);
                webMenu.setVisibility(View.GONE);
            } else {
                menuStr = styleOrText;
                txtRight.setText("");
                webMenu.setBackgroundResource(getIcoID("menu"));
            }
        }
    }

    public void hideWebMenu() {
        webMenu.setVisibility(View.GONE);
    }


    /**
     * web菜单点击
     */
    public void webMenu(View v) {
        // With several items it opens a WebMenuView dropdown that reports through mHandler. With
        // one item it reports that item. Otherwise it reports the right text, always with index
        // "0".
        if (StringUtil.splice(menuStr).length > 1) {
            webMenuView = new WebMenuView(this, mHandler, menuStr, webMenu);
            webMenuView.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        } else if (StringUtil.splice(menuStr).length == 1) {
            SendMsg(88815, "0", menuStr);
        } else {
            SendMsg(88815, "0", txtRight.getText().toString());
        }
    }

    /**
     * All three overloads queue work on mHandler rather than acting directly, so requests from any
     * thread run on its looper in order. The text goes under the keys "content" and "content2".
     */
    protected void SendMsg(int msgWhat) {
        Message message = mHandler.obtainMessage();
        message.what = msgWhat;
        mHandler.sendMessage(message);
    }

    protected void SendMsg(int msgWhat, String content) {
        Message message = mHandler.obtainMessage();
        message.what = msgWhat;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    protected void SendMsg(int msgWhat, String content, String content2) {
        Message message = mHandler.obtainMessage();
        message.what = msgWhat;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("content2", content2);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Every entry of argsMap becomes a string extra. "web_jst" opens a new web page. "logout" and
     * "register" log out, close this page and open the login screen, loaded by class name. Any
     * other type is ignored.
     */
    public void pageChange(String type, HashMap<String, String> argsMap) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (argsMap != null) {
            for (String key : argsMap.keySet()) {
                bundle.putString(key, argsMap.get(key));
            }
        }
        if (type.equals("web_jst")) {
            intent.setClass(this, JstWebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (type.equals("logout") || type.equals("register")) {
            try {
                logout();
                finish();
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, Class.forName("com.tortarel.juhuotong.speed.ui.loginNew.LoginActivity"));
                startActivity(loginIntent);
                overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes this page with the fade transition.
     */
    public void go2back(int code, Intent intent) {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * 离开页面前询问h5是否允许离开
     */
    public void unloadCheck(String url) {
        // The script calls app.callback('unload') when the page defines it. Only a boolean false
        // result blocks leaving; then android.unSerialFinsh runs. Any other result, including
        // undefined, calls android.unLoadClear with the escaped URL.
        String checkJs = String.format("javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();", escapeJs(url));
        Timber.e(checkJs);
        mWebView.loadUrl(checkJs);
    }

    /**
     * Items with id 1000 or more are built-in tools matched by title: reload, turn the cache off,
     * turn it back on. Lower ids come from a message 88822 menu, where the id is the item's
     * position. Those are reported through app.callback('opt'); the third item "B" gives
     * {err_code:0, index:2, title:'B'}.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() >= 1000) {
            if (item.getTitle().equals("重新加载")) {
                mWebView.reload();
            } else if (item.getTitle().equals("禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else if (item.getTitle().equals("关闭禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } else {
            SendMsg(88823, "javascript:app.callback('opt'," + String.format("{err_code:0, index:%s, title:'%s'}", item.getItemId(), escapeJs(String.valueOf(item.getTitle()))) + ");");
        }
        return super.onContextItemSelected(item);
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\u0025"); break;
                case '<': sb.append("\\u003C"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Once the SoftReference is cleared, messages are dropped without any action. Each case reads
     * its arguments from the Bundle keys "content", "content2" and, for 88808, "content3".
     */
    private static class JstWebViewHandle extends Handler {
        private final SoftReference<JstWebViewActivity> softReference;

        public JstWebViewHandle(JstWebViewActivity activity) {
            softReference = new SoftReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            JstWebViewActivity activitySf = softReference.get();
            if (activitySf == null) {
                return;
            }
            Bundle data = msg.getData();
            String url = "";
            switch (msg.what) {
                // Marks the title as set so that onPageFinished does not replace it with the
                // document title.
                case 88801://设置标题
                    activitySf.titleIsSet = true;
                    String title = data.getString("content");
                    activitySf.titleTxt.setText(title);
                    break;
                // Replaces the page with an inline error page through loadData and also shows an
                // error toast.
                case 88803://加载失败
                    String error_msg = data.getString("content");
                    Timber.e("WEB_ERROR:" + error_msg);
                    if (activitySf.mWebView != null) {
                        String page = String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>", error_msg);
                        activitySf.mWebView.loadData(page, "text/html; charset=UTF-8", null);
                        DialogJst.showError(activitySf, "服务器连接失败", 3);
                    }
                    break;
                // Sets canJump so that the back() or external navigation that follows skips the
                // unload check. An empty address means plain back; otherwise the page is sent to
                // the escaped address through window.location.href.
                case 88806://返回指定页面【params】指定页面地址
                    String jumpUrl = data.getString("content");
                    activitySf.canJump = true;
                    if (StringUtil.isEmpty(jumpUrl)) {
                        activitySf.back();
                    } else {
                        if (activitySf.mWebView != null) {
                            activitySf.mWebView.loadUrl("javascript:window.location.href='" + escapeJs(jumpUrl) + "';");
                        }
                    }

                    break;
                // The content is a format string whose %s receives the opener's JSON. The result
                // runs as script through 88823.
                case 88807://返回指定页执行JS
                    url = data.getString("content");
                    activitySf.SendMsg(88823, String.format(url, activitySf.jsonWeb2));
                    break;
                // Hides the system keyboard and opens a child web page with the completed address,
                // the JSON and the third value.
                case 88808://2打开新窗口
                    String webPage = data.getString("content");
                    String jsonParam = data.getString("content2");
                    String jumpFun = data.getString("content3");
                    activitySf.keyboardHide();
                    activitySf.go2Web(WebUtils.urlAutoFull(webPage), jsonParam, jumpFun);

                    break;
                case 88809://执行返回功能
                    Timber.e("执行返回");
                    activitySf.back();

                    break;
                // Shows the page's caption and icon on the back button and turns on doBack, so
                // later back taps go to the page first.
                case 88810://设置返回键标题和图标
                    Timber.e("只有点返回的时候触发");
                    activitySf.backSet(data.getString("content"), data.getString("content2"));
                    activitySf.doBack = true;
                    break;
                // The page has finished its own back handling, so doBack is cleared and a normal
                // back() follows.
                case 88811://返回回调处理完毕
                    Timber.e("返回回调处理完毕");
                    activitySf.doBack = false;
                    activitySf.back();
                    break;
                // Stores the content in LocationJsfun.
                case 88812:
                    activitySf.LocationJsfun = data.getString("content");
                    break;
                // Stores the menu text and shows it. showWebMenu keeps menuStr only when it has
                // several items.
                case 88814:
                    activitySf.menuStr = data.getString("content");
                    activitySf.showWebMenu(activitySf.menuStr);
                    break;
                // Builds the menu callback JSON with escaped values. Index "1" with an empty title
                // gives {err_code:0,err_message:"",index:"1"}; a non-empty title adds a title
                // field.
                case 88815:
                    String indexStr = data.getString("content");
                    String titleStr = data.getString("content2");
                    String webMenuParam = titleStr.equals("") ? String.format("{err_code:0,err_message:\"\",index:\"%s\"}", escapeJs(indexStr)) : String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", escapeJs(indexStr), escapeJs(titleStr));
                    String jsResult = String.format("javascript:app.callback('menu', %s);", webMenuParam);
                    if (activitySf.mWebView != null) {
                        activitySf.mWebView.loadUrl(jsResult);
                    }
                    Timber.e(jsResult);
                    break;
                // Asks the page to hand JSON.stringify(window.returnValue) to android.webReturnVal
                // before the window closes.
                case 88817://界面关闭
                    Timber.e("web窗口关闭");
                    activitySf.SendMsg(88823, String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));
                    break;
                // Puts the page's return value under the "return" extra and closes through
                // go2back.
                case 88818://2打开的窗口，返回传值
                    Timber.e("web窗口返回值");
                    Intent returnIt = new Intent();
                    returnIt.putExtra("return", data.getString("content"));
                    activitySf.go2back(9, returnIt);
                    break;
                // Passes the child's JSON to app.callback('open'). When a chained close is
                // pending, app.back() is added so the page continues the chain. For example, {a:1}
                // gives javascript:app.callback('open',{a:1});app.back();
                case 88819://打开窗口返回执行
                    Timber.e("web窗口返回执行");
                    String serial = "";
                    if (activitySf.serialFinish()) {
                        serial = "app.back();";
                    }

                    String json = data.getString("content");
                    String openJs = String.format("javascript:app.callback('open',%s);%s", json, serial);

                    activitySf.SendMsg(88823, StringUtil.isEmpty(json) ?
                            String.format("javascript:app.callback('open');%s", serial)
                            : openJs);
                    break;
                // Each dialog clears its own field when answered, which lets onKeyDown handle the
                // back key again.
                case 88820://提示框，ok

                    Timber.e("提示框 ok");
                    activitySf.dialogAlert = new Dialog(activitySf, activitySf.layoutMain, data.getString("content"), 1);
                    activitySf.dialogAlert.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int which) {
                            activitySf.dialogAlert = null;
                            activitySf.SendMsg(88823, "javascript:app.callback('msg');");
                        }
                    });

                    break;
                // Button 1 reports true and button 2 reports false to app.callback('cfm'). Any
                // other value reports nothing.
                case 88821://选择框 yes no
                    Timber.e("选择框 yes no");
                    activitySf.dialogCfm = new Dialog(activitySf, activitySf.layoutMain, data.getString("content"), 2);
                    activitySf.dialogCfm.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int which) {
                            activitySf.dialogCfm = null;
                            switch (which) {
                                case 1:
                                    activitySf.SendMsg(88823, "javascript:app.callback('cfm',true);");
                                    break;
                                case 2:
                                    activitySf.SendMsg(88823, "javascript:app.callback('cfm',false);");
                                    break;
                            }
                        }
                    });
                    break;
                // Each non-empty entry becomes a context menu item whose id is its position, and
                // empty entries are skipped. The listener stays on the WebView, but the string is
                // cleared after building, so a later menu holds no items until another 88822
                // arrives.
                case 88822://选择框 多项
                    Timber.e("选择框 多项");
                    activitySf.selectMenuStr = data.getString("content");
                    if (activitySf.selectMenuStr.length() > 0) {
                        activitySf.mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                menu.clear();
                                String[] arrStr = StringUtil.splice(activitySf.selectMenuStr);
                                for (int i = 0; i < arrStr.length; i++) {
                                    if (arrStr[i].length() > 0) {
                                        menu.add(0, i, 0, arrStr[i]);
                                    }
                                }
                                activitySf.selectMenuStr = "";
                            }
                        });
                        activitySf.mWebView.showContextMenu();
                    }
                    break;
                // Runs any text as a URL in the WebView. Almost every reply to the page passes
                // through here.
                case 88823://执行JS
                    Timber.e("执行JS");

                    String evenMethodJS = data.getString("content");
                    Timber.e("\nevenMethodJS:" + evenMethodJS);
                    if (activitySf.mWebView != null) {
                        activitySf.mWebView.loadUrl(evenMethodJS);
                    }
                    break;
                // Continues a chained close: when serialFinish agrees, 88809 runs back() on this
                // page.
                case 88824:
                    if (activitySf.serialFinish()) {
                        activitySf.SendMsg(88809);
                    }
                    break;
                case 88825://给js用的，使得键盘显示
                    activitySf.keyboardShow = true;
                    break;
                // Turns off the number keyboard flag and lets the layout listener and the
                // HideKeyboard thread hide the system keyboard.
                case 88826:
                    activitySf.isNumberKeyboard = false;
                    activitySf.keyboardShow = false;
                    break;
                // Hides the custom keyboard and the system keyboard, and schedules the layout
                // listener to be removed after 20 seconds.
                case 88827:
                    //隐藏系统键盘
                    activitySf.keypadShow(false, 3);
                    activitySf.stopFourTimeImm();//监听键盘隐藏
                    break;
                // Opens the number keyboard of type 3. keyboardShow is set false before
                // HideKeyboard starts, so the system keyboard keeps being hidden while the custom
                // one is shown.
                case 88828:
                    activitySf.layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(activitySf.onGlobalLayoutListener);//添加键盘监听
                    activitySf.stopFourTimeImm();
                    activitySf.keyboardShow = false;
                    activitySf.HideKeyboard();
                    activitySf.numberTpy = 3;
                    activitySf.keypadShow(true, 3);
                    break;
                // Content "true", in any case, gives landscape; anything else gives portrait.
                case 88829://变更手机旋转的方向
                    String type = data.getString("content");
                    if (type.equalsIgnoreCase("true")) {
                        activitySf.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } else {
                        activitySf.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                // Switches to the system keyboard and sets keyboardShow so the layout listener no
                // longer hides it.
                case 88832: //将键盘状态设置为监听状态,点击EditText的时候弹出手机键盘
                    activitySf.layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(activitySf.onGlobalLayoutListener);//添加键盘监听
                    activitySf.stopFourTimeImm();
                    activitySf.keyboardShow = true;//让程序进入监听键盘隐藏和弹出状态
                    activitySf.showKeyboardImm();
                    break;
                case 88838:

                    try {
                        String handlerName = data.getString("content");
                        String datas = data.getString("content2");
                        Intent intent = null;

                        if (handlerName.equals("jht://showLoading")) {//加载

                            activitySf.showProgress();

                        } else if (handlerName.equals("jht://hideLoading")) {//加载结束

                            activitySf.dismissProgress();

                        } else if (handlerName.equals("jht://success")) {//完成

                            // Sets RESULT_OK. Only JSON holding both "from" and "data" is
                            // forwarded to EmptyActivity for request 9999; otherwise nothing is
                            // launched.
                            activitySf.setResult(Activity.RESULT_OK);
                            if (StringUtil.isJson(datas)) {
                                JSONObject jsonObject = JSON.parseObject(datas);
                                if (jsonObject != null) {
                                    if (jsonObject.containsKey("from") && jsonObject.containsKey("data")) {
                                        intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.EmptyActivity"));
                                        intent.putExtra("type", handlerName);
                                        intent.putExtra("json", datas);
                                        activitySf.startActivityForResult(intent, 9999);
                                        return;
                                    }
                                }
                            }
                        } else if (handlerName.equals("jht://bindsku")) { // 商品绑定检查
                            // A screen opens only when the JSON has "drp_co_id", which is passed
                            // on as "drpId".
                            JSONObject jsonObject = JSON.parseObject(datas);
                            if (jsonObject != null && jsonObject.containsKey("drp_co_id")) {
                                intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.GoodsBindCheckActivity"));
                                intent.putExtra("drpId", jsonObject.getString("drp_co_id"));
                            }
                        } else if (handlerName.equals("jht://pay")) {//进入钱包流水详情
                            // The raw JSON goes to the flow detail screen unparsed, as
                            // "flowModelStr".
                            intent = new Intent(activitySf, Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.FlowWaterDetialActivity"));
                            intent.putExtra("flowModelStr", datas);
                        } else if (handlerName.equals("jht://img")) {//查看图片
                            // Opens the image viewer with a one-item list holding the JSON "url".
                            JSONObject jsonObject = JSON.parseObject(datas);
                            String imgUrl = jsonObject.getString("url");
                            ShowImageListActivity.statActivity4Url(activitySf, new ArrayList<String>(Collections.singleton(imgUrl)));
                            return;


                        } else if (handlerName.equals("jht://purchase_in") || handlerName.equals("jht://purchase_out")) {//采购里面入库流水，采购单详情
                            JSONObject jsonObject = JSON.parseObject(datas);
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity"));
                            intent.putExtra("io_id", jsonObject.getString("orderId"));
                            intent.putExtra("isIn", handlerName.equalsIgnoreCase("jht://purchase_in"));
                            intent.putExtra("forBidBtns", true);


                        } else if (handlerName.equalsIgnoreCase("jht://scan")) {

                            // Without "type", the generic "js" scan opens. "cloudPrint" stores any
                            // "url" in scanJumpUrl. "stockreport" and "self" store any "callback"
                            // in mH5_Method and open the "stockreport" scan. Any other type falls
                            // back to "js". Each result returns with request 9999.
                            JSONObject jsonObject = JSON.parseObject(datas);
                            if (!jsonObject.containsKey("type")) {

                                CaptureActivity.startActivity(activitySf, "js", 9999);
                                return;
                            }

                            if (jsonObject.getString("type").equals("cloudPrint")) {
                                if (jsonObject.containsKey("url")) {
                                    activitySf.scanJumpUrl = jsonObject.getString("url");
                                }
                                CaptureActivity.startActivity(activitySf, "js", 9999);
                                return;
                            } else if (jsonObject.getString("type").equals("stockreport") || jsonObject.getString("type").equals("self")) {
                                if (jsonObject.containsKey("callback")) {
                                    activitySf.mH5_Method = jsonObject.getString("callback");
                                }
                                CaptureActivity.startActivity(activitySf, "stockreport", 9999);
                                return;
                            }
                            CaptureActivity.startActivity(activitySf, "js", 9999);
                        } else if (handlerName.equals("jht://erase")) {
                            // The rule is loaded only on first use, while max_free_amount is still
                            // empty; later requests open the amount dialog directly.
                            JSONObject jsonObject = JSON.parseObject(datas);
                            if (jsonObject != null && jsonObject.containsKey("clearaccount")) {
                                String clearaccount = jsonObject.getString("clearaccount");

                                if (StringUtil.isEmpty(activitySf.max_free_amount)) {

                                    activitySf.loadPriceRule(clearaccount);//加载抹掉功能设置规则
                                    return;
                                }
                                activitySf.showMoingDialog(clearaccount);
                                return;
                            }
                        } else if (handlerName.equals("jht://uploadimg")) { //上传图片
                            // Opens the picture picker. The chosen image arrives in
                            // onActivityResult and is uploaded by upErpPicToQiniu. No intent is
                            // set, so nothing else launches.
                            PictureSelectorHelper.choosePicLowQuality(activitySf, 1);
                        } else if (handlerName.equals("jht://operating") ||
                                handlerName.equals("jht://ordershare") ||
                                handlerName.equals("jht://shareprint") ||
                                handlerName.equals("jht://clearaccountsuccess") ||
                                handlerName.equals("jht://share-settlement") || handlerName.equals("jht://printType") || handlerName.equals("jht://supplierprint") ||
                                handlerName.equals("jht://PcPrint") || handlerName.equals("jht://updatepolicy") || handlerName.equals("jht://msgswitch") ||
                                handlerName.equals("jht://purchaseractionshare") || handlerName.equals("jht://purchaseractionshare") ||
                                handlerName.equals("jht://order/detail") || handlerName.equals("jht://UpdateCompanyMinStocK") || handlerName.equals("jht://customer/balancedetail")
                                || handlerName.equals("jht://selectitemsku")) {
                            // Every route in this group is handed to EmptyActivity with its name
                            // and raw JSON, and the result returns under request 9999.
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.EmptyActivity"));
                            intent.putExtra("type", handlerName);
                            intent.putExtra("json", datas);
                            activitySf.startActivityForResult(intent, 9999);
                            return;
                        } else if (handlerName.equals("jht://choosePurchaser")) {
                            // The selection returns under request 10000 and is passed to
                            // choosePurchaser.
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity"));
                            activitySf.startActivityForResult(intent, 10000);
                            return;
                        } else if (handlerName.equals("jht://chooseSupplier")) {
                            // The selection returns under request 10001 and is passed to
                            // chooseSupplier.
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity"));
                            activitySf.startActivityForResult(intent, 10001);
                            return;
                        } else if (handlerName.equals("jht://Logout")) {//退出再登入
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.EmptyActivity"));
                            intent.putExtra("type", handlerName);
                            intent.putExtra("json", datas);
                            activitySf.startActivityForResult(intent, 9999);
                            // After EmptyActivity starts, every tracked web page, including this
                            // one, is finished.
                            activitySf.finishAll();
                            return;
                        } else if (handlerName.equals("jht://order-list")) { //订单列表，有订单查询js传入的参数
                            // The order list screen receives the page's JSON unparsed as
                            // "searchJson".
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.DrpHistoryOrderActivity"));
                            intent.putExtra("searchJson", datas);
                        } else if (handlerName.equals("jht://gohistory")) { //关闭指定数量的页面
                            // "step" gives how many tracked pages to close, counting back from the
                            // most recently added.
                            JSONObject jsonObject = JSON.parseObject(datas);
                            if (jsonObject != null && jsonObject.containsKey("step")) {
                                int step = jsonObject.getIntValue("step");
                                activitySf.doFinishPages(step);
                            }
                        } else if (handlerName.equals("jht://amountowed")) {
                            intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.QianKuanEDuSettingActivity"));
                        } else if (handlerName.equalsIgnoreCase("jht://chooseItemApp")) {
                            // A chooser opens only when the JSON has both "type" and "callback".
                            // checkSku is true only for type "sku_id", and the result returns
                            // under request 20 to the stored callback.
                            JSONObject jsonObject = JSON.parseObject(datas);
                            Timber.d("----jht://chooseItemApp");

                            if (jsonObject != null && jsonObject.containsKey("type")) {//如果包含type 进入到选择商品
                                String selectType = jsonObject.getString("type");
                                intent = new Intent(activitySf, Class.forName("com.tortarel.juhuotong.speed.ui.goods.activity.ChooseSkuActivity"));
                                if (jsonObject.containsKey("callback")) {
                                    boolean checkSku = TextUtils.equals(selectType, "sku_id");
                                    activitySf.mH5_Method = jsonObject.getString("callback");


                                    intent.putExtra("pageEnum", 1);
                                    intent.putExtra("from", "h5");
                                    intent.putExtra("checkSku", checkSku);
                                    activitySf.startActivityForResultAni(intent, 20);
                                    activitySf.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                    return;
                                }
                                return;

                            }

                        } else if (handlerName.equals("jht://goback")) {
                            // Empty data does nothing. JSON that parses to null closes the page.
                            if (TextUtils.isEmpty(datas)) {
                                return;
                            }
                            JSONObject jsonObject = JSON.parseObject(datas);
                            if (jsonObject == null) {
                                activitySf.finish();
                                return;
                            }
                            if (jsonObject.containsKey("type")) {
                                jsonObject.getString("type");
                            }
                        } else if ("jht://share".equals(handlerName)) {
                            //获取好友分享
                            JSONObject jsonObject = JSON.parseObject(datas);
                            // A missing "type" counts as 1. Page type 1 maps to share type 1 and
                            // any other value to 0, which is passed to shareByWebchat.
                            int shareTypeH5 = jsonObject.containsKey("type") ? jsonObject.getIntValue("type") : 1;
                            int shareType = shareTypeH5 == 1 ? 1 : 0;
                            ShareApi.getRegisterShareUrl(new OkHttpCallback<RegisterShareModel>() {
                                @Override
                                public void onResponse(int i, RegisterShareModel registerShareModel, int callTag) {
                                    // A missing share URL or a non-empty error message stops the
                                    // share with a toast.
                                    if (registerShareModel.getUrl() == null) {
                                        ToastUtil.getInstance().showToast("分享链接获取失败，请重试！");
                                        return;
                                    }
                                    String errorMsg = registerShareModel.getErrorMsg();
                                    if (errorMsg != null && !errorMsg.isEmpty()) {
                                        ToastUtil.getInstance().showToast(errorMsg);
                                        return;
                                    }

                                    //微信分享
                                    WechatShareManager shareManager = new WechatShareManager(activitySf);
                                    // Builds a webpage share from the returned title, content and
                                    // URL, with the launcher icon as thumbnail.
                                    WechatShareManager.ShareContentWebpage shareContentWebpage = (WechatShareManager.ShareContentWebpage) shareManager.getShareContentWebpag(registerShareModel.getTitle(), registerShareModel.getContent(), registerShareModel.getUrl(), R.mipmap.ic_launcher);
                                    shareManager.shareByWebchat(shareContentWebpage, shareType);
                                }

                                @Override
                                public void onError(int i, String errorMessage, int callId, OkHttpRequest okHttpRequest) {
                                    super.onError(i, errorMessage, callId, okHttpRequest);
                                    ToastUtil.getInstance().showToast(errorMessage);
                                }
                            });

                            return;
                        } else if ("jht://addWechatGroup".equals(handlerName)) {
                            //点击联系客服
                            WeChatManager.getInstance().shareWechatKefu();
                            return;
                        } else if ("jht://saveImage".equals(handlerName)) {
                            //保存图片
                            if (datas == null) {
                                // Null data ends at once with the failure toast, before any
                                // progress is shown.
                                ToastUtil.getInstance().showToast("下载失败，请稍后再试");
                                return;
                            }
                            activitySf.showProgress();
                            // The decoding and saving step runs on the io scheduler, and the
                            // result is handled on the main thread. AutoDispose ties the
                            // subscription to the activity lifecycle.
                            Observable.just(datas).flatMap(new Function<String, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(String s) throws Throwable {

                                    // An empty string or JSON without "base64" emits false, which
                                    // leads to the failure toast.
                                    if (s.isEmpty()) {
                                        return Observable.just(false);
                                    }
                                    JSONObject jsonObject = JSON.parseObject(datas);
                                    if (!jsonObject.containsKey("base64")) {

                                        return Observable.just(false);
                                    }
                                    return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Throwable {
                                            // Decodes the base64 image, saves it through
                                            // ViewShotUtil and recycles the bitmap in the save
                                            // callback. The callback emits true when a URI comes
                                            // back and false when it is null.
                                            byte[] bitmapArray = Base64.decode(jsonObject.getString("base64"), Base64.DEFAULT);
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                                            ViewShotUtil.saveBitmap("zfbws", bitmap, activitySf, uri -> {
                                                bitmap.recycle();

                                                if (uri == null) {

                                                    emitter.onNext(false);

                                                } else {
                                                    emitter.onNext(true);
                                                }

                                            });

                                        }
                                    });
                                }
                            }).subscribeOn(Schedulers.io())//上游在子线程
                                    .observeOn(AndroidSchedulers.mainThread())//下游在主线程
                                    .to(RxJavaCompose.getAutoDispose(activitySf))//绑定生命周期 自动关闭observable
                                    .subscribe(new Consumer<Boolean>() {
                                        // Both outcomes dismiss the progress indicator first, then
                                        // show the saved or failed toast.
                                        @Override
                                        public void accept(Boolean aBoolean) throws Throwable {
                                            activitySf.dismissProgress();
                                            if (aBoolean) {
                                                ToastUtil.getInstance().showToast("图片保存到本地相册");
                                            } else {

                                                ToastUtil.getInstance().showToast("下载失败，请稍后再试");
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Throwable {

                                            activitySf.dismissProgress();
                                            ToastUtil.getInstance().showToast("下载失败，请稍后再试");

                                        }
                                    });


                            return;
                        }
                        // Shared launch for branches that only filled intent, using the slide-in
                        // transition.
                        if (intent != null) {
                            activitySf.startActivity(intent);
                            activitySf.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    }

    //上传图片
    private void upErpPicToQiniu(LocalMedia media) {
        // Uploads the chosen picture and passes its remote path, escaped, to the page's
        // uploadcallback. A null model gives a toast, and an error shows the throwable's message.
        if (media == null) {
            return;
        }
        showProgress();
        QnUploadHelper.uploadPic(media)
                .compose(RxJavaCompose.io2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(pair -> {
                    dismissProgress();
                    ShowImageModel model = pair.getFirst();
                    if (model != null) {
                        String relativePath = model.getRemotePath();
                        mWebView.loadUrl("javascript:uploadcallback('" + escapeJs(relativePath) + "')");
                    } else {
                        showToast("上传图片失败");
                    }
                }, throwable -> {
                    JhtDialog.showError(JstWebViewActivity.this, throwable.getMessage());
                    dismissProgress();
                });
    }

    /**
     * Checks run in order, and each return ends the handling. A current URL containing "refresh"
     * reopens that URL in a new page and closes this one before any result is read. Then come the
     * picked image, the request 9999 codes, the chooser requests 10000, 10001 and 20, and finally
     * a switch on the result code alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (!StringUtil.isEmpty(mUrl) && mUrl.contains("refresh")) {
            go2Web(mUrl, "", "");
            finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(intent);
            // Only the first selected item is uploaded.
            LocalMedia media = selectList.get(0);
            upErpPicToQiniu(media);
        }
        if (requestCode == 9999) {
            // Result -2 with a "failMsg" shows it and stops. -3 closes this page. -4 passes the
            // "id" extra to onCallbackAppResult.
            if (resultCode == -2 && intent != null) {
                String failMsg = intent.getStringExtra("failMsg");
                if (!StringUtil.isEmpty(failMsg)) {
                    JhtDialog.showError(JstWebViewActivity.this, failMsg);
                    return;
                }
            } else if (resultCode == -3) {
                finish();
            } else if (resultCode == -4 && intent != null) {
                String payId = intent.getStringExtra("id");
                mWebView.loadUrl("javascript:onCallbackAppResult('" + escapeJs(payId) + "')");
            }

        }
        // A scan result is passed to setScannedResult only for a cloudPrint scan that stored
        // scanJumpUrl. Either way, handling stops here.
        if (requestCode == 9999 && resultCode == 7) {
            String type = intent.getStringExtra("text");
            if (!StringUtil.isEmpty(scanJumpUrl)) {
                mWebView.loadUrl("javascript:setScannedResult(" + "'" + escapeJs(type) + "'" + ")");
            }
            return;
        }

        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {//采购商选择

            String drpJsonStr = intent.getStringExtra("drpStr");
            mWebView.loadUrl("javascript:choosePurchaser(" + "'" + escapeJs(drpJsonStr) + "'" + ")");
            return;
        }
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {//供应商选择
            String supplierStr = intent.getStringExtra("supplierStr");
            mWebView.loadUrl("javascript:chooseSupplier(" + "'" + escapeJs(supplierStr) + "'" + ")");
            return;
        }

        // The scanned text is sent to the stored page callback only when one was recorded.
        if (requestCode == 9999 && resultCode == 101) {
            if (!StringUtil.isEmpty(mH5_Method)) {
                String text = intent.getStringExtra("text");
                String evenMethodJS = "javascript:" + mH5_Method + "('" + escapeJs(text) + "');";
                Timber.d("mH5_Method:" + evenMethodJS);
                SendMsg(88823, evenMethodJS);
            }
            return;
        }
        // Without an intent or an "item_result" extra the result is ignored; otherwise the JSON
        // goes to the stored callback.
        if (requestCode == 20) {
            if (intent == null || !intent.hasExtra("item_result")) {
                return;
            }
            String jsonStr = intent.getStringExtra("item_result");
            String evenMethodJS = "javascript:" + mH5_Method + "('" + escapeJs(jsonStr) + "');";
            Timber.d("mH5_Method:" + evenMethodJS);
            SendMsg(88823, evenMethodJS);
            return;
        }

        String urlOldValue = "";
        String jsMethod = "";
        // This switch applies to any request code not handled above. Results 3, 4 and 5 close the
        // page, 6 loads the returned URL, 7 fills a script template, 9 passes a child's return
        // value, and 100 calls a named page method.
        switch (resultCode) {
            case 3:
                finish();
                break;
            case 4:
            case 5:
                finish();
                break;
            case 6:
                urlOldValue = intent.getStringExtra("url");
                mWebView.loadUrl(WebUtils.urlAutoFull(urlOldValue));
                Timber.e(urlOldValue);
                break;
            case 7:
                String type = intent.getStringExtra("text");
                String errCode = "0";
                String errMsg = "";
                // The scanned text is wrapped as JSON and substituted for %s in the caller's
                // jsFun. For example, text "X" gives {err_code:0,err_message:"",value:"X"}.
                String res = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", errCode, errMsg, escapeJs(type));
                String jsFun = intent.getStringExtra("jsFun");
                jsFun = String.format(jsFun, res);
                mWebView.loadUrl(jsFun);
                Timber.e(jsFun);
                break;
            // A non-empty return value goes to the page through 88819. Otherwise a pending chained
            // close continues with app.back().
            case 9:
                String json = intent.getStringExtra("return");
                if (!StringUtil.isEmpty(json)) {
                    SendMsg(88819, json);
                } else {
                    if (serialFinish()) {
                        SendMsg(88823, "javascript:app.back();");
                    }
                }

                break;
            case 100:
                urlOldValue = intent.getStringExtra("value");
                jsMethod = intent.getStringExtra("method");
                // The "value" extra is inserted unquoted as the argument, so it must already be
                // valid script.
                jsMethod = "javascript:" + jsMethod + "(" + urlOldValue + ");";
                mWebView.loadUrl(jsMethod);
                break;
        }

    }

    /**
     * Hides the system soft keyboard through the WebView's window token.
     */
    public void keyboardHide() {
        if (mWebView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    /**
     * Hides the custom keyboard first, so only the system keyboard is shown for the WebView.
     */
    public void showKeyboardImm() {
        mKeyboardView.hideKeyboard();
        if (mWebView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //接受软键盘输入的编辑文本或其它视图
            imm.showSoftInput(mWebView, 0);
        }
    }

    /**
     * 输入键盘控制
     *
     * @param show
     */

    public void keypadShow(boolean show, int type) {
        // Marks the custom keyboard as in use even when hiding it, and always hides the system
        // keyboard afterwards.
        isNumberKeyboard = true;
        if (mKeyboardView != null) {
            if (show) {
                mKeyboardView.showKeyboard(type);
            } else {
                mKeyboardView.hideKeyboard();
            }
        }
        keyboardHide();
    }

    @Override
    protected void onResume() {
        // Calls the page's onShowed() on every resume, including the first one, before the base
        // class runs.
        mWebView.loadUrl("javascript:onShowed()");

        super.onResume();
        if (!webActivityList.contains(JstWebViewActivity.this)) {
            webActivityList.add(JstWebViewActivity.this);
        }
    }

    /**
     * Steps run in order. It leaves the tracked list and deletes the PDF, clears the WindowManager
     * reference, removes the layout listener, then detaches and destroys the WebView before
     * dropping view references. Finally it sets a blank content view.
     */
    @Override
    protected void onDestroy() {
        if (webActivityList.contains(JstWebViewActivity.this)) {
            webActivityList.remove(JstWebViewActivity.this);
        }
        File file = new File(pdfFilePath);
        if (file.exists()) {
            file.delete();
        }
        setConfigCallback(null);
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        backBtn = null;
        titleTxt = null;
        txtLeft = null;
        txtRight = null;
        webMenu = null;
        icoLeft = null;
        webHead = null;
        layoutMain = null;
        mKeyboardView = null;
        webMenuView = null;
        dialogAlert = null;
        dialogCfm = null;
        editText = null;
        ctx = null;
        act = null;
        setContentView(new View(getApplication()));

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Timber.i("onKeyDown keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            // The back key is handled only while no dialog is open. super is never called for it,
            // so the default back handling does not run here.
            if (dialogAlert == null && dialogCfm == null) {
                backClick(null);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the dropdown menu so it does not stay open while the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (webMenuView != null) {
            webMenuView.dismiss();
        }
    }

    // 反射WebView黑客方法-初始化WindowManager
    public void setConfigCallback(WindowManager windowManager) {
        // Reads WebView.mWebViewCore, then mBrowserFrame, then the static sConfigCallback, and
        // sets that object's mWindowManager to the given value.
        try {
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType()
                    .getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
            Object configCallback = sConfigCallback.get(null);
            // Without a static callback instance there is nothing to update.
            if (configCallback == null) {
                return;
            }

            Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);
            mWindowManager.set(configCallback, windowManager);

        } catch (Exception e) {
            // 当前系统没有这些字段时忽略
        }
    }

    /**
     * A URL ending in "appclose=true" closes this page, but the child page is still opened. The
     * child inherits from, URL_ROOT and hideTitleLayout, receives jsonParam, and returns under
     * request 100.
     */
    public void go2Web(String webPage, String jsonParam, String jumpFun) {
        if (webPage.endsWith("appclose=true")) {
            finish();
        }
        Intent intent = new Intent(this, JstWebViewActivity.class);
        intent.putExtra("url", webPage);

        // A "color" query value gets a leading "#" when it lacks one, so "color=ff0000" gives
        // "#ff0000" for the child's status bar.
        String color = getParam(webPage, "color");
        if (!StringUtil.isEmpty(color)) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            intent.putExtra("color", color);
        }
        intent.putExtra("json", jsonParam);
        intent.putExtra("from", this.from);
        intent.putExtra("URL_ROOT", this.URL_ROOT);

        intent.putExtra("web2", true);
        intent.putExtra("hideTitleLayout", this.hideTitleLayout);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Looks only at the text between the first and second "?", splits it on "&" and returns the
     * value of the first "key=" pair. For example, "a.html?x=1&color=ff0000" gives "ff0000". A
     * value stops at its next "=", and nothing is URL-decoded. It returns "" when the key is
     * absent.
     */
    public String getParam(String urls, String paramKey) {
        if (urls.contains("?") && urls.split("\\?").length > 1) {//查看是否包含参数
            String paramList = urls.split("\\?")[1];//获取参数里面的数据
            if (paramList.contains("&")) {
                String[] params = paramList.split("&");
                for (String param : params) {
                    if (param.startsWith(paramKey + "=")) {
                        String[] value = param.split("=");
                        if (value.length > 1) {
                            return value[1];
                        }
                    }
                }
            } else if (paramList.startsWith(paramKey + "=")) {
                String[] colorValue = paramList.split("=");
                if (colorValue.length > 1) {
                    return colorValue[1];
                }
            }
        }
        return "";
    }

    /**
     * Starts a page with only the "url" extra, so title, color and web2 take their defaults.
     */
    public static void open(Context context, String route) {
        Intent intent = new Intent(context, JstWebViewActivity.class);
        intent.putExtra("url", route);
        context.startActivity(intent);
    }

    /**
     * 打印网页内容
     */
    public void printPDF(WebView webView) {
        // Opens the system print dialog for the WebView's content with default attributes. The job
        // is named after the app.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
        printManager.print(getString(R.string.app_name) + " Document", printDocumentAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * 分享文件
     */
    public void shareFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        checkFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 去掉fileUriExposedException
     */
    private static void checkFileUriExposure() {
        // Replaces the process VM policy with a freshly built one before sharing the file URI.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    /**
     * Fetches the checkout rule and sets max_free_amount. A value of zero shows a tip and stops.
     * An empty or missing value gets the large cap "999999999". Then the amount dialog opens. A
     * failure dismisses the progress indicator and shows the message.
     */
    private void loadPriceRule(String prices) {
        ArrayList<Object> params = new ArrayList<>();

        showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetCheckoutRule", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String msg, String crc32) {
                dismissProgress();

                if (!StringUtil.isEmpty(msg)) {
                    // The response is parsed, turned back into text and parsed again as a
                    // JSONObject.
                    String rule = JSONObject.parse(msg).toString();
                    JSONObject priceRule = JSONObject.parseObject(rule);

                    if (priceRule.containsKey("max_free_amount")) {
                        max_free_amount = priceRule.getString("max_free_amount");
                        if (!StringUtil.isEmpty(max_free_amount)) {
                            if (StringUtil.toFloat(max_free_amount) == 0) {
                                JhtDialog.showTip(JstWebViewActivity.this, "当前不允许设置抹零金额");
                                return;
                            }
                        } else {
                            max_free_amount = "999999999";
                        }
                    } else {
                        max_free_amount = "999999999";
                    }
                }
                showMoingDialog(prices);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(JstWebViewActivity.this, msg);
            }
        });
    }


    /**
     * Does nothing for empty prices and shows a tip when the cap is zero. Otherwise the popup
     * offers amounts, and its other button switches to a free-entry dialog.
     */
    private void showMoingDialog(String prices) {
        if (StringUtil.isEmpty(prices)) {
            return;
        }
        if (StringUtil.toFloat(max_free_amount) == 0) {
            JhtDialog.showTip(this, "当前不允许设置抹零金额");
            return;
        }

        MoneyPopu popu = new MoneyPopu(this);
        // Rounds to two decimals and keeps at most the last 8 characters, keeping the sign. For
        // example, "-123456789.50" becomes "-56789.50".
        String realPrice = CurrencyUtil.div(prices, "1", 2);//防止数据过大
        if (realPrice.length() > 8) {
            realPrice = (realPrice.startsWith("-") ? "-" : "") + realPrice.substring(realPrice.length() - 8);
        }
        double price = StringUtil.toDouble(realPrice);
        popu.show(prices, price, max_free_amount, new MoneyPopu.OnMoneyEditCommitListener() {
            @Override
            public void onCommit(double p) {
                // p is the amount the user keeps; zero is written as "00000.00". The erased value
                // is prices minus p as computed by CurrencyUtil, so "105.60" with p 100.0 gives
                // the difference 5.60. It is checked against the cap before being sent.
                String places = p + "";
                if (p == 0) {
                    places = "00000.00";
                }
                String val = CurrencyUtil.subtractBigDecimal(prices, places);
                if (StringUtil.toFloat(val) > StringUtil.toFloat(max_free_amount)) {
                    showToast("抹零金额不能超过最大抹零金额");
                    return;
                }
                startMoling(val);
            }
        });
        popu.setOnSkuEditCommitListener(v -> {
            popu.dismiss();
            customizeMolingDialog();
        });

    }

    /**
     * 自定义抹零弹窗
     */
    private void customizeMolingDialog() {
        // Opens a bottom numeric input for a custom erase amount. Empty input counts as "0", and
        // an amount above the cap is rejected with a toast.
        InputWindow inputWindow = new InputWindow(this, null);//自定义抹零金额
        inputWindow.apply();

        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");
        inputWindow.setTipViewVisible(false);
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(content -> {
            if (StringUtil.isEmpty(content)) {
                content = "0";
            }

            if (StringUtil.toFloat(content) > StringUtil.toFloat(max_free_amount)) {
                showToast("抹零金额不能超过最大抹零金额");
                return;
            }
            startMoling(content);
        });
    }


    /**
     * 开始抹零操作
     *
     * @param price
     */
    private void startMoling(String price) {
        // Passes the amount unquoted to the page's receiveErase through message 88823.
        SendMsg(88823, "javascript:receiveErase(" + price + ")");
    }

    /**
     * 退出多个页面
     *
     * @param size
     */
    private void doFinishPages(int size) {
        // Coming from "customerList" closes every tracked page instead.
        if (!StringUtil.isEmpty(from) && from.equalsIgnoreCase("customerList")) {
            finishAll();
            return;
        }
        int finishSize = size;
        int count = 0;
        // Walks from the most recently added page backwards. Entries leave the list only in
        // onDestroy, so the list does not change during the loop. With [A,B,C] and size 2, C and B
        // are finished. A size of 0 or less never matches the count, so every tracked page is
        // finished.
        for (int i = webActivityList.size() - 1; i >= 0; i--) {
            if (i >= 0) {
                webActivityList.get(i).finish();
                count++;
                if (finishSize == count) {
                    return;
                }
            }
        }


    }

    /**
     * Removes each page from the list as it finishes it, which keeps the loop finite. Only the
     * first, oldest page gets RESULT_OK, and only when this page came from "customerList".
     */
    public void finishAll() {//finish所有打开的web,如果是客户列表跳转过来的，则设置返回码为OK

        int count = 0;
        while (webActivityList.size() > 0) {
            Activity activity = webActivityList.get(0);
            if (count == 0 && !StringUtil.isEmpty(from) && from.equalsIgnoreCase("customerList")) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
            webActivityList.remove(activity);
            count++;
        }


    }
}
