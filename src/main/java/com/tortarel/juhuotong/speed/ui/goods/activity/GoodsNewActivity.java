/*
 * Drives the screen for creating, editing, copying, disabling and deleting a goods item and its
 * per-color, per-size SKUs. onCreate reads the intent and then does one of two things: it loads
 * the item detail together with the required-field settings, or it binds a passed ProductModel (or
 * shows a blank form) and loads the settings, plus the other-price config on the advanced version.
 * Each picker or editor screen is started for a result, and onActivityResult rebuilds mSkuModels
 * from the mCachedSkuModels cache and refreshes the price range, stock total and other-price
 * summary. On submit, getParamList checks the fields against requireItemArray and builds the JSON
 * body with getSkusJsonArray, and doCommit sends it. mHasChangedData gates both submitting and the
 * exit confirmation.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConfigHelper;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GoodsSetItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.StockModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.jht.midappfeaturesmodule.widget.UploadPicView;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFOtherPrice;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class GoodsNewActivity extends BaseActivity {
    /**
     * Request code used by both static launchers, so the calling activity or fragment can match
     * this screen's result in its own onActivityResult.
     */
    static public final int REQUEST_CODE=10;

    /**
     * Code of the item being edited; null or empty means a new item. It is read from the "id"
     * extra in initView, cleared by handleCopyGood, and sent as oldIId so the server can tell a
     * renamed code from a new one.
     */
    private String i_id;
    //初始商品名称:做名称是否有修改的比对
    private String initGoodsName;
    /**
     * Server autoid of the item, filled by bindView, sent as autoId on submit and cleared when the
     * item is copied.
     */
    private String auto_id;

    private EditText mIIdEdit;//货号
    private EditText mGoodsNameEdit;//商品名称
    private EditText mSalePriceEdit, mCostPriceEdit;//商品价格
    private TextView mSalePriceText, mCostPriceText;//商品价格预览
    private ImageView mSalePriceImg, mCostPriceImg;//商品价格编辑与查看切换图标
    private LinearLayout mOtherPriceConfigLl;//其他价格父控件
    private TextView mOtherPriceConfigTv;//其他价格
    private TextView mColorText;//颜色
    private TextView mSizeText;//尺码
    private TextView mGoodCategoryTv;//商品分类
    private TextView mLabelText;//商品标签
    private TextView mBrandText;//商品品牌
    private TextView mRemarkText;//商品备注
    private TextView mStockText;//库存  自己计算的，修改了影响库存的数值，这里也要随着改动
    private TextView mSupplierText;//供应商
    private TextView mSupplierHintText;//供应商仅电脑端设置提示


    /**
     * Request codes for this screen's own pickers and editors; onActivityResult branches on them,
     * and REQUEST_CODE_LABELS and REQUEST_CODE_SUPPLIER also decide how the returned extras are
     * read.
     */
    private final int REQUEST_COLOR = 10;
    private final int REQUEST_SIZE = 11;
    private final int REQUEST_EDIT_PRICE = 12;
    private final int REQUEST_EDIT_STOCK = 13;
    private final int REQUEST_CODE_SUPPLIER = 14;
    private final int REQUEST_CODE_LABELS = 15;
    private final int REQUEST_EDIT_SKUID = 16;

    /**
     * Every SKU created on this screen for a color/size pair. When a pair is selected again,
     * getSameSpecSkuModel returns the cached object, so prices and stock typed earlier survive
     * color or size changes. bindModel replaces this list with the loaded item's own SKU list.
     */
    ArrayList<SkuModel> mCachedSkuModels = new ArrayList<>();//当前页面缓存的，没有保存的
    /**
     * SKUs currently in effect. initSkusByColorOrSize rebuilds it as colors × sizes, and the
     * price, stock and code editors may replace it with the list they return.
     */
    ArrayList<SkuModel> mSkuModels = new ArrayList<>();//最终保存的，全局的
    /**
     * Warehouse used to load stock. getWareHouseId fills it with the first warehouse when editing,
     * and it is passed to the stock editor as "wms".
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private List<WareHouseEntity> mWareHouseEntities;
    /**
     * Selected label names, sent as itemLabels and checked when "Labels" is required.
     */
    private ArrayList<String> mLabels;
    /**
     * First and second category levels. Submission sends the second level's id as cId when it is
     * set, otherwise the first level's id.
     */
    private GoodCategoryModel mOneCategoryModel;
    private GoodCategoryModel mTwoCategoryModel;

    /**
     * Chosen colors and their pictures. A single entry with an empty name counts as "no color",
     * both when SKUs are generated and when the form is validated.
     */
    private ArrayList<ItemModel> mColorArray=new ArrayList<>();
    /**
     * Item pictures in display order. clickAdd requests 10 minus the current count, so the picker
     * is asked for at most ten in total, and the first entry's remote path is sent as the main
     * "pic".
     */
    private final List<ShowImageModel> mImageUrl=new ArrayList<>();
    /**
     * When non-null, the next uploaded picture replaces this entry in place instead of being
     * appended. Each upload-view callback resets it to null.
     */
    private ShowImageModel mChangeShowImageModel=null;
    /**
     * True while getOtherPriceConfig has a request in flight, so repeated taps do not start a
     * second request.
     */
    private boolean mIsNetGetOtherPrice=false;
    /**
     * Once loaded, each entry's price is either a single value or a "min-max" range string written
     * by setRangPriceText.
     */
    private ArrayList<OtherPriceConfigModel> mOtherPriceList=null;//没有获取之前为null

    /**
     * When a result intent carries no "skuModels" extra, the returned SKU list is taken from here
     * instead. onDestroy empties and releases it.
     */
    public static ArrayList<SkuModel> staticModels;//SKU超过100个时，临时中转SkuModel列表，不放入Intent

    /**
     * Keys such as "Color", "Size", "SkuId", "Category", "CostPrice", "OtherPrice", "Stock",
     * "Supplier", "Labels", "Brand" and "Remark" are filled here by initRequireFieldViews, and
     * getParamList and getSkusJsonArray test them with contains.
     */
    private ArrayList<String> requireItemArray;//保存商品信息 的设置中必须填写的项目

    //新增商品
    public static void startActivityForResultAddGood(Object object){
        // Empty i_id and i_id_string put the screen in add mode, so the "add goods" permission is
        // checked instead of "modify goods".
        startActivityForResultAddGood(object,"","");
    }
   //修改模式商品
    public static void startActivityForResultAddGood(Object object,String i_id,String i_id_string){
        // A BaseActivity supplies its own fragment manager; any other non-null object is cast to
        // BaseFragment and supplies its child manager. The manager is only passed to the
        // permission check.
        if (object==null)return;
        FragmentManager fragmentManager;
        if(object instanceof BaseActivity) {
            fragmentManager=((BaseActivity)object).getSupportFragmentManager();
        }else{
            fragmentManager=((BaseFragment)object).getChildFragmentManager();
        }
        // Adding and editing are guarded by different menu permissions. Which one applies is
        // chosen by whether i_id is empty, and a denied check returns without starting the screen.
        if(i_id.isEmpty() && !MenuConfigManager.isMenuPermissions(fragmentManager,"@更多-商品管理-新增商品")) {
            return;
        }
        if(!i_id.isEmpty() && !MenuConfigManager.isMenuPermissions(fragmentManager,"@更多-商品管理-修改商品")) {
            return;
        }
        // The same two extras are used in both branches. In the fragment branch the fragment's
        // startActivityForResult is called so the result comes back to that fragment.
        if(object instanceof BaseActivity) {
            BaseActivity activity=(BaseActivity)object;
            Intent intent = new Intent(activity, GoodsNewActivity.class);
            intent.putExtra("id", i_id);
            intent.putExtra("i_id_string",i_id_string);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }else if(object instanceof BaseFragment){
            BaseFragment fragment=(BaseFragment)object;
            Intent intent = new Intent(fragment.getActivity(), GoodsNewActivity.class);
            intent.putExtra("id", i_id);
            intent.putExtra("i_id_string",i_id_string);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    //====================================================================基础部分  初始化 ============================================================================



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the branch below, because it is what copies the "id" extra into
        // i_id. initListener runs after initView, since it attaches watchers to the views initView
        // looks up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_new);
        initView();
        initListener();

        // A non-empty i_id means edit mode: the more-actions menu is shown and the detail is
        // loaded from the server.
        if (!StringUtil.isEmpty(i_id)){//从外部进来的  商品编辑
            initMoreBtn();
            getGoodsDetailAndItemSetting();//获取商品详情
        }else {
            // A ProductModel passed in the intent pre-fills the form. mHasChangedData is set so it
            // can be submitted unchanged, and unless "isNewGoods" is true its code becomes i_id,
            // so the submission edits that item.
            ProductModel model= (ProductModel) getIntent().getSerializableExtra("productModel");
            if (model!=null) {
                mHasChangedData = true;
                //不是新增商品的情况下，传递了商品信息,则i_id有值
                if (!getIntent().getBooleanExtra("isNewGoods",false)) {
                    i_id = model.iId;
                }
                bindModel(model);
            } else{
                //新增商品的页面，显示拷贝电脑编码界面
                initCopyPcAddressView();
            }

            //新增商品或者条码入库，获取设置中的商品必填项
            if (UserConfigManager.getVersionIsSupper()){
                // The advanced version loads other-price config and required fields together.
                // Other versions only load required fields, and their other-price row stays
                // locked.
                getOtherPriceConfigAndItemSetting();//获取高阶功能其他价格配置
            }else {
                //非高阶版只获取商品必填项
                getItemRequiredFieldSetting();
            }
        }
    }

    /**
     * Shows progress, loads the required-field settings and marks the matching labels. On failure
     * the error message is shown and the form stays without required marks.
     */
    private void getItemRequiredFieldSetting() {
        showProgress();
        SettingApi.getItemRequiredFieldSetting().observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(list->{
                    dismissProgress();
                    initRequireFieldViews(list);
                },e->{
                    dismissProgress();
                    JhtDialog.showError(this,e.getMessage());
                });
    }

    //获取高阶功能其他价格配置  并 获取商品必填项
    private void getOtherPriceConfigAndItemSetting() {
        //高阶
        showProgress();
        // Both requests must succeed before either result is applied. If either fails, the error
        // consumer runs and neither the required marks nor the other prices are set.
        Maybe.zip(ItemApi.getOtherPriceConfig(true), SettingApi.getItemRequiredFieldSetting(), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(GoodsNewActivity.this))
                .subscribe(new Consumer<Pair<List<OtherPriceConfigModel>, ArrayList<GoodsSetItemModel>>>() {
                    @Override
                    public void accept(Pair<List<OtherPriceConfigModel>, ArrayList<GoodsSetItemModel>> pair) throws Throwable {
                        dismissProgress();

                        initRequireFieldViews(pair.second);

                        // The list is cleared and refilled rather than replaced, so it always
                        // holds the freshly loaded config entries with their default prices.
                        if (mOtherPriceList==null){
                            mOtherPriceList=new ArrayList<>();
                        }
                        mOtherPriceList.clear();
                        mOtherPriceList.addAll(pair.first);
                        mIsNetGetOtherPrice=false;
                        refreshOtherPrice();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        JhtDialog.showError(GoodsNewActivity.this,throwable.getMessage());
                    }
                });
    }

    /**
     * Loads the other-price config on its own. When isDoOtherPrice is true, the other-price editor
     * opens right after a successful load, which is how doOtherPrice resumes after finding the
     * list still null.
     */
    private void getOtherPriceConfig(boolean isDoOtherPrice) {
        //非高阶版不获取其他价格配置
        if (!UserConfigManager.getVersionIsSupper()){
            return;
        }
        showProgress();
        // Guard against overlapping requests. The flag is reset in both the success and the error
        // path, so a retry from the error dialog can run again.
        if (mIsNetGetOtherPrice)return;
        mIsNetGetOtherPrice=true;
        ItemApi.getOtherPriceConfig(true).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(list->{
                    dismissProgress();
                    if (mOtherPriceList==null){
                        mOtherPriceList=new ArrayList<>();
                    }
                    mOtherPriceList.clear();
                    mOtherPriceList.addAll(list);
                    mIsNetGetOtherPrice=false;
                    refreshOtherPrice();
                    if (isDoOtherPrice){
                        doOtherPrice();
                    }
                },throwable->{
                    dismissProgress();
                    // On failure, the left button closes the whole screen and the right button
                    // repeats the request with the same isDoOtherPrice flag.
                    DFIosStyleHint.showNow(getSupportFragmentManager(), throwable.getMessage(), "取消并退出", "重试", new DFIosStyleHint.Callback() {
                        @Override
                        public void leftClick() {
                            finish();
                        }
                        @Override
                        public void rightClick() {
                            getOtherPriceConfig(isDoOtherPrice);
                        }
                    });
                    mIsNetGetOtherPrice=false;
                });
    }

    //查看电脑端地址
    private void initCopyPcAddressView() {
        // The copy banner stays visible on each new-item screen until the user closes it once.
        // Closing stores a preference flag, after which the banner is never shown again.
        if (!SpConfigHelper.getIsHasClosePcAddressCopy()) {
            findViewById(R.id.layout_cop_pc_address).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_close_pc_copy).setOnClickListener(v -> {
                findViewById(R.id.layout_cop_pc_address).setVisibility(View.GONE);
                SpConfigHelper.setHasClosePcAddressCopy();
            });
            findViewById(R.id.btn_copy_pc_address).setOnClickListener(i -> {
                CopyUtil.copyLabel2(this, "pc.goods-admin.example", "复制成功，请前往电脑端粘贴");
            });
        }
    }

    /**
     * Builds requireItemArray from the settings (replacing any earlier list) and marks each
     * required row. It finds the label in mContentLayout whose tag equals the setting key and
     * appends a red "*" to its text.
     */
    private void initRequireFieldViews(ArrayList<GoodsSetItemModel> modelList) {//加*号 提示下
        requireItemArray=new ArrayList<>();
        for (GoodsSetItemModel m: modelList){
            if (m.isRequired()){
                String key=m.getKey();
                requireItemArray.add(key);
                TextView tv=mContentLayout.findViewWithTag(key);
                if (tv!=null){
                    tv.setText(tv.getText().toString()+"*");
                    StringUtil.setSignedTxtSpan(tv, 0, Color.parseColor("#FF0000"),0, "*");
                }
            }
        }
    }

    private LinearLayout mContentLayout;
    private LinearLayout mEnableLayout;//启用当前商品层

    private SlideSwitch mSwitch;

    /**
     * Reads the "id" extra into i_id and uses "i_id_string" only to pre-fill the code box, then
     * picks the title by mode and looks up the views.
     */
    private void initView() {
        i_id=getIntent().getStringExtra("id");
        String id=getIntent().getStringExtra("i_id_string");
        initTitleLayout(StringUtil.isEmpty(i_id)?"新增商品":"商品详情");

        mContentLayout=findViewById(R.id.layout_content);
        mEnableLayout = findViewById(R.id.layout_enable);
        mUploadView = findViewById(R.id.upload_view);
        initUploadView();
        mIIdEdit = findViewById(R.id.ed_i_id);
        if (id!=null){
            mIIdEdit.setText(id);
        }
        mGoodsNameEdit = findViewById(R.id.ed_goods_name);
        mSalePriceEdit = findViewById(R.id.ed_sale_price);
        mCostPriceEdit = findViewById(R.id.ed_cost_price);
        mSalePriceText = findViewById(R.id.tv_sale_price);
        mCostPriceText = findViewById(R.id.tv_cost_price);
        mSalePriceImg = findViewById(R.id.iv_arrow_sale);
        mCostPriceImg = findViewById(R.id.iv_arrow_cost);

        mOtherPriceConfigLl = findViewById(R.id.other_price_config_ll);
        mOtherPriceConfigTv = findViewById(R.id.other_price_config_tv);

        mColorText = findViewById(R.id.tv_color);
        mSizeText = findViewById(R.id.tv_size);
        mGoodCategoryTv = findViewById(R.id.good_category_tv);

        mStockText = findViewById(R.id.tv_stock);
        mSupplierText = findViewById(R.id.tv_supplier);
        mSupplierHintText=findViewById(R.id.tv_supplier_hint);
        mSwitch = findViewById(R.id.slide);

        // Sale and cost price rows are hidden when the user's config turns them off; the prices
        // are still carried in the SKUs.
        findViewById(R.id.layout_sale_price)
                .setVisibility(UserConfigManager.getIsShowSalePrice()?View.VISIBLE:View.GONE);
        findViewById(R.id.layout_cost)
                .setVisibility(UserConfigManager.getIsShowCostPrice()?View.VISIBLE:View.GONE);


        mLabelText = findViewById(R.id.tv_labels);
        mBrandText = findViewById(R.id.tv_brand);
        mRemarkText = findViewById(R.id.tv_remark);

        // The button on the disabled-item overlay re-enables the item (isDisable false) and closes
        // the screen on success.
        findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGoodsEnableStatus(false);
            }
        });

        // On a non-advanced version the other-price row is always shown, with a lock icon. Tapping
        // it reaches doOtherPrice, which opens the version introduction instead.
        if (!UserConfigManager.getVersionIsSupper()){//非高阶版设置锁视图
            ViewEKt.setNewVisibility(mOtherPriceConfigLl,View.VISIBLE);
            ViewUtil.setRightBtnImg(mOtherPriceConfigTv,getResources().getDrawable(R.drawable.icon_lock), 0,0, 14, 14);
        }
    }

    //图片
    private UploadPicView mUploadView;
    /**
     * Every picture action (show, add, delete) is ignored while mEnableLayout is visible, i.e.
     * while the item is disabled. clickDel returns the same condition, telling the view whether
     * the delete may go ahead.
     */
    private void initUploadView(){
        mUploadView.setCallback(new UploadPicView.Callback() {
            @Override public void onMove() {
                mHasChangedData=true;
            }
            @Override public void clickShow(ShowImageModel showImageModel) {
                if (mEnableLayout==null||mEnableLayout.getVisibility()==View.GONE) {
                    mChangeShowImageModel=null;
                    ShowImageListActivity.statActivity(GoodsNewActivity.this,(ArrayList<ShowImageModel>)mImageUrl,mImageUrl.indexOf(showImageModel),i_id);
                }
            }
            @Override public void clickAdd() {
                if (mEnableLayout==null||mEnableLayout.getVisibility()==View.GONE){
                    mChangeShowImageModel=null;
                    // The picker is limited to the remaining slots. For example, with 3 pictures
                    // already present it may return at most 7.
                    PictureSelectorHelper.choosePicLowQuality(GoodsNewActivity.this,10-mImageUrl.size());
                }
            }
            @Override public boolean clickDel(ShowImageModel showImageModel) {
                if (mEnableLayout==null||mEnableLayout.getVisibility()==View.GONE) {
                    mChangeShowImageModel=null;
                    mHasChangedData=true;
                }
                return mEnableLayout==null||mEnableLayout.getVisibility()==View.GONE;
            }
        });
    }
    //刷新图片
    private void updateUploadView(){
        // The cast works because mImageUrl is created as an ArrayList, and the view is redrawn
        // from the same list object.
        mUploadView.updateShowUi((ArrayList<ShowImageModel>)mImageUrl);
    }


    private ImageView moreBtn;
    /**
     * The menu is only set up in edit mode. Items are matched by their displayed text, so each
     * case label must equal the string in the array above.
     */
    private void initMoreBtn() {
        moreBtn = findViewById(R.id.btn_2);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setOnClickListener(v -> {
            MenuItemPopu popu = new MenuItemPopu(this, new String[]{"复制商品", "停用商品", "删除商品", "商品日志"});
            popu.setDimView(new LinearLayout(this));
            popu.setOnItemClickListener(v1 -> {
                String txt = ((TextView) v1).getText().toString();
                switch (txt) {
                    case "停用商品":
                        setGoodsEnableStatus(true);
                        break;
                    case "删除商品":
                        deleteGoods();
                        break;
                    case "商品日志":
                        LogActionActivity.startActivity(GoodsNewActivity.this, "商品日志", i_id);
                        break;
                    case "复制商品":
                        handleCopyGood();
                        break;
                }
                popu.dismiss();
            });
            popu.showAsDropDown(moreBtn);
        });
    }

    /**
     * Turns the loaded item into a new-item form. Both copy and add permissions are needed. The
     * code, ids and stock are cleared, while name, prices, colors, sizes, pictures and category
     * are kept, and the more button is hidden because the copy has no server id yet.
     */
    private void handleCopyGood() {
        if (!MenuConfigManager
                .isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-复制商品")
                || !MenuConfigManager.isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-新增商品")) {
            return;
        }
        initTitleLayout("新增商品");
        i_id = "";
        auto_id = "";
        mIIdEdit.setText("");
        mStockText.setText("");
        // Both lists are reset because the cache can hold SKUs for pairs not in the current list,
        // and a later color or size change would bring them back with their old ids.
        handleCopySku(mSkuModels);
        handleCopySku(mCachedSkuModels);

        ViewEKt.setNewVisibility(moreBtn,View.GONE);
    }

    /**
     * Clears every server identifier and stock value of each SKU so it submits as new. The stock
     * collections are emptied rather than nulled, which keeps later null checks and setStockText
     * working.
     */
    private void handleCopySku(ArrayList<SkuModel> skuModels) {
       if (skuModels==null)return;
        for (SkuModel item : skuModels) {
            item.id ="";
            item.skuId ="";
            item.iId ="";
            item.autoid = "";

            item.oskuId = "";
            item.shop_i_id = "";
            item.shopSkuId = "";

            item.combineSkuId ="";
            item.qty= "";
            item.stockQty = "";
            if (item.qtyMp ==null) item.qtyMp =new ArrayList<>();
            else item.qtyMp.clear();
            if (item.qtyMap==null) item.qtyMap =new HashMap<>();
            else item.qtyMap.clear();
        }
    }

    private void initListener() {
        mIIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check keeps programmatic setText calls, such as bindView filling the
                // code, from marking the form as changed.
                if(mIIdEdit.isFocused()) {
                    mHasChangedData = true;
                    String text = mIIdEdit.getText().toString();
                    // Input longer than 20 characters is cut back. For example, pasting 25
                    // characters keeps the first 20 and moves the cursor to the end. That setText
                    // fires this watcher again, but with 20 characters the branch does not repeat.
                    final int maxSize = 20;
                    if (text.length() > maxSize) {
                        mIIdEdit.setText(text.substring(0, maxSize));
                        mIIdEdit.setSelection(mIIdEdit.getText().toString().length());
                        showToast("最多只能输入" + maxSize + "个文字");
                    }
                }
            }
        });

        // Only typing into the focused name box marks the form changed; names set by bindView do
        // not.
        mGoodsNameEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if(mGoodsNameEdit.isFocused())
                    mHasChangedData = true;
            }
        });

        // Switch on means each SKU keeps its own prices and the read-only range previews are
        // shown. Switch off means one unified price typed into the edit boxes, which
        // initSkusByColorOrSize and setMulPriceText copy into every SKU.
        mSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Clears focus first, so no price box stays focused while the boxes are hidden
                // behind the previews.
                clearFocus();
                mHasChangedData = true;
                setPriceState(false);
            }

            @Override
            public void close() {
                // A "-" in any preview or other price means the SKUs differ. Unifying them loses
                // data, so a confirmation is asked first, and cancelling turns the switch back on
                // without another state change.
                if (mSalePriceText == null || mCostPriceText == null) return;
                clearFocus();
                boolean showDialog = mSalePriceText.getText().toString().contains("-") || mCostPriceText.getText().toString().contains("-");
                if (!showDialog && mOtherPriceList != null) {
                    for (OtherPriceConfigModel model : mOtherPriceList) {
                        if (model.getPrice() != null && model.getPrice().contains("-")) {
                            showDialog = true;
                            break;
                        }
                    }
                }

                if (showDialog) {
                    JhtDialog.showConfirm(GoodsNewActivity.this, "切换后将以最高价作为统一价格", v -> mSwitch.setState(true, false), v -> {
                        mHasChangedData = true;
                        setPriceState(true);
                        String sale = mSalePriceText.getText().toString();
                        String cost = mCostPriceText.getText().toString();
                        // Keeps the upper bound of each range with any "¥" removed. For example,
                        // "¥12.00-¥15.50" splits into two parts and gives "15.50", while a single
                        // "¥12.00" gives "12.00".
                        String[] s = sale.split("-");
                        String[] c = cost.split("-");
                        sale = "";
                        cost = "";
                        if (s.length == 1) {
                            sale = s[0].replace("¥", "").trim();
                        } else if (s.length == 2) {
                            sale = s[1].replace("¥", "").trim();
                        }
                        if (c.length == 1) {
                            cost = c[0].replace("¥", "").trim();
                        } else if (c.length == 2) {
                            cost = c[1].replace("¥", "").trim();
                        }
                        // Each box is focused before setText because setMulPriceText returns early
                        // for unfocused boxes. Focusing makes the unified value get written into
                        // every SKU and its preview, and the final clearFocus stops later
                        // programmatic updates from doing the same.
                        mSalePriceEdit.requestFocus();
                        mSalePriceEdit.setText(sale);
                        mCostPriceEdit.requestFocus();
                        mCostPriceEdit.setText(cost);
                        mCostPriceEdit.clearFocus();

                        // Lower versions have no other prices to unify, so the work ends after the
                        // sale and cost prices.
                        if (!UserConfigManager.getVersionIsSupper())//非高阶版 不管下面代码
                            return;

                        // Each range is reduced to its upper bound. For example, "8-10" becomes
                        // "10".
                        if (mOtherPriceList != null && !mOtherPriceList.isEmpty()) {
                            for (OtherPriceConfigModel model : mOtherPriceList) {
                                if (model.getPrice() != null && model.getPrice().contains("-")) {
                                    String[] prices = model.getPrice().split("-");
                                    model.setPrice(prices[1]);//以最高价作为统一价格
                                }
                            }
                            // Copies the unified other prices into each SKU by position, so each
                            // SKU's entries are assumed to be in the same order as
                            // mOtherPriceList.
                            if (mSkuModels != null) {
                                for (SkuModel model : mSkuModels) {
                                    if (model.otherPrice != null && !model.otherPrice.isEmpty()) {
                                        for (int i = 0; i < model.otherPrice.size(); i++) {
                                            OtherPriceConfigModel otherModel = model.otherPrice.get(i);
                                            String price = mOtherPriceList.get(i).getPrice();
                                            otherModel.setPrice(price);
                                        }
                                    }
                                }
                            }
                            refreshOtherPrice();
                        }

                    });
                } else {
                    setPriceState(true);
                }
            }
        });
        //销售价小数位数取自用户配置
        final int len=UserConfigManager.getSkuPriceDot();
        mSalePriceEdit.addTextChangedListener(new FloatTextWatcher(6, len) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        // Each edit of the focused box is pushed into every SKU and the previews
                        // by setMulPriceText.
                        setMulPriceText(mSalePriceEdit, true);
                    }
                });
        mCostPriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        setMulPriceText(mCostPriceEdit, false);
                    }
                });

        // The toolbar back button goes through the same unsaved-changes check as the hardware back
        // key.
        View mBackBtn=findViewById(R.id.top_back_btn);
        if(mBackBtn!=null)
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFinishPage();
                }
            });
    }
