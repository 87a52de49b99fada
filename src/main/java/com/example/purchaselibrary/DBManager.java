/*
 * Downloads the whole goods catalogue page by page and mirrors it into the local goods table
 * through GoodDao. downloadSelfGoods starts at page 1. Each later page is requested from inside
 * the previous page's success callback, so pages are fetched strictly one after another. The
 * listener hears onSuccess once, after the last page is stored. It hears onFailed on the first
 * failed request, and no later page is fetched after that.
 */
package com.example.purchaselibrary;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.db.GoodDao;
import com.example.purchaselibrary.db.PurchaseModelDbUtils;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品全量下载到本地数据库（采购商模式）
 */
public class DBManager {
    private static DBManager instance;
    private static final int PAGE_SIZE = 500;

    /**
     * Created lazily under the class lock, so first calls from several threads still end up
     * sharing one instance.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public interface OnDBLoadSuccessListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Reads every page of goods and stores them; the table is cleared when the first page arrives,
     * so it ends up holding exactly what the server has.
     */
    public void downloadSelfGoods(Activity activity, OnDBLoadSuccessListener listener) {
        loadPage(activity, 1, listener);
    }

    /**
     * The server takes positional parameters: page index, PAGE_SIZE, then keyword and c_id packed
     * into one JSON string.
     */
    private void loadPage(Activity activity, int pageIndex, OnDBLoadSuccessListener listener) {
        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(PAGE_SIZE);
        JSONObject json = new JSONObject();
        json.put("keyword", "");
        json.put("c_id", "");
        params.add(json.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetPageItem", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                // When parsing yields null, an empty list is used instead, which stores nothing
                // and ends the download as the last page.
                List<PurchaseProductModel> goods = JSON.parseArray(data.getString("datas"), PurchaseProductModel.class);
                if (goods == null) {
                    goods = new ArrayList<>();
                }
                // A page of PAGE_SIZE + 1 rows means another page follows; the extra row is left
                // for that page.
                boolean hasNext = goods.size() > PAGE_SIZE;
                if (hasNext) {
                    // With 501 rows, row 501 is removed, 500 are stored and page 2 is requested.
                    // With 500 or fewer rows, this is the last page.
                    goods.remove(goods.size() - 1);
                }
                GoodDao dao = PurchaseModelDbUtils.getInstance().getGoodDao();
                // The table is cleared only after the first page has arrived, so a failed first
                // request leaves the previous table as it was. A failure on a later page leaves
                // the table only partly refilled.
                if (pageIndex == 1) {
                    dao.deleteAll();
                }
                dao.insert(goods);
                if (hasNext) {
                    loadPage(activity, pageIndex + 1, listener);
                } else if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The error dialog uses the activity passed at the start, even when a later page
                // fails.
                JhtDialog.showError(activity, msg);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }
}
