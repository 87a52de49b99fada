/*
 * Configures PictureSelector for images only and starts it from an activity or a fragment. model
 * builds the shared settings, and each entry point only picks where the result goes. The two
 * engines are constants shared by every call: Glide draws the thumbnails and previews, and Luban
 * compresses the chosen files for the selector.
 */
package com.tortarel.jht.basemodule.utils.picselector;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Picks pictures from the album (or the camera) and hands them over compressed ("low quality",
 * pictures under 100 KB stay as they are). Without a listener the result comes back to
 * onActivityResult with REQUEST_CODE_PICK_PIC; read it with PictureSelector.obtainSelectorList.
 */
public class PictureSelectorHelper {

    public static final int REQUEST_CODE_PICK_PIC = 0x1101;

    public static void choosePicLowQuality(FragmentActivity activity, int maxSelectNum) {
        model(PictureSelector.create(activity), maxSelectNum).forResult(REQUEST_CODE_PICK_PIC);
    }

    public static void choosePicLowQuality(Fragment fragment, int maxSelectNum) {
        // Started from the fragment, so the fragment rather than its activity receives the result.
        model(PictureSelector.create(fragment), maxSelectNum).forResult(REQUEST_CODE_PICK_PIC);
    }

    public static void choosePicLowQuality(FragmentActivity activity, int maxSelectNum,
                                           OnResultCallbackListener<LocalMedia> listener) {
        // Only the activity form takes a listener; the selection then goes to the listener instead
        // of onActivityResult.
        model(PictureSelector.create(activity), maxSelectNum).forResult(listener);
    }

    /**
     * A maxSelectNum of zero or less is raised to 1, so at least one picture can be picked; the
     * grid also offers a camera tile.
     */
    private static PictureSelectionModel model(PictureSelector selector, int maxSelectNum) {
        return selector.openGallery(SelectMimeType.ofImage())
                .setImageEngine(GLIDE_ENGINE)
                .setCompressEngine(LUBAN_ENGINE)
                .setMaxSelectNum(Math.max(maxSelectNum, 1))
                .isDisplayCamera(true);
    }

    private static final CompressFileEngine LUBAN_ENGINE = new CompressFileEngine() {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // Reports one pair per source through call: the source path with the compressed file's
            // absolute path, or with null when compressing that file failed. A null call drops the
            // results.
            Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String sourcePath, File compressFile) {
                    if (call != null) {
                        call.onCallback(sourcePath, compressFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(String sourcePath, Throwable e) {
                    if (call != null) {
                        call.onCallback(sourcePath, null);
                    }
                }
            }).launch();
        }
    };

    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            // override decodes at the given maximum width and height instead of the view's size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            // Album covers decode as bitmaps at 180 by 180 pixels and grid cells at 200 by 200,
            // both centre-cropped, so thumbnails do not decode photos at full size.
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            // Pausing and resuming act on every Glide request tied to that context, not only those
            // started by this engine.
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    };
}