//===================================================================== 点击事件================================================================================================================

    public void onItemClick(View v) {
        // Dispatches on the clicked view's tag string, so each tag in the layout must match one of
        // these labels exactly; an unknown tag does nothing.
        String tag=(String)v.getTag();
        switch (tag){
            case "商品分类":
                gotoGoodCategories();
                break;
            case "颜色":
                chooseColor();
                break;
            case "尺码":
                chooseSize();
                break;
            case "商品标签":
                enterChooseLabelsActivity();
                break;
            case "商品品牌":
                ChooseBrandActivity.startActivity(this, true, (ArrayList<String>)StringUtil.stringToList(mBrandText.getText().toString(),","));
                break;
            case "编辑价格":
                enterEditPriceActivity();
                break;
            case "其他价格":
                doOtherPrice();
                break;
            case "库存":
                enterEditStockActivity();
                break;
            case "商品编码":
                enterEditSkuIdsActivity();
                break;
            case "供应商":
                enterChooseSupplierActivity();
                break;
            case "提交":
                // Submitting needs at least one change. The hint differs between a new item and an
                // edit.
                if (!mHasChangedData) {
                    showToast(StringUtil.isEmpty(i_id)?"请输入内容":"未做修改");
                    return;
                }
                if(StringUtil.isEmpty(i_id)) {
                    if (!MenuConfigManager
                            .isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-新增商品")) {
                        return;
                    }
                }
                if(!StringUtil.isEmpty(i_id)) {
                    if (!MenuConfigManager
                            .isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-修改商品")){
                        return;
                    }
                }
                // getParamList shows its own message and returns null when a check fails, so
                // nothing is sent in that case.
                JSONObject params = getParamList();
                if (params != null) {
                    doCommit(params);
                }
                break;
            case "删除":
                deleteGoods();
                break;
            case "备注":
                // The dialog is titled as a modification only when editing an item that already
                // has a remark.
                showAddRemarkPopu(  !StringUtil.isEmpty(i_id)&&!StringUtil.isEmpty(mRemarkText.getText().toString())
                        ?"修改备注":"添加备注");
                break;
        }
    }

    /**
     * Routes the other-price tap. Lower versions go to the version introduction. An unloaded
     * config is fetched first and then reopens here. In unified mode (sale box visible) the dialog
     * edits one set of prices; in per-SKU mode the price editor screen handles them per SKU.
     */
    private void doOtherPrice(){
        if (!UserConfigManager.getVersionIsSupper()){
            VersionDetailManager.gotoVersionIntroduction(this, "高阶版");
            return;
        }
        if (mOtherPriceList==null) {
            getOtherPriceConfig(true);
            return;
        }

        if (ViewEKt.isEqualsVisibility(mSalePriceEdit,View.VISIBLE)) {
            showDfOtherPrice();
        } else {
            enterEditPriceActivity();
        }
    }

    //其他价格弹窗
    private void showDfOtherPrice(){
        // One dialog row per config entry, keyed by the config key and pre-filled with the current
        // price formatted to the user's price decimals, or empty when no price is set.
        ArrayList<DFModelBeanImpl> models=new ArrayList<>();
        for (OtherPriceConfigModel m:mOtherPriceList){
            DFModelBeanImpl mModel=new DFModelBeanImpl(m.getDesStr(),m.getKey());
            int len= UserConfigManager.getSkuPriceDot();
            mModel.setModel(TextUtil.isEmpty(m.getPrice())?"":StringEKt.formatNumber(m.getPrice(),len,true));
            models.add(mModel);
        }
        DFOtherPrice.showNow(getSupportFragmentManager(), "其他价格", models, list -> {
            mHasChangedData=true;
            // Matches returned rows to config entries by key. A matched row is removed before the
            // break so later searches scan fewer rows, and the break also keeps the iteration from
            // continuing over the modified list.
            for (OtherPriceConfigModel m:mOtherPriceList){
                for (DFModelBeanImpl mMo:list){
                    if (mMo.getId().equals(m.getKey())){
                        m.setPrice((String)mMo.getModel());
                        list.remove(mMo);
                        break;
                    }
                }
            }
            // Pushes the new prices into each SKU by position, but only for SKUs whose list is as
            // long as mOtherPriceList. Other SKUs keep their old values.
            if (mSkuModels!=null){
                for (SkuModel m:mSkuModels){
                    ArrayList<OtherPriceConfigModel> actions=m.otherPrice;
                    if (actions!=null&&!actions.isEmpty()&&actions.size()==mOtherPriceList.size()){
                        for (int i=0;i<actions.size();i++){
                            actions.get(i).setPrice(mOtherPriceList.get(i).getPrice());
                        }
                    }
                }
            }
            refreshOtherPrice();
            return true;
        });
    }

    private void gotoGoodCategories() {
        // The current levels are passed so the category screen can show the existing selection.
        GoodCategoriesActivity.startActivityForResult(this,mOneCategoryModel,mTwoCategoryModel);
    }

    private void showAddRemarkPopu(String title) {
        // The current remark pre-fills the input. Confirming marks the form changed and shows the
        // new text, which is submitted as "remark".
        JhtDialog.showHighInputText(this, title, mRemarkText.getText().toString(), text -> {
            mHasChangedData=true;
            mRemarkText.setText(text);
        });
    }

    private void chooseColor() {
        // The current color models are passed so the picker opens with the existing selection; the
        // result replaces mColorArray.
        Intent intent = new Intent(this, ChooseColorActivity.class);
        intent.putExtra("colorModels", mColorArray);
        startActivityForResultAni(intent, REQUEST_COLOR);
    }

    private void chooseSize() {
        // The size picker receives the current sizes as the "、"-joined preview text.
        Intent intent = new Intent(this, ChooseSizeActivity.class);
        intent.putExtra("sizeGroup", mSizeText.getText().toString());
        startActivityForResultAni(intent, REQUEST_SIZE);
    }

    /**
     * 编辑商品编码
     */
    private void enterEditSkuIdsActivity() {
        // The code, price and stock editors share one hand-off. A null list asks for a color. More
        // than 100 SKUs go through staticModels instead of the intent. An empty list is replaced
        // by one placeholder SKU built from the form.
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditSkuIdActivity.class);
            if (mSkuModels.size() > 0) {
                // For example, 10 colors × 12 sizes = 120 SKUs travel through staticModels, while
                // 8 × 12 = 96 fit in the intent.
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> itemList = new ArrayList<>();
                itemList.add(getEmptySku());
                intent.putExtra("skuModels", itemList);
            }
            startActivityForResultAni(intent, REQUEST_EDIT_SKUID);
        } else {
            showToast("请选择颜色");
        }
    }

    /**
     * 编辑价格
     */
    private void enterEditPriceActivity() {
        // Same hand-off as the code editor. The returned list replaces mSkuModels and refreshes
        // the price previews.
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditGoodsPriceActivity.class);
            if (mSkuModels.size() > 0) {
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> itemList = new ArrayList<>();
                itemList.add(getEmptySku());
                intent.putExtra("skuModels", itemList);
            }
            startActivityForResultAni(intent, REQUEST_EDIT_PRICE);
        } else {
            showToast("请选择颜色");
        }
    }

    /**
     * 编辑库存
     */
    private void enterEditStockActivity() {
        // Same hand-off, plus the chosen warehouse and the item code, which the stock editor
        // receives alongside the SKUs.
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditGoodsStockActivity.class);
            if (mSkuModels.size() > 0) {
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> itemList = new ArrayList<>();
                itemList.add(getEmptySku());
                intent.putExtra("skuModels", itemList);
            }
            intent.putExtra("wms", mSelectWareHouseEntity);
            intent.putExtra("i_id", i_id);
            startActivityForResultAni(intent, REQUEST_EDIT_STOCK);
        } else {
            showToast("请选择颜色");
        }
    }

    /**
     * 供应商
     */
    private void enterChooseSupplierActivity() {
        // Choosing a supplier needs both the billing flag and the menu permission; the flag is
        // checked first and shows its own hint.
        if (!BillingDataManager.getInstance().showSupplier) {
            DFIosStyleHint.showIKnow(getSupportFragmentManager(), "不允许查看供应商，请联系公司管理员开通。");
            return;
        }
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-设置供应商")) {
            return;
        }
        Intent intent = new Intent(this, ChooseSupplierActivity.class);
        startActivityForResultAni(intent, REQUEST_CODE_SUPPLIER);
    }

    /**
     * 商品标签
     */
    private void enterChooseLabelsActivity() {
        // Existing labels are passed only when some are set, so the label screen opens with them
        // selected.
        Intent intent = new Intent(this, ChooseLabelsActivity.class);
        if (mLabels != null) {
            intent.putExtra("selectedLabels", mLabels);
        }
        startActivityForResultAni(intent, REQUEST_CODE_LABELS);
    }

    //===================================================================== 关于颜色尺码================================================================================================================


    /**
     * 重新生成SKU
     */
    private void initSkusByColorOrSize() {
        // Rebuilds mSkuModels as the cross product of the "、"-joined color and size texts. For
        // example, colors "A、B" with sizes "S、M" give four SKUs: A;S, A;M, B;S, B;M. With no sizes
        // there is one SKU per color.
        String colorStr = mColorText.getText().toString();
        String sizeStr = mSizeText.getText().toString();
        // Without a real color nothing is generated, and mSkuModels keeps its previous content.
        if (mColorArray == null || mColorArray.isEmpty()||(mColorArray.size()==1&&StringUtil.isEmpty(mColorArray.get(0).mName))){//允许无颜色
            showToast("请选择颜色");
            return;
        }
        String[] sizes = null;
        if (!StringUtil.isEmpty(sizeStr)) {
            sizes = sizeStr.split("、");
        }
        String[] colors = colorStr.split("、");
        // Clearing is safe because getSameSpecSkuModel returns the cached objects for pairs seen
        // before, so their prices and stock come back.
        mSkuModels.clear();
        for (String color : colors) {
            if (sizes != null) {
                for (String size : sizes) {
                    SkuModel item = getSameSpecSkuModel(color, size);
                    mSkuModels.add(item);
                }
            } else {
                SkuModel item = getSameSpecSkuModel(color, "");
                mSkuModels.add(item);
            }
        }
        //统一价格时，把输入框中的价格和其他价格写入每个SKU
        if (!mSwitch.getState() && mSkuModels != null) {
            // In unified mode every SKU takes the typed sale and cost prices, and each gets its
            // own copy of the other prices so later per-SKU edits do not share objects.
            String mSalePriceStr = mSalePriceEdit.getText().toString();
            String mCostPriceStr = mCostPriceEdit.getText().toString();
            for (SkuModel model : mSkuModels) {
                model.salePrice = mSalePriceStr;
                model.costPrice = mCostPriceStr;
                if (mOtherPriceList != null) {
                    ArrayList<OtherPriceConfigModel> actions = new ArrayList<>();
                    for (OtherPriceConfigModel oM : mOtherPriceList) {
                        actions.add(oM.copy(oM.getKey(), oM.getName(), oM.getAlias(), oM.isShow(), oM.getPrice(), oM.getPriceRange()));
                    }
                    model.otherPrice = actions;
                }
            }
        }
        // Refreshes the price previews and stock total for the new SKU set.
        setRangPriceText(mSkuModels);
        setStockText(mSkuModels);
    }

    /**
     * Returns the cached SKU whose color and size match exactly. Otherwise it creates one with
     * propertiesValue "color;size", or just "color" when there is no size, gives it other-price
     * entries copied with empty price and range, and adds it to the cache.
     */
    private SkuModel getSameSpecSkuModel(String color, String size) {
        for (SkuModel model : mCachedSkuModels) {
            if (model.color.equals(color) && model.size.equals(size)) {
                return model;
            }
        }
        SkuModel item = new SkuModel();
        item.color = color;
        item.size = size;
        if (!StringUtil.isEmpty(size)) {
            item.propertiesValue = color + ";" + size;
        } else {
            item.propertiesValue = color;
        }
        if (mOtherPriceList != null) {
            ArrayList<OtherPriceConfigModel> actions = new ArrayList<>();
            for (OtherPriceConfigModel model : mOtherPriceList) {
                actions.add(model.copy(model.getKey(),model.getName(),model.getAlias(),model.isShow(),"",""));
            }
            item.otherPrice = actions;
        }
        mCachedSkuModels.add(item);
        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result marks the form changed, even when the branch below ends up applying
        // nothing.
        if (resultCode == RESULT_OK) {
            mHasChangedData=true;
            if(requestCode== PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                List<LocalMedia> list=PictureSelector.obtainSelectorList(data);
                // Upload only starts when the picker returned at least one picture.
                if(list.isEmpty())
                    return;
                uploadPicToQiniu(list);
            } else if (requestCode == REQUEST_COLOR) {
                // The color picker's list replaces the current one, and onChooseColorsResult then
                // rebuilds the preview text and the SKUs.
                mColorArray = (ArrayList<ItemModel>) data.getSerializableExtra("colors");
                onChooseColorsResult();
            } else if (requestCode == REQUEST_SIZE) {
                String sizeGroup = data.getStringExtra("sizeGroup");
                // The "、"-joined size text is both the preview and the input that
                // initSkusByColorOrSize splits.
                mSizeText.setText(sizeGroup);
                initSkusByColorOrSize();
            } else if (requestCode == REQUEST_EDIT_SKUID) {
                // Lists of more than 100 SKUs come back through staticModels instead of the result
                // extra.
                ArrayList<SkuModel> mTempSkuModels = (ArrayList<SkuModel>) data.getSerializableExtra("skuModels");
                if(mTempSkuModels==null){
                    mTempSkuModels =staticModels;
                }
                mSkuModels =mTempSkuModels;
                // Writes the edited SKUs back into the cache so a later color or size change keeps
                // the new codes.
                notifyCacheModels();
            } else if (requestCode == REQUEST_EDIT_PRICE || requestCode == REQUEST_EDIT_STOCK) {
                // A "netChang" extra means the stock screen already saved to the server, so the
                // caller is told to refresh even if this form is never submitted.
                if (requestCode == REQUEST_EDIT_STOCK && data.hasExtra("netChang")) {//库存页已保存过数据，返回时也要通知上一页刷新
                    setResult(RESULT_OK);
                }
                ArrayList<SkuModel> mTempSkuModels = (ArrayList<SkuModel>) data.getSerializableExtra("skuModels");
                if(mTempSkuModels==null){
                    mTempSkuModels =staticModels;
                }
                mSkuModels =mTempSkuModels;
                if (requestCode == REQUEST_EDIT_PRICE) {
                    setRangPriceText(mSkuModels);
                } else {
                    setStockText(mSkuModels);
                }
                notifyCacheModels();
            } else if (requestCode == REQUEST_CODE_SUPPLIER) {
                SupplierModel model = (SupplierModel) data.getSerializableExtra("supplierModel");
                // Only a supplier with a name is applied. The supplier id is kept in the text
                // view's tag, which getParamList sends as supplierId.
                if (!StringUtil.isEmpty(model.name)) {
                    mSupplierText.setText(model.name);
                    mSupplierText.setTag(model.supplierId);
                }
            } else if (requestCode == REQUEST_CODE_LABELS) {
                // The returned labels become mLabels and are shown comma-joined.
                ArrayList<String> labels = mLabels = data.getStringArrayListExtra("labels");
                mLabelText.setText(StringUtil.listToString(labels, ","));
            } else if (requestCode == ChooseBrandActivity.REQUEST_CHOOSE_BRAND) {
                ArrayList<String> list=data.getStringArrayListExtra("brands");
                // Only a single returned brand is applied; an empty or multi-brand result leaves
                // the brand unchanged.
                if(list!=null&&list.size()==1) {
                    mBrandText.setText(list.get(0));
                }
            } else if (requestCode == GoodCategoriesActivity.REQUEST_CODE) {
                // A "changeModel" means an already selected category was edited in the category
                // screen. It is matched by id against the first level and then the second. For a
                // second-level match, the first level takes its parent id and name. Without it,
                // both levels are read from the result.
                GoodCategoryModel changeModel = data.getParcelableExtra("changeModel");
                if(changeModel!=null){
                    if(mOneCategoryModel!=null&&changeModel.getId().equals(mOneCategoryModel.getId())){
                        mOneCategoryModel=changeModel;
                    }else if(mTwoCategoryModel!=null&&changeModel.getId().equals(mTwoCategoryModel.getId())){
                        mTwoCategoryModel=changeModel;
                        mOneCategoryModel.setId(changeModel.getPId());
                        mOneCategoryModel.setName(changeModel.getLocalPName());
                    }
                }else{
                    mOneCategoryModel = data.getParcelableExtra("oneLevel");
                    mTwoCategoryModel = data.getParcelableExtra("twoLevel");
                }
                // Shows "one - two". bindModel later splits this same " - " separator when the
                // item is loaded again.
                StringBuilder builder = new StringBuilder();
                if (mOneCategoryModel != null) {
                    builder.append(mOneCategoryModel.getName());
                }
                if (mTwoCategoryModel != null) {
                    builder.append(" - ").append(mTwoCategoryModel.getName());
                }
                mGoodCategoryTv.setText(builder.toString());
            }
        }
    }

    /**
     * For each current SKU, swaps every cache entry with the same color and size for the current
     * object. Lists returned from another screen hold new instances, so without this the cache
     * would keep the pre-edit objects.
     */
    private void notifyCacheModels() {
        if (mCachedSkuModels == null || mSkuModels == null) return;
        for (SkuModel model : mSkuModels) {
            for (SkuModel model1 : mCachedSkuModels) {
                if (model.color.equals(model1.color) && model.size.equals(model1.size)) {
                    Collections.replaceAll(mCachedSkuModels, model1, model);
                }
            }
        }
    }

    /**
     * Builds the "、"-joined color text, copies each color's picture onto the current SKUs of that
     * color, and then regenerates the SKUs from the new colors.
     */
    private void onChooseColorsResult() {
        String colors = "";
        for (ItemModel model : mColorArray) {
            colors += model.mName + "、";
            if (mSkuModels == null) continue;
            for (SkuModel sku : mSkuModels) {
                if (sku.color != null && sku.color.equals(model.mName))
                    sku.pic = model.pic;
            }
        }
        // Drops the trailing separator. For example, "A、B、" becomes "A、B".
        if (colors.endsWith("、"))
            colors = colors.substring(0, colors.length() - 1);
        mColorText.setText(colors);
        initSkusByColorOrSize();
    }

    //获取价格区间
    private void setRangPriceText(ArrayList<SkuModel> models) {
        // Finds the min and max sale, cost and per-position other prices across the SKUs, with
        // both starting from the first SKU. Equal bounds give one value, which is also written
        // into the edit box; different bounds give a "min-max" preview. For example, sale prices
        // 10, 12 and 15 preview as the formatted range of 10 and 15.
        if (models == null || models.size() <= 0) return;
        SkuModel model = models.get(0);
        String salePriceMin = model.salePrice;
        String salePriceMax = model.salePrice;
        String costPriceMin = model.costPrice;
        String costPriceMax = model.costPrice;
        ArrayList<OtherPriceConfigModel> otherPrices = model.otherPrice;
        ArrayList<OtherPriceConfigModel> minOtherPrice = new ArrayList<>();
        ArrayList<OtherPriceConfigModel> maxOtherPrice = new ArrayList<>();
        if (otherPrices != null) {
            for (OtherPriceConfigModel item : otherPrices) {
                minOtherPrice.add(item.copy(item.getKey(),item.getName(),item.getAlias(),item.isShow(),item.getPrice(),item.getPriceRange()));
                maxOtherPrice.add(item.copy(item.getKey(),item.getName(),item.getAlias(),item.isShow(),item.getPrice(),item.getPriceRange()));
            }
        }
        // Compares with NumberUtils.compareTo on the strings, so the order is decided by that
        // helper rather than by text order.
        for (SkuModel item : models) {
            //销售价和成本价需要判断大小比较
            if (0 < NumberUtils.compareTo(salePriceMin, item.salePrice)) {
                salePriceMin = item.salePrice;
            }
            if (0 > NumberUtils.compareTo(salePriceMax, item.salePrice)) {
                salePriceMax = item.salePrice;
            }
            if (0 < NumberUtils.compareTo(costPriceMin, item.costPrice)) {
                costPriceMin = item.costPrice;
            }
            if (0 > NumberUtils.compareTo(costPriceMax, item.costPrice)) {
                costPriceMax = item.costPrice;
            }
            if (item.otherPrice != null) {//其他价格记录最大最小值
                for (int i = 0; i < item.otherPrice.size(); i++) {
                    OtherPriceConfigModel temp = item.otherPrice.get(i);
                    OtherPriceConfigModel minModel = minOtherPrice.get(i);
                    OtherPriceConfigModel maxModel = maxOtherPrice.get(i);
                    // Min and max start from the same value, so a price below the min can never
                    // also be above the max, and the else branch is enough.
                    if (0 < NumberUtils.compareTo(minModel.getPrice(), temp.getPrice()))
                        minModel.setPrice(temp.getPrice());
                    else if (0 > NumberUtils.compareTo(maxModel.getPrice(), temp.getPrice()))
                        maxModel.setPrice(temp.getPrice());
                }
                // An empty list is filled from copies of the first SKU's entries, so the loop
                // below has one summary entry per position.
                if (mOtherPriceList == null)
                    mOtherPriceList = new ArrayList<>();
                if (mOtherPriceList.isEmpty() && otherPrices != null) {
                    for (OtherPriceConfigModel m : otherPrices) {
                        mOtherPriceList.add(m.copy(m.getKey(),m.getName(),m.getAlias(),m.isShow(),m.getPrice(),m.getPriceRange()));
                    }
                }
                // The summary is rewritten on every SKU, so after the last SKU each entry holds
                // either the single shared price or "min-max".
                for (int i = 0; i < minOtherPrice.size(); i++) {
                    OtherPriceConfigModel minModel = minOtherPrice.get(i);
                    OtherPriceConfigModel maxModel = maxOtherPrice.get(i);
                    String price;
                    if (0 == NumberUtils.compareTo(minModel.getPrice(), maxModel.getPrice())) {//相等
                        price = minModel.getPrice();
                    } else {//区间价
                        price = minModel.getPrice() + "-" + maxModel.getPrice();
                    }
                    mOtherPriceList.get(i).setPrice(price);
                }
            }
        }
        // When the bounds differ, the edit box keeps its old text and only the preview shows the
        // range.
        String salePrice = StringEEKt.formatNumberPrice4Set(salePriceMin, false, true);
        if (0 > NumberUtils.compareTo(salePriceMin, salePriceMax)) {
            salePrice = StringEEKt.formatNumberPrice4Set(salePriceMin, false, true) + "-" + StringEEKt.formatNumberPrice4Set(salePriceMax, false, true);
        } else {
            mSalePriceEdit.setText(salePrice);
        }
        mSalePriceText.setText(salePrice);
        // The cost preview and box always use 2 decimals, matching the cost box's input limit.
        String costPrice = StringEKt.formatNumber(costPriceMin, 2, true);
        if (0 > NumberUtils.compareTo(costPriceMin, costPriceMax)) {
            costPrice = StringEKt.formatNumber(costPriceMin, 2, true) + "-" + StringEKt.formatNumber(costPriceMax, 2, true);
        } else {
            mCostPriceEdit.setText(costPrice);
        }
        mCostPriceText.setText(costPrice);
        // Redraws the other-price text from the summaries just computed.
        refreshOtherPrice();
    }

    //汇总库存
    boolean hasStock=false;//是否有非0库存
    /**
     * Sums stock into the stock text. For each SKU it uses the per-warehouse values in qtyMap when
     * present, otherwise qty. For example, A {w1:"3", w2:"0"} and B qty "5" give 8. hasStock ends
     * true if any value is non-zero, and an empty list leaves the text as it was but still resets
     * hasStock.
     */
    private void setStockText(ArrayList<SkuModel> models) {
        hasStock=false;
        if (models != null && models.size() > 0) {
            int stock = 0;
            for (SkuModel model : models) {
                if (model.qtyMap!=null&&!model.qtyMap.isEmpty()){
                    Set<String> wms=model.qtyMap.keySet();
                    for (String key:wms){
                        String qty=model.qtyMap.get(key);
                        stock+= StringUtil.toInt(qty);
                        if (0!=NumberUtils.compareTo(qty,"0"))hasStock=true;
                    }
                }else {
                    stock += StringUtil.toInt(model.qty);
                    if(0!=NumberUtils.compareTo(model.qty,"0"))hasStock=true;
                }
            }
            mStockText.setText(stock + "");
        }
    }

    //========================================================================== 对后台交互===========================================================================================

    //商品详情，从列表进来，都会有iId
    private void getGoodsDetailAndItemSetting() {
        // Asks for stock of the chosen warehouse, using "0" when no warehouse applies.
        showProgress();
        String wmsCoId=StringUtil.isEmpty(getWareHouseId())?"0": getWareHouseId();
        Maybe.zip(ItemApi.getGoodsDetail(i_id, wmsCoId), SettingApi.getItemRequiredFieldSetting(),Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(GoodsNewActivity.this))
                .subscribe(new Consumer<Pair<ProductModel, ArrayList<GoodsSetItemModel>>>() {
                    @Override
                    public void accept(Pair<ProductModel, ArrayList<GoodsSetItemModel>> pair) throws Throwable {
                        dismissProgress();

                        // The form is bound before the required marks are added, so the "*" is
                        // appended to the final label texts.
                        bindModel(pair.first);
                        initRequireFieldViews(pair.second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        JhtDialog.showError(GoodsNewActivity.this,throwable.getMessage());
                    }
                });
    }

    /**
     * After this, the cache is model.skus itself, and mSkuModels holds the same SKU objects, so
     * edits through either list reach both. The last SKU's category becomes the item's category
     * text.
     */
    private void bindModel(ProductModel model) {
        mCachedSkuModels = model.skus;
        mSkuModels.addAll(model.skus);
        for (SkuModel skuModel : mCachedSkuModels) {//分类
            model.category = skuModel.category;
            if (!StringUtil.isEmpty(skuModel.propertiesValue)) {
                // A trailing ";" is removed from propertiesValue. For example, "A;" becomes "A".
                if (skuModel.propertiesValue.endsWith(";")) {//防止数据库存的propertiesValue是;结尾，比如“大黄蜂;”,会影响后面的拼接 staringBuilder,map转换
                    skuModel.propertiesValue = skuModel.propertiesValue.substring(0, skuModel.propertiesValue.length() - 1);
                }
            }
        }
        String category = model.category;
        if (TextUtils.isEmpty(category)) {
            mOneCategoryModel = null;
            mTwoCategoryModel = null;
        } else {
            // A "One - Two" category gives a first level with an empty id (only its name is known)
            // and a second level with cId. A single level takes cId itself. The split is limited
            // to two parts, so later " - " stay in the second name.
            if (category.contains(" - ")) {
                String[] split = category.split(" - ", 2);
                mOneCategoryModel = new GoodCategoryModel("", split[0]);
                mTwoCategoryModel = new GoodCategoryModel(model.cId, split[1]);
            } else {
                mOneCategoryModel = new GoodCategoryModel(model.cId, category);
                mTwoCategoryModel = null;
            }
        }
        bindView(model);
    }

    /**
     * Makes every touchable view in the content area, the price switch and the more button
     * clickable or not. bindView uses it to lock a disabled item.
     */
    private void setChildViewClickAble(boolean clickAble) {
        if (mContentLayout != null) {
            ArrayList<View> views = mContentLayout.getTouchables();
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                view.setClickable(clickAble);
                view.setFocusable(clickAble);
            }
            mSwitch.setSlideable(clickAble);
            if (moreBtn != null)
                moreBtn.setClickable(clickAble);
        }
    }

    private void bindView(ProductModel model) {
        initColorModels(model);
        // Labels come as one comma string, split into the list that the label picker and the
        // submission use.
        mLabels = (ArrayList<String>) StringUtil.stringToList(model.labels, ",");
        if (mLabels!=null)
            mLabelText.setText(model.labels);
        String brand=model.brand;
        mBrandText.setText(brand);
        mRemarkText.setText(model.remark);

        //初始化 启用停用样式
        mEnableLayout.setVisibility(model.onSale == -1 ? View.VISIBLE : View.GONE);
        // onSale -1 marks a disabled item, the same value setGoodsEnableStatus sends when
        // disabling. The overlay is shown, the content is dimmed to 70% and its controls are
        // locked.
        mContentLayout.setAlpha(model.onSale == -1 ? 0.7f : 1);
        setChildViewClickAble(model.onSale != -1);

        auto_id = model.autoid;
        mIIdEdit.setText(model.iId);//商品编码
        // The loaded name is kept so getSkusJsonArray can tell whether the user renamed the item.
        initGoodsName = model.name;
        mGoodsNameEdit.setText(model.name);

        //预览颜色尺码的用model自带的。修改颜色用的时Color.列表
        mColorText.setText(StringUtil.listToString(model.colorList, "、"));
        mSizeText.setText(StringUtil.listToString(model.sizeList, "、"));

        // The supplier name is shown when the user may see suppliers or when it is empty.
        // Otherwise a hint replaces it, saying it can only be set on the desktop side.
        mSupplierText.setText(model.supplierName);
        mSupplierText.setTag(model.supplierId);
        //仅电脑端设置
        mSupplierText.setVisibility(BillingDataManager.getInstance().showSupplier||StringUtil.isEmpty(model.supplierName)?View.VISIBLE:View.GONE);
        mSupplierHintText.setVisibility((!BillingDataManager.getInstance().showSupplier&&!StringUtil.isEmpty(model.supplierName))?View.VISIBLE:View.GONE);

        //商品图片，没有则取第一个有图片的颜色的图片
        mImageUrl.clear();
        // Uses the item's picture list, or else the first color that has a picture, so an item
        // with only color pictures still shows one.
        if (model.getPics()!=null && !model.getPics().isEmpty()) {
            for(String pic:model.getPics()){
                mImageUrl.add(new ShowImageModel("",pic));
            }
        }else if(!mColorArray.isEmpty()){
            for (ItemModel colorModel:mColorArray){
                if (!TextUtils.isEmpty(colorModel.pic)){
                    mImageUrl.add(new ShowImageModel("",colorModel.pic));
                    break;
                }
            }
        }
        updateUploadView();

        mGoodCategoryTv.setText(model.category);

        // Compares each SKU's sale and cost (as floats) and other prices (by position) with the
        // first SKU. Any difference turns per-SKU mode on and shows ranges. Otherwise the shared
        // values fill the edit boxes.
        if (model.skus != null && !model.skus.isEmpty()) {
            SkuModel sku = model.skus.get(0);
            float salePrice = StringUtil.toFloat(sku.salePrice);
            float costPrice = StringUtil.toFloat(sku.costPrice);
            ArrayList<OtherPriceConfigModel> on = sku.otherPrice;
            boolean same = true;
            for (SkuModel skuModel : model.skus) {
                if (salePrice != StringUtil.toFloat(skuModel.salePrice) || costPrice != StringUtil.toFloat(skuModel.costPrice))
                    same = false;
                if (on != null) {//遍历商品 其他价格不为空 。 SkuModel下的OtherPriceConfigModel 下的String key
                    if (skuModel.otherPrice != null) {
                        for (int i = 0; i < skuModel.otherPrice.size(); i++) {
                            OtherPriceConfigModel m = skuModel.otherPrice.get(i);
                            if (m.getPrice() != null && !m.getPrice().equals(on.get(i).getPrice()))
                                same = false;
                        }
                    } else {
                        Timber.tag("123===").e("goodsNewActivity 遍历商品 otherPrice 获取到null");
                    }

                }
                //赋值 库存 qtyMap<String仓库id,String库存>。qtyMp<物品的单库存对象StockModel<仓库id,库存数>>
                if (skuModel.qtyMp!=null){
                    // Copies each warehouse's stock from qtyMp into qtyMap by warehouse id,
                    // because setStockText and getWmsStockList read qtyMap.
                    if (skuModel.qtyMap==null)skuModel.qtyMap=new HashMap<>();
                    for (StockModel stockModel:skuModel.qtyMp){
                        skuModel.qtyMap.put(stockModel.wmsCoId,stockModel.qty);
                    }
                }
            }
            if (!same) {
                mSwitch.setState(true, true);
                setRangPriceText(model.skus);
            } else {
                //回显
                SkuModel m = model.skus.get(0);
                // Unified values go straight into the boxes and previews. mOtherPriceList then
                // holds the first SKU's own entry objects rather than copies.
                mSalePriceEdit.setText(m.salePrice);
                mCostPriceEdit.setText(m.costPrice);
                mSalePriceText.setText(StringEEKt.formatNumberPrice4Set(m.salePrice,false,true));
                mCostPriceText.setText(StringEKt.formatNumber(m.costPrice,2,true));
                if (mOtherPriceList==null)mOtherPriceList=new ArrayList<>();
                mOtherPriceList.clear();
                if (m.otherPrice!=null)mOtherPriceList.addAll(m.otherPrice);
                refreshOtherPrice();
            }
        }
        // Runs after the qtyMap copy above, so per-warehouse stock is counted.
        setStockText(model.skus);//作为了库存
    }

    /**
     * Lower versions always show the locked row. An empty list hides the row. Otherwise it shows
     * one line per non-empty price, as "name：value", with both ends of a "min-max" range
     * formatted.
     */
    private void refreshOtherPrice() {
        if(!UserConfigManager.getVersionIsSupper()){
            ViewEKt.setNewVisibility(mOtherPriceConfigLl,View.VISIBLE);
            return;
        }
        if (mOtherPriceList==null||mOtherPriceList.isEmpty()) {
            ViewEKt.setNewVisibility(mOtherPriceConfigLl,View.GONE);
            return;
        }else {
            ViewEKt.setNewVisibility(mOtherPriceConfigLl,View.VISIBLE);
        }
        StringBuilder builder=new StringBuilder();
        for (OtherPriceConfigModel m:mOtherPriceList){
            String price=m.getPrice();
            if (TextUtils.isEmpty(price))continue;
            if (builder.length()!=0)builder.append("\n");
            builder.append(m.getDesStr()).append("：");
            if (price.contains("-")) {
                String[] prices=price.split("-");
                builder.append(StringEEKt.formatNumberPrice4Set(prices[0])).append("-").append(StringEEKt.formatNumberPrice4Set(prices[1]));
            }else{
                builder.append(StringEEKt.formatNumberPrice4Set(price));
            }
        }
        mOtherPriceConfigTv.setText(builder.toString());
    }

    //根据商品的颜色列表生成颜色模型，并带上SKU中的图片
    private void initColorModels(ProductModel model) {
        // One color model per color name, taking its picture from the first SKU of that color with
        // a non-empty picture. setSkuColorAndSize runs on each visited SKU before its color is
        // compared. The models are appended to mColorArray without clearing it.
        if (model.colorList != null) {
            for (String str : model.colorList) {
                ItemModel item = new ItemModel(str, true);
                if (model.skus != null) {    // color 从sku中循环而来的，所以要修改颜色 ，要看sku的配置
                    for (SkuModel skuModel : model.skus) {
                        BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
                        if (skuModel.color.equals(str)) {
                            if (!StringUtil.isEmpty(skuModel.pic)) {
                                item.pic = skuModel.pic;
                                break;
                            }
                        }
                    }
                }
                mColorArray.add(item);
            }
        }
    }

    /**
     * Returns a warehouse id only when the warehouse switch is on and warehouses exist. A selected
     * warehouse wins. Otherwise, when editing, the first warehouse is taken and remembered. In
     * every other case "" is returned.
     */
    private String getWareHouseId() {
        mWareHouseEntities = WarehouseManager.getCurrentWarehouseList();
        //仓库开关开启且有仓库数据
        if (WarehouseManager.getIsWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
            if(mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.wmsCoId)){
                //已经选中了仓库，则优先用选中的
                return mSelectWareHouseEntity.wmsCoId;
            } else if (Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.get(0) != null && !StringUtil.isEmpty(i_id)) {
                //仓库数据不为空，且不是新增
                mSelectWareHouseEntity = mWareHouseEntities.get(0);
                return mWareHouseEntities.get(0).wmsCoId;
            }
        }
        return "";
    }

    /**
     * On success, the returned string goes back as "i_id". If the code was changed, local rows
     * stored under the old code are deleted, with failures logged and reported but not blocking.
     * The own goods are then downloaded again, the add-goods broadcast is sent, and the screen
     * closes.
     */
    private void doCommit(JSONObject params) {
        showProgress();
        ItemApi.saveGoodsDetail(params,new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String obj,int extra) {
                Intent intent = new Intent();
                intent.putExtra("i_id", obj);
                setResult(RESULT_OK, intent);

                if (!StringUtil.isEmpty(i_id)) {
                    showToast("修改成功");
                    // The field still holds the code the item was loaded with, while the box holds
                    // the code just submitted.
                    if (!i_id.equals(mIIdEdit.getText().toString())) {
                        try {
                            DbUtils.getInstance().getGoodDao().deleteAllById(i_id);
                        } catch (Exception e) {
                            Timber.tag("123===").e(e);
                            CrashReport.postCatchedException(new Throwable("room数据库 删除商品数据：", e));
                        }
                    }
                } else {
                    showToast("添加成功");
                }
                new GoodsDbHelper().downloadSelfGoods(GoodsNewActivity.this, null);
                intent.setAction(ActionConstant.ACTION_ADD_NEW_GOODS);
                // The broadcast reuses the result intent, so listeners also receive the "i_id"
                // extra.
                LocalBroadcasts.sendLocalBroadcast(intent);
                finish();
                dismissProgress();
            }

            @Override
            public void onError(int statusCode, String content, int extra, OkHttpRequest request) {
                super.onError(statusCode, content,extra,request);
                JhtDialog.showError(GoodsNewActivity.this,content);
                dismissProgress();
            }
        });
    }

    private JSONObject getParamList() {
        //判断每个字段是否必填
        String name = mGoodsNameEdit.getText().toString();
        // This local i_id is the typed code and shadows the field; this.i_id is the code the item
        // was loaded with. The checks run in order (code, name, color, size, then the SKUs,
        // supplier, labels, brand and remark), and the first failure shows its message and returns
        // null.
        String i_id = mIIdEdit.getText().toString();
        if (StringUtil.isEmpty(i_id)) {
            showToast("请输入款号");
            return null;
        }
        if (StringUtil.isEmpty(name)) {
            showToast("请输入名称");
            return null;
        }
        String color = mColorText.getText().toString();
        String size = mSizeText.getText().toString();

        // A color is required when any size is chosen or the settings require Color, since sizes
        // only combine with colors.
        if (mColorArray.isEmpty() || (mColorArray.size()==1&&StringUtil.isEmpty(mColorArray.get(0).mName))) {//允许无颜色
            if(!StringUtil.isEmpty(size)||requireItemArray.contains("Color")) {//有尺码 或者 配置中颜色必填
                showToast("请选择颜色");
                return null;
            }
        }
        if (size.isEmpty() && requireItemArray.contains("Size")){
            showToast("请选择尺码");
            return null;
        }
        JSONObject params = new JSONObject();
        params.put("iId",i_id);//商品编码
        params.put("oldIId",this.i_id);
        params.put("name", name);//商品名

        params.put("autoId", auto_id);
        params.put("qty", "");//总库存
        // Newness is judged by the loaded code, not the typed one, so renaming an existing item's
        // code still sends an edit.
        params.put("isnew", StringUtil.isEmpty(this.i_id));//是否是新商品

        params.put("propertiesValue", "");//商品规格
        StringBuilder builder=new StringBuilder();
        // pics is the comma-joined list of remote paths and pic is the first one. For example,
        // three pictures give "p1,p2,p3" and "p1".
        for (int i=0;i<mImageUrl.size();i++){
            if (i!=0)builder.append(",");
            builder.append(mImageUrl.get(i).getRemotePath());
        }
        params.put("pic",mImageUrl.isEmpty()?"":mImageUrl.get(0).getRemotePath() );
        params.put("pics",builder.toString());

        // The supplier id comes from the text view's tag set by bindView or the supplier picker;
        // "0" is treated as no supplier below.
        params.put("supplierId",mSupplierText.getTag());
        params.put("supplierName", mSupplierText.getText().toString());
        params.put("itemLabels", mLabels);
        params.put("brand",mBrandText.getText().toString());
        params.put("remark",mRemarkText.getText().toString());
        if (mTwoCategoryModel != null) {
            params.put("cId", mTwoCategoryModel.getId());
        } else if (mOneCategoryModel != null) {
            params.put("cId", mOneCategoryModel.getId());
        }
        // The SKU array is built and checked before the item-level checks, so SKU messages appear
        // first.
        JSONArray skus = getSkusJsonArray();
        if(skus==null){
            return null;
        }
        if(requireItemArray.contains("Supplier")) {
            if (StringUtil.isEmpty(params.getString("supplierId")) || "0".equals(params.getString("supplierId"))) {
                showToast("请选择供应商");
                return null;
            }
        }
        if(requireItemArray.contains("Labels")) {
            if (this.mLabels==null||mLabels.isEmpty()) {
                showToast("请选择商品标签");
                return null;
            }
        }
        if(requireItemArray.contains("Brand")) {
            if (StringUtil.isEmpty(params.getString("brand"))) {
                showToast("请选择商品品牌");
                return null;
            }
        }
        if(requireItemArray.contains("Remark")) {
            if (StringUtil.isEmpty(params.getString("remark"))) {
                showToast("请输入备注");
                return null;
            }
        }

        String mGoodCategoryStr = mGoodCategoryTv.getText().toString();
        if (!mGoodCategoryStr.isEmpty()){
            params.put("cName",mGoodCategoryStr);
        }

        // The top-level prices come from the edit boxes, while each SKU carries its own prices
        // inside skus.
        params.put("skus", skus);
        Timber.d(params.getString("skus"));
        params.put("price", mSalePriceEdit.getText().toString());
        params.put("cPrice", mCostPriceEdit.getText().toString());

        return params;
    }

    //组装各SKU的提交参数，并校验必填项
    private JSONArray getSkusJsonArray() {
        // Builds one object per SKU in mSkuModels. With no SKUs it builds a single object from the
        // form fields. Either way it then checks the unified other prices and required stock, and
        // any failed check shows a hint and returns null.
        JSONArray array = new JSONArray();
        if (Lists.notEmpty(mSkuModels)) {
            for (SkuModel model : mSkuModels) {
                String salePriceStr = model.salePrice;
                String color1 = StringUtil.isEmpty(model.color) ? "" : model.color;
                String size1 = StringUtil.isEmpty(model.size) ? "" : model.size;
                // The suffix names the SKU in messages: "：Red;M" for color and size, "：Red" with
                // no size, and nothing when only a size is set.
                String skusDesc = "：" + color1 + ";" + size1;
                if (size1.length() == 0) {
                    skusDesc = "：" + color1;
                } else if (color1.length() == 0) {
                    skusDesc = "";
                }
                // The SkuId and Category checks sit inside the loop, so the first SKU to fail
                // stops the whole submission.
                if(requireItemArray.contains("SkuId")) {
                    if (StringUtil.isEmpty(model.skuId)) {//后台为结构为skuId 为商品编码
                        JhtDialog.showTip(GoodsNewActivity.this, "请设置商品编码" + skusDesc);
                        return null;
                    }
                }
                if(requireItemArray.contains("Category")) {
                    if (StringUtil.isEmpty(mGoodCategoryTv.getText().toString())) {
                        showToast("请选择商品分类");
                        return null;
                    }
                }
                // A sale price is always required: an empty one or one equal to 0 under
                // NumberUtils.compareTo is rejected.
                if (StringUtil.isEmpty(salePriceStr)||0==NumberUtils.compareTo(salePriceStr,"0")) {
                    JhtDialog.showTip(GoodsNewActivity.this, "请输入销售价" + skusDesc);
                    return null;
                }
                String costPriceStr = model.costPrice;

                if(requireItemArray.contains("CostPrice")) {
                    if (0==NumberUtils.compareTo(costPriceStr,"0")) {
                        JhtDialog.showTip(GoodsNewActivity.this, "请输入成本价" + skusDesc);
                        return null;
                    }
                }

                // Per-SKU other prices are only checked in per-SKU mode. Unified mode is checked
                // once after the loop against mOtherPriceList.
                if (requireItemArray.contains("OtherPrice")&&mSwitch.getState()&&model.otherPrice!=null&&model.otherPrice.size()>0){//开启为enable ==true
                    for (OtherPriceConfigModel m:model.otherPrice){
                        if (0==NumberUtils.compareTo(m.getPrice(),"0")) {
                            String alias=m.getAlias();
                            JhtDialog.showTip(GoodsNewActivity.this, "请设置其它价格"+skusDesc+"("+(StringUtil.isEmpty(alias)?m.getName():alias)+")");
                            return null;
                        }
                    }
                }
                JSONObject skuParam = new JSONObject();

                // Each SKU keeps its own name only while the item name is unchanged from the
                // loaded one; once renamed, every SKU takes the new name.
                String goodName = mGoodsNameEdit.getText().toString();
                //设计：首次初始名称和 本名一致直接传，有改动保存
                if (!StringUtil.isEmpty(model.name) && goodName.equals(initGoodsName)) {
                    skuParam.put("name", model.name);
                } else {
                    skuParam.put("name", mGoodsNameEdit.getText().toString());
                }
                skuParam.put("cPrice", model.costPrice);
                skuParam.put("oskuId", model.oskuId);
                skuParam.put("price", model.salePrice);
                skuParam.put("propertiesValue", model.propertiesValue);
                skuParam.put("qty", model.qty);
                skuParam.put("skuId", model.skuId);
                // When the SKU has a code, oskuId is overwritten with it, so the SKU code wins
                // over the stored one.
                if (!StringUtil.isEmpty(model.skuId)) {
                    skuParam.put("oskuId", model.skuId);
                }
                skuParam.put("autoId", model.autoid);
                // qtyMp is sent only when getWmsStockList finds stock to submit.
                ArrayList<StockModel> stocks = getWmsStockList(model);
                if(stocks!=null && !stocks.isEmpty()) {
                    skuParam.put("qtyMp", stocks);
                }
                // Refreshes the SKU picture from its color's current picture; this also updates
                // the SKU object itself.
                for (ItemModel colorModel:mColorArray){
                    if (model.color != null)
                        if (model.color.equals(colorModel.mName)){
                            model.pic = colorModel.pic;
                            break;
                        }

                }
                skuParam.put("pic", model.pic);
                if (mTwoCategoryModel != null) {
                    skuParam.put("cId", mTwoCategoryModel.getId());
                } else if (mOneCategoryModel != null) {
                    skuParam.put("cId", mOneCategoryModel.getId());
                }
                String mGoodCategoryStr = mGoodCategoryTv.getText().toString();
                if (!mGoodCategoryStr.isEmpty()){
                    skuParam.put("category",mGoodCategoryStr);
                }

                skuParam.put("otherPrice", model.otherPrice);

                array.add(skuParam);
            }
        } else {
            // Without SKUs the item is sent as one SKU with empty propertiesValue, skuId and
            // autoId, its stock taken from the stock text and its picture from the first item
            // picture.
            if(requireItemArray.contains("SkuId")) {
                JhtDialog.showTip(GoodsNewActivity.this, "请设置商品编码");
                return null;
            }
            if(requireItemArray.contains("Category")) {
                if (StringUtil.isEmpty(mGoodCategoryTv.getText().toString())) {
                    showToast("请选择商品分类");
                    return null;
                }
            }

            String salePriceStr = mSalePriceEdit.getText().toString();
            if (0==NumberUtils.compareTo(salePriceStr,"0")) {
                JhtDialog.showTip(GoodsNewActivity.this, "请输入销售价");
                return null;
            }
            String costPriceStr = mCostPriceEdit.getText().toString();
            if(requireItemArray.contains("CostPrice")) {
                if (0==NumberUtils.compareTo(costPriceStr,"0")) {
                    JhtDialog.showTip(GoodsNewActivity.this, "请输入成本价");
                    return null;
                }
            }
            JSONObject skuParam = new JSONObject();
            skuParam.put("name", mGoodsNameEdit.getText().toString());
            skuParam.put("cPrice", mCostPriceEdit.getText().toString());
            skuParam.put("price", mSalePriceEdit.getText().toString());
            skuParam.put("propertiesValue", "");
            skuParam.put("qty", mStockText.getText().toString());
            skuParam.put("skuId", "");
            skuParam.put("autoId", "");
            skuParam.put("pic", mImageUrl.isEmpty()?"":mImageUrl.get(0).getRemotePath() );
            if (mTwoCategoryModel != null) {
                skuParam.put("cId", mTwoCategoryModel.getId());
            } else if (mOneCategoryModel != null) {
                skuParam.put("cId", mOneCategoryModel.getId());
            }
            skuParam.put("otherPrice", mOtherPriceList);
            array.add(skuParam);
        }
        // Unified-mode check: any configured other price equal to 0 stops the submission and names
        // that price by alias, or by name when there is no alias.
        if(requireItemArray.contains("OtherPrice")&&!mSwitch.getState()&&mOtherPriceList!=null&&mOtherPriceList.size()>0){//开启为enable ==true
            for (OtherPriceConfigModel m:mOtherPriceList){
                if (0==NumberUtils.compareTo(m.getPrice(),"0")) {
                    String alias=m.getAlias();
                    JhtDialog.showTip(GoodsNewActivity.this, "请设置其它价格:"+(StringUtil.isEmpty(alias)?m.getName():alias));
                    return null;
                }
            }
        }
        // hasStock comes from the last setStockText call, so stock typed in the stock editor and
        // summed there satisfies this check.
        if(requireItemArray.contains("Stock")&&!hasStock){//配置中要求必填 && 还没有输入库存
            JhtDialog.showTip(GoodsNewActivity.this, "请输入库存");
            return null;
        }
        return array;
    }

    //按仓库组装要提交的库存
    private ArrayList<StockModel> getWmsStockList(SkuModel model) {
        // Returns null when the SKU has no per-warehouse stock. A new SKU (no autoid) sends every
        // warehouse in qtyMap. An existing SKU sends only warehouses whose qtyMap value differs
        // from its qtyMp entry, updating that entry in place.
        if (model.qtyMap==null||model.qtyMap.isEmpty())return null;

        Set<String> wmsInputList=model.qtyMap.keySet();
        ArrayList<StockModel> array = new ArrayList<>();
        if (StringUtil.isEmpty(model.autoid)) {//新规格，提交全部仓库的库存
            for (String wmsId: wmsInputList) {
                StockModel item = new StockModel();
                item.wmsCoId =wmsId;
                item.qty = model.qtyMap.get(wmsId);
                item.stockQty = model.qtyMap.get(wmsId);
                array.add(item);
            }
        } else if (model.qtyMp != null) {
            //有autoId,只提交有变化的
            for (StockModel item : model.qtyMp) {
                // For example, qtyMp {w1:"3", w2:"5"} with qtyMap {w1:"3", w2:"7"} sends only w2,
                // now with qty and stockQty "7".
                if ( !model.qtyMap.containsKey(item.wmsCoId) || !model.qtyMap.get(item.wmsCoId).equals(item.qty)) {
                    item.qty = model.qtyMap.get(item.wmsCoId);
                    item.stockQty = model.qtyMap.get(item.wmsCoId);
                    array.add(item);
                }
            }
        }
        return array;
    }

    /**
     * 上传图片到七牛，成功后回调
     */
    private void uploadPicToQiniu(List<LocalMedia> localMedias) {
        showProgress();
        QnUploadHelper.uploadPics(localMedias)
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(pair -> {
                    dismissProgress();
                    List<ShowImageModel> rs = pair.getFirst();
                    if(rs.isEmpty()){
                        showToast(pair.getSecond());
                    }else{
                        if (mChangeShowImageModel==null){
                            mImageUrl.addAll(rs);
                        }else{
                            mHasChangedData=true;
                            int index=mImageUrl.indexOf(mChangeShowImageModel);
                            mImageUrl.remove(index);
                            mImageUrl.add(index,rs.get(0));
                        }
                        updateUploadView();
                    }
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(GoodsNewActivity.this,throwable.getMessage());
                });
    }

    /**
     * 获取空sku，用于编辑商品组件
     *
     * @return SkuModel
     */
    private SkuModel getEmptySku() {
        // Placeholder SKU for editors opened before any color is chosen. The other prices are
        // copied so changes in the editor do not alter mOtherPriceList until the result is
        // applied.
        SkuModel item = new SkuModel();

        item.name = mGoodsNameEdit.getText().toString();
        item.costPrice = mCostPriceEdit.getText().toString();
        item.salePrice = mSalePriceEdit.getText().toString();
        item.propertiesValue = "";
        item.qty = mStockText.getText().toString();
        item.pic = mImageUrl.isEmpty()?"":mImageUrl.get(0).getRemotePath();

        ArrayList<OtherPriceConfigModel> actions=new ArrayList<>();
        if (mOtherPriceList!=null) {
            for (OtherPriceConfigModel m : mOtherPriceList) {//copy副本
                actions.add(m.copy(m.getKey(),m.getName(),m.getAlias(),m.isShow(),m.getPrice(),m.getPriceRange()));
            }
        }
        item.otherPrice=actions;
        return item;
    }

    /**
     * 删除商品
     */
    private void deleteGoods() {
        // Needs the delete permission and a confirmation before the request is sent.
        if (!MenuConfigManager
                .isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-删除商品")) {
            return;
        }
        JhtDialog.showConfirm(this,"删除商品?", v -> doDelete());
    }

    private void doDelete() {
        // On success the local rows for this code are removed (failures are logged and reported),
        // the caller is told to refresh, and the screen closes.
        showProgress();
        ItemApi.deleteGoods(i_id,new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String obj,int extra) {
                try {
                    DbUtils.getInstance().getGoodDao().deleteAllById(i_id);
                } catch (Exception e) {
                    Timber.tag("123===").e(e);
                    CrashReport.postCatchedException(new Throwable("room数据库 删除商品数据：", e));
                }
                dismissProgress();
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String content, int extra, OkHttpRequest request) {
                super.onError(statusCode, content,extra,request);
                JhtDialog.showError(GoodsNewActivity.this,content);
                dismissProgress();
            }
        });
    }

    /**
     * 设置商品启用停用状态
     */
    private void setGoodsEnableStatus(boolean isDisable) {
        // isDisable sends onSale -1 and enabling sends 1, the values bindView reads. On success
        // the caller is told to refresh and the screen closes.
        if (!MenuConfigManager
                .isMenuPermissions(getSupportFragmentManager(),"@更多-商品管理-启用/停用商品")) {
            return;
        }
        showProgress();
        ArrayList<String> ids=new ArrayList<>();
        ids.add(i_id);
        ItemApi.setItemOnSale(ids,isDisable?-1:1,new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String obj,int extra) {
                dismissProgress();
                if (isDisable) {
                    showToast("停用成功");
                }else{
                    showToast("启用成功");
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String content, int extra,OkHttpRequest request) {
                super.onError(statusCode, content,extra,request);
                JhtDialog.showError(GoodsNewActivity.this,content);
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key up through the same unsaved-changes check as the toolbar
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishPage();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set by any user edit or picker result and by a pre-filled model. It decides whether submit
     * is allowed and whether leaving asks for confirmation.
     */
    private boolean mHasChangedData=false;

    /**
     * Asks before discarding changes. Both paths close with the same slide-out animation.
     */
    private void doFinishPage() {
        if (mHasChangedData) {
            JhtDialog.showConfirm(GoodsNewActivity.this, "确认退出编辑？", v -> {
                finish();
                overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
            });
        } else {
            finish();
            overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
        }
    }

    /**
     * 设置 改变价格的最大/小值预览 和 编辑输入框
     *
     * @param editText
     * @param isSalePrice
     */
    private void setMulPriceText(EditText editText, boolean isSalePrice) {
        // Only the focused box counts as user input. Its value is formatted and written into every
        // SKU and the matching preview; sale uses price formatting and cost uses 2 decimals. With
        // no SKUs the preview is not updated.
        if (!editText.isFocused()) return;
        mHasChangedData = true;
        String price = editText.getText().toString();
        if (mSkuModels != null) {
            for (SkuModel model : mSkuModels) {
                if (isSalePrice) {
                    model.salePrice = StringEKt.formatNumberPrice(price, false);
                    mSalePriceText.setText(model.salePrice);
                } else {
                    model.costPrice = StringEKt.formatNumber(price,2,true);
                    mCostPriceText.setText(model.costPrice);
                }
            }
        }
    }

    /**
     * 切换价格的编辑/预览状态
     *
     * @param isEdit true显示价格输入框，false显示价格预览
     */
    private void setPriceState(boolean isEdit) {
        // Shows either the editable boxes or the read-only previews with their arrow icons, never
        // both.
        mSalePriceImg.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mCostPriceImg.setVisibility(isEdit ? View.GONE : View.VISIBLE);

        mCostPriceText.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mSalePriceText.setVisibility(isEdit ? View.GONE : View.VISIBLE);

        mSalePriceEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mCostPriceEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The static list can hold this screen's SKU list, so it is emptied and released when the
        // screen is destroyed.
        super.onDestroy();
        if (staticModels != null) {
            staticModels.clear();
            staticModels = null;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Clearing focus on every start for result stops a box left focused from treating the
        // setText calls made on return as typing, which would overwrite every SKU price through
        // setMulPriceText.
        super.startActivityForResult(intent, requestCode);
        clearFocus();
    }

    private void clearFocus() {
        // Does nothing before the content layout is looked up, or when nothing inside it has
        // focus.
        if (mContentLayout == null) return;
        View view = mContentLayout.findFocus();
        if (view != null) {
            view.clearFocus();
        }
    }
}
