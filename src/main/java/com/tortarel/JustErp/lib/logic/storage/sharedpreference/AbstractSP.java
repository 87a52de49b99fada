/*
 * Wraps the default MMKV key-value store with string, boolean and remove helpers, and holds the
 * key names used with it. Every instance writes to the same default store, so a key written
 * through one instance is visible through all others and through any subclass. Company type is
 * saved as fastjson text and parsed back on read. The constructor must finish before any accessor
 * runs, because each accessor uses kv.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tencent.mmkv.MMKV;

public class AbstractSP {
    /*系统配置*/
    protected MMKV kv;
    /**
     * Unlike the keys below this one is not final, so its value can be reassigned at runtime.
     */
    public static String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";
    public static final String TAKE_ALL = "take_all";//商品盘点是否自动全部盘空
    public static final String PURCHASE_SUPPLIER = "purchase_supplier";//采购单供应商列表,逗号分隔
    public static final String PURCHASE_DATE = "purchase_date";//采购单日期类型  0  1 2 3 4
    public static final String PRINTER_NAME = "printer_name";//蓝牙打印机名称
    public static final String GOODS_REPORT_SHOW_ALL_SKU = "goods_report_show_all_sku";//商品汇总报表是否显示无库存的商品
    public static final String HANG_CACHE_USER = "hang_cache_user";//挂单缓存时划分用户的用户名标识
    public static final String LOGINED_ACCOUNT = "loginedAccout";//上一次登录的账号
    public static final String SKU_SHOW_TYPE_WINDOW = "skuShowTypeWindow";//是否展示了选择商品模式的对话框
    public static final String GOODS_LAST_UPDATE_DATE = "goods_last_update_date";//商品信息上次更新时间
    public static final String GOODS_BEGIN_DATE = "goods_begin_date";//商品信息开始更新时间
    public static final String MIN_MODIFIED = "min_modified";//商品信息同步时的offsetId
    public static final String HIDE_DIAOBO_OVER_STOCK_TIP = "diaobo_over_stock_tip";//是否隐藏移库调拨超库存提示信息
    public static final String BILLING_RETURN_WMS = "billing_return_wms";
    public static final String KEY_COMPANY_TYPE = "key_company_type";
    public static final String CREATE_PURCHASE_ORDER_TYPE = "create_purchase_order_type";//新建采购单的类型
    public static final String BILLING_SORT_TYPE = "billing_sort_type";
    public static final String CHOOSE_GOODS_MODEL = "choose_goods_model";//出入库销售的选品模式
    /*判断离线有没有清库存*/
    public static final String HAS_CLEAR_SKU_TOAST = "hasClearSkuToast";
    //拣货设置
    public static final String PICK_ORDER_SETTING = "pick_order_setting";
    /**
     * All keys share one store, so each key string must stay unique among AbstractSP and
     * SpConfigHelper keys; a clash would let two settings overwrite each other.
     */
    public static final String RECOMMEND_REQUEST = "recommend_request";
    public static final String RECOMMEND_REQUEST_LIST = "recommend_request_list";
    public static final String CATEGORY_MODELS = "categoryModels";//小程序首页定制
    /**
     * 上下文
     */
    protected Context context;

    /**
     * Keeps the application context instead of the given one, so a short-lived context passed in
     * is not retained.
     */
    public AbstractSP(Context context) {
        super();
        this.context = context.getApplicationContext();
        // MMKV.defaultMMKV throws when MMKV has not been initialized yet; in that case this
        // initializes it with the application context and asks again, so the first AbstractSP
        // created also starts MMKV.
        try {
            kv = MMKV.defaultMMKV();
        } catch (RuntimeException e) {
            MMKV.initialize(this.context);
            kv = MMKV.defaultMMKV();
        }
    }

    public void addJustSetting(String key, String value) {
        kv.encode(key, value);
    }

    /**
     * A missing key yields the empty string, never null, so callers can test emptiness directly.
     */
    public String getJustSetting(String key) {
        return kv.decodeString(key, "");
    }

    public String getJustSetting(String key, String defaultValue) {
        return kv.decodeString(key, defaultValue);
    }

    /**
     * A missing key gives the caller's default, which is how SpConfigHelper reads unset flags as
     * false.
     */
    public boolean getJustSettingBoolean(String key, boolean defaultValue) {
        return kv.decodeBool(key, defaultValue);
    }

    public void addJustSettingBoolean(String key, boolean value) {
        kv.encode(key, value);
    }


    public void removeJustSetting(String key) {
        kv.removeValueForKey(key);
    }


    /**
     * 设置公司属性（进货，供应）
     */
    public void setCompanyType(CompanyType type) {
        // The enum is stored as its fastjson JSON text, which getCompanyType parses back.
        addJustSetting(KEY_COMPANY_TYPE, JSON.toJSONString(type));
    }

    /**
     * 获取公司属性（进货，供应）
     */
    public CompanyType getCompanyType() {
        // Three outcomes: no stored text gives SUPPLIER, text that fastjson cannot parse leaves
        // this PURCHASER default because the exception is swallowed, and valid text gives the
        // parsed value.
        CompanyType type = CompanyType.PURCHASER;
        String typeStr = getJustSetting(KEY_COMPANY_TYPE, "");
        if (StringUtil.isEmpty(typeStr)) {
            //如果为空,则默认为供应方
            getJustSettingBoolean("isJhtVersion", true);
            type = CompanyType.SUPPLIER;
        } else {
            try {
                type = JSON.parseObject(typeStr, CompanyType.class);
            } catch (Exception e) {
            }
        }
        return type;

    }

}
