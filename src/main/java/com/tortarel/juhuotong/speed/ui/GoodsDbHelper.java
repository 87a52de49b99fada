/*
 * Keeps a local Room goods table in step with the server by paging through goods changes with
 * timestamp cursors stored in shared preferences. downloadSelfGoods is the entry point. When a
 * goods cursor exists, it first applies server-side deletions of items and SKUs through
 * getDeletedItems, then doDownload fetches one page, writes it in a transaction on the IO
 * scheduler and saves the new cursors. Each full page calls downloadSelfGoods again, so paging
 * continues until a short page reports success to the callback. The two cursor fields are shared
 * by every call on the instance and are written from both IO and main-thread callbacks.
 */
package com.tortarel.juhuotong.speed.ui;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/***
 * 商品同步到本地数据库
 */

public class GoodsDbHelper {
    /**
     * Goods cursor sent to getGoods, loaded from and saved to goods_begin_date. An empty value
     * means a full download, which wipes the table before the first page is written.
     */
    private String timeStamp = "";
    /**
     * Page size requested from the server. A returned page of exactly this length is taken to mean
     * more pages follow.
     */
    public int size = 2000;
    /**
     * Cursor for the deletion endpoints, read from goods_last_update_date. The SKU-deletion
     * response updates it, and so does each stored page.
     */
    private String loadDbTime;

