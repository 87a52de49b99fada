/*
 * Searches goods by picture. initData fills a horizontal strip with up to 30 of the phone's newest
 * images. Tapping one, or picking one through the album button, runs searchPhoto. searchPhoto
 * uploads the file through QnUploadHelper, then searchUrl sends the uploaded remote path to
 * ItemApi.searchImage and lists the hits vertically. One progress dialog covers both network steps
 * and is closed by whichever step ends the chain. Tapping a hit opens the GoodsDialogShowHelper
 * sheet for that style.
 */
package com.tortarel.juhuotong.speed.ui.scan;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.SearchAdapter;
import com.tortarel.juhuotong.speed.ui.home.fragment.GoodsDialogShowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AI picture search of the billing page: a photo (the latest ones of the phone, or one taken or
 * picked in the album) is uploaded and searched for among the goods; a hit opens the goods' colour
 * and size sheet, which adds to the open bill. "立即结算" goes back to the bill.
 */
public class MyGoodsScanActivity extends BaseActivity<BasePresenter> {

    /**
     * Upper bound on the number of images the gallery strip loads.
     */
    private static final int RECENT_PHOTOS = 30;

    private GalleryAdapter mGalleryAdapter;
    private SearchAdapter mResultAdapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_my_goods_scan;
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen works without a presenter; all calls go straight to the API helpers.
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("AI识图");
        RecyclerView galleryRv = findViewById(R.id.rv_gallery);
        galleryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tap on a gallery image passes its file path to the same search as an album pick.
        mGalleryAdapter = new GalleryAdapter(new ArrayList<>(), this::searchPhoto);
        galleryRv.setAdapter(mGalleryAdapter);

        RecyclerView resultRv = findViewById(R.id.rv_result);
        resultRv.setLayoutManager(new LinearLayoutManager(this));
        mResultAdapter = new SearchAdapter();
        mResultAdapter.bindToRecyclerView(resultRv);
    }

    @Override
    protected void initListener() {
        // The album pick returns through onActivityResult, which starts the search.
        findViewById(R.id.btn_album).setOnClickListener(v -> PictureSelectorHelper.choosePicLowQuality(this, 1));
        mResultAdapter.setOnItemClickListener((adapter, view, position) -> {
            ProductModel model = mResultAdapter.getItem(position);
            // A tap that yields no product does nothing.
            if (model == null) return;
            // Only the "立即结算" action closes this screen; other sheet actions leave the results
            // open for more picks.
            new GoodsDialogShowHelper(this, (actionId, action) -> {
                if ("立即结算".equals(action)) {
                    finish();
                }
            }).getSkus(model.iId, "");
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mGalleryAdapter.updatePhotos(recentPhotos());
    }

    /** Paths of the newest pictures of the phone's media store, newest first. */
    private List<String> recentPhotos() {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is asked for, newest first by DATE_ADDED; try-with-resources closes
        // the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Stops at the end of the rows or at RECENT_PHOTOS paths, whichever comes first; a
            // null cursor yields an empty list.
            while (cursor != null && cursor.moveToNext() && paths.size() < RECENT_PHOTOS) {
                // Column 0 is DATA, the only column in the projection.
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the selector's request code starts a search.
        if (resultCode == RESULT_OK && requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            if (list != null && !list.isEmpty()) {
                // Only the first selected picture is searched.
                searchPhoto(list.get(0).getRealPath());
            }
        }
    }

    /** Uploads the photo, then asks the server for the goods that look like it. */
    private void searchPhoto(String path) {
        // Progress is closed here only on failure; after a good upload it stays up until searchUrl
        // finishes.
        showProgress();
        QnUploadHelper.uploadPic(QnUploadHelper.getNewModel(path))
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(pair -> {
                    ShowImageModel imageModel = pair.getFirst();
                    // An upload without an image model fails, and the pair's second value is shown
                    // as the error text.
                    if (imageModel == null) {
                        dismissProgress();
                        JhtDialog.showError(this, pair.getSecond());
                        return;
                    }
                    // Progress is left open on purpose, because the search call closes it.
                    searchUrl(imageModel.getRemotePath());
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    private void searchUrl(String url) {
        ItemApi.searchImage(url)
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(list -> {
                    dismissProgress();
                    // Each search replaces the previous hits; an empty answer clears the list and
                    // shows a tip.
                    mResultAdapter.setNewData(list);
                    if (list.isEmpty()) {
                        JhtDialog.showTip(this, "未查询到商品");
                    }
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }
}
