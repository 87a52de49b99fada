/*
 * Saves an HTTP response body to a file and reports how far the write has got as a percentage
 * through the inherited inProgress callback. parseNetworkResponse hands the response to saveFile.
 * saveFile streams the body into FileEKt.save2File under destFileDir and destFileName and returns
 * the Uri that call gives back. The response body is closed afterwards whether saving succeeds or
 * throws.
 */
package com.tortarel.jht.basemodule.utils.net.callback;

import android.net.Uri;

import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.basemodule.utils.kotlin.file.FileInProgress;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.net.utils.Platform;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.io.InputStream;

import okhttp3.Response;

/**
 * Http文件回调
 */
@kotlin.Deprecated(message = "请使用OkHttpDownload具有进度，如果不需要进度请使用rxjava的fileConversion")
public abstract class FileCallback extends Callback<Uri> {
    /**
     * 目标文件存储的文件夹路径
     */
    private String destFileDir = "jht/";
    /**
     * 目标文件存储的文件名
     */
    private String destFileName;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public Uri parseNetworkResponse(Response response, int id, OkHttpRequest okHttpRequest) {
        return saveFile(response, id);
    }

    public Uri saveFile(Response response, final int id) {
        try {
            InputStream in = response.body().byteStream();
            // contentLength is the declared body size, and OkHttp reports -1 when it is unknown.
            // The progress reporter divides by this value.
            long total = response.body().contentLength();
            return FileEKt.save2File(in, BaseApplication.getAppContext(), destFileName, destFileDir, new FileInProgress(total) {
                @Override
                public void inProgress(long current, long total) {
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage is current / total * 100 in floating point, so 512 of
                            // 2048 bytes gives 25.0. Each report is posted through
                            // Platform.get().execute instead of being called directly on the
                            // thread doing the write.
                            FileCallback.this.inProgress((float) ((current * 1.0) / total * 100), total, id);
                        }
                    });
                }
            });
        } finally {
            // Errors from close are swallowed so they cannot replace the returned Uri or an
            // exception already coming out of save2File.
            try {
                response.body().close();
            } catch (Exception e) {
            }
        }
    }
}
