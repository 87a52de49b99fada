package com.tortarel.jht.basemodule.utils.net.download;

import android.net.Uri;

/**
 * 下载回调，均在主线程调用
 */
public interface OkHttpDownloadListener {

    /**
     * @param current       已下载字节数
     * @param contentLength 总字节数
     * @param progress      百分比，如 "45"
     */
    default void progress(long current, long contentLength, String progress) {
    }

    /**
     * @param uri 保存到下载目录的文件
     */
    default void onSuccess(Uri uri) {
    }

    default void onError(String errorStr) {
    }
}
