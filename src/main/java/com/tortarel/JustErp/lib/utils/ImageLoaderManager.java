/*
 * Loads images with Glide, tied to the given context's lifecycle: straight into an ImageView,
 * center-cropped with rounded corners at full or reduced quality, or as a Drawable handed to a
 * listener.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片加载(Glide)
 */
public class ImageLoaderManager {

    /** 图片下载完成 */
    public interface OnDrawableLoadListener {
        void onLoad(Drawable drawable);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** 圆角图片，圆角单位 dp */
    public static void loadRounderCornerImage(Context context, String url, ImageView imageView, int radius) {
        // CenterCrop runs before RoundedCorners so the corners are cut on the cropped image; the
        // radius goes through ViewUtil.dip2px and is held at 1 or more, so 0 never reaches
        // RoundedCorners.
        Glide.with(context).load(url)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, ViewUtil.dip2px(context, radius))))
                .into(imageView);
    }

    /** 圆角图片，按 RGB_565、一半尺寸解码，省内存 */
    public static void loadRounderCornerImageLowQuality(Context context, String url, ImageView imageView, int radius) {
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops transparency; sizeMultiplier 0.5
        // decodes at half the target width and height, about a quarter of the pixels.
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, ViewUtil.dip2px(context, radius))))
                .into(imageView);
    }

    /** 下载图片，完成后交给 listener */
    public static void downLoadImageDrawable(Context context, String url, OnDrawableLoadListener listener) {
        // The no-argument CustomTarget asks for the image at its original size; the listener is
        // called on the main thread once the drawable is ready, and not at all if the load fails.
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (listener != null) listener.onLoad(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