    /**
     * Both cursors are reloaded from preferences on every call, including the recursive calls for
     * later pages, so the persisted values are the ones used.
     */
    public void downloadSelfGoods(AppCompatActivity mActivity, RequestCallBack mRequestCallBack) {
        timeStamp = JustSP.getInstance().getJustSetting("goods_begin_date");
        loadDbTime = JustSP.getInstance().getJustSetting("goods_last_update_date");
        // With no goods cursor this is a first or reset sync. The deletion cursor is cleared and
        // deletions are skipped, because the full download replaces the table anyway.
        if (StringUtil.isEmpty(timeStamp)) {
            loadDbTime ="";
            doDownload(mActivity, mRequestCallBack);
        } else {
            // Deletions are applied before new rows are fetched, and a failed deletion still goes
            // on to the download.
            getDeletedItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        doDownload(mActivity, mRequestCallBack);
                    }, throwable -> {
                        Timber.tag("GoodsDbHelper").e(throwable, "删除已删除商品失败");
                        doDownload(mActivity, mRequestCallBack);
                    });
        }
    }

    /**
     * Fetches one page from the current cursor and either finishes or recurses via
     * downloadSelfGoods. The callback gets onSuccess once at the end, or onFailure on error.
     */
    private void doDownload(AppCompatActivity mActivity, RequestCallBack mRequestCallBack) {
        // When logged out, the cursor is cleared and the table wiped, so the next logged-in sync
        // starts from scratch. mRequestCallBack is not called on this path.
        if (!LocalTagManager.INSTANCE.isLoginTag()) {
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
            try {
                DbUtils.getInstance().getGoodDao().deleteAll();
            } catch (Exception e) {
                Timber.tag("123===").e(e);
                CrashReport.postCatchedException(new Throwable("room数据库 删除所有商品报错", e));
            }
            return;
        }
        ItemApi.getGoods(timeStamp, size)
                .observeOn(Schedulers.io())
                .map(requestModel -> {
                    if (requestModel.items != null) {
                        List items = requestModel.items;
                        // Checks the stored setting rather than the field. It is empty only for
                        // the first page of a full download, so old rows are removed once, before
                        // that page is written.
                        if (StringUtil.isEmpty(JustSP.getInstance().getJustSetting("goods_begin_date"))) {
                            try {
                                DbUtils.getInstance().getGoodDao().deleteAll();
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);
                                CrashReport.postCatchedException(new Throwable("room数据库 删除所有商品报错", e));
                            }
                        }
                        // Each page is written in one transaction. A failed insert is logged and
                        // reported, but the rest of the page is still written.
                        DbUtils.getInstance().getDb().runInTransaction(() -> {
                            Iterator iterator = items.iterator();
                            while (iterator.hasNext()) {
                                ProductModel next = (ProductModel) iterator.next();
                                // A null skuId is stored as an empty string.
                                if (next.skuId == null) {
                                    next.skuId = "";
                                }
                                next.setPics(next.getPics());
                                try {
                                    DbUtils.getInstance().getGoodDao().insert(next);
                                } catch (Exception e) {
                                    Timber.tag("123===").e(e);
                                    CrashReport.postCatchedException(new Throwable("room数据库 保存更新商品报错", e));
                                }
                            }
                        });
                        // The cursors advance only when the page had an items list. A missing list
                        // leaves them unchanged, and the page then counts as short.
                        timeStamp = requestModel.timestamp;
                        loadDbTime = requestModel.loadDbTime;
                        JustSP.getInstance().addJustSetting("goods_begin_date", timeStamp);
                        JustSP.getInstance().addJustSetting("goods_last_update_date", loadDbTime);
                    }
                    return requestModel;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestModel -> {
                            List list = requestModel.items != null ? requestModel.items : Collections.emptyList();
                            // A short page means the server has no more, so the caller is told it
                            // is done. A full page (e.g. 2000 of 2000) calls downloadSelfGoods
                            // again with the new cursor, which also reapplies deletions. A missing
                            // items list counts as an empty page.
                            if (list.size() < size) {
                                // The completion log sits inside the null check, so it only
                                // appears when a callback was given.
                                if (mRequestCallBack != null) {
                                    mRequestCallBack.onSuccess(null, "");
                                    Timber.tag("加载商品完成").d("加载了 " + list.size() + " 条数据");
                                }
                            }
                            if (list.size() == size) {
                                //尝试再加载一次
                                downloadSelfGoods(mActivity, mRequestCallBack);
                            }
                        }, throwable -> {
                            // Errors from the request or from the map step end up here. The
                            // message is shown in a dialog on mActivity and passed to the callback
                            // with code -99999.
                            Timber.tag("onSuccess").d("ProductRequestModel--failed--");
                            //出现异常后 直接显示
                            JhtDialog.showError(mActivity, throwable.getMessage());
                            if (mRequestCallBack != null) {
                                mRequestCallBack.onFailure(-99999, throwable.getMessage());
                            }
                        }
                );
    }

    /**
     * Runs the item-deletion and SKU-deletion requests together via mergeArray, and completes once
     * both have completed. Each source calls onComplete after success, after a caught exception
     * and on HTTP error, so none of those paths makes the merged result fail.
     */
    private Completable getDeletedItems() {
        return Completable.mergeArray(
                Completable.create(emitter -> {
                    // With no deletion cursor the item-deletion request is skipped. The SKU
                    // request below has no such check and is sent even with an empty cursor.
                    if (StringUtil.isEmpty(loadDbTime)){
                        emitter.onComplete();
                        return;
                    }
                    ItemApi.getDeleteItems(loadDbTime, new OkHttpCallback<JSONArray>() {
                        @Override
                        public void onResponse(int statusCode, JSONArray response, int id) {
                            // The network callback moves the deletes to the IO scheduler.
                            // onComplete is called only after the loop, so doDownload waits for
                            // these deletes.
                            Schedulers.io().scheduleDirect(() -> {
                                try {
                                    for (int i = 0; i < response.size(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        String iId = jsonObject.getString("iId");
                                        // Entries without iId are reported instead of deleted. Any
                                        // exception, such as from a null response, stops the loop
                                        // but still completes the source.
                                        if (TextUtils.isEmpty(iId)) {
                                            CrashReport.postCatchedException(new Throwable("room数据库 删除商品by id ===" + jsonObject));
                                        } else {
                                            DbUtils.getInstance().getGoodDao().deleteAllById(iId);
                                        }
                                    }
                                } catch (Exception e) {
                                    Timber.tag("123===").e(e);
                                    CrashReport.postCatchedException(new Throwable("room数据库 删除商品by id", e));
                                }
                                emitter.onComplete();
                            });
                        }

                        @Override
                        public void onError(int statusCode, String error, int id, OkHttpRequest request) {
                            super.onError(statusCode, error, id, request);
                            // HTTP failure completes normally so the download still runs.
                            emitter.onComplete();//删除失败，不影响下载
                        }
                    });
                }),
                Completable.create(emitter -> ItemApi.getDeleteSkus(loadDbTime,new OkHttpCallback<JSONObject>() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response, int id) {
                        Schedulers.io().scheduleDirect(() -> {
                            try {
                                // The SKU response carries a new deletion cursor, which replaces
                                // loadDbTime before its deletes run.
                                if(response.containsKey("timestamp")){
                                    loadDbTime = response.getString("timestamp");
                                }
                                if (response.containsKey("items")){
                                    JSONArray jsonArray = response.getJSONArray("items");
                                    for (int i = 0; i < jsonArray.size();i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String skuId = jsonObject.getString("skuId");
                                        // Entries without skuId are reported instead of deleted,
                                        // and the remaining entries continue.
                                        if (TextUtils.isEmpty(skuId)) {
                                            CrashReport.postCatchedException(new Throwable("room数据库 删除商品by skuId ===" + jsonObject));
                                        } else {
                                            DbUtils.getInstance().getGoodDao().deleteAllBySkuId(skuId);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);
                                CrashReport.postCatchedException(new Throwable("room数据库 删除商品by skuId", e));
                            }
                            emitter.onComplete();
                        });
                    }

                    @Override
                    public void onError(int statusCode, String error, int id, OkHttpRequest request) {
                        super.onError(statusCode, error, id, request);
                        emitter.onComplete();//删除失败，不影响下载
                    }
                }))
        );
    }
}
