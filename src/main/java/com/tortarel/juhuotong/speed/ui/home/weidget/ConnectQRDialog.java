/*
 * Bottom sheet that shows a QR image with a line of text and lets the user save the image. A
 * download tap, only when a listener is set, disables the button, shows a loading dialog and runs
 * downLoadimg on a one-thread executor. That method snapshots the image view, saves the bitmap and
 * reports the outcome through ImageHandler to IClickListener as true or false. cancelTasks stops
 * the executor and clears pending handler messages, and resetView re-enables the button that a
 * download leaves disabled.
 */
package com.tortarel.juhuotong.speed.ui.home.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ViewShotUtil;
import com.tortarel.juhuotong.speed.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class ConnectQRDialog extends BottomSheetDialog {

    private TextView mContentTv;
    private ImageView mImageView;
    private View mDownLoadBtn;
    private String mContextStr;
    /**
     * Kept so the image can be read back with getDrawable; setImgDrable also updates the view when
     * it exists.
     */
    Drawable drawable;

    public ConnectQRDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.connect_qr_dialog_layout);
        initView();
        initListener();
        // A single worker thread means queued downloads run one after another, never in parallel.
        threadPool = Executors.newFixedThreadPool(1);
    }

    public void setIClickListener(IClickListener mIClickListener) {
        this.mIClickListener = mIClickListener;
        // The handler is rebuilt so it holds the new listener; sendImageHandle creates one lazily
        // if this was never called.
        this.mImageHandler = new ImageHandler(this.mIClickListener);
    }

    private IClickListener mIClickListener;
    private ImageHandler mImageHandler;

    private void initView() {
        mImageView = findViewById(R.id.img_qr);
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }
        mContentTv = findViewById(R.id.content_tv);
        mDownLoadBtn = findViewById(R.id.download_img);

        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initListener() {
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.tag("MiniProDialog").d("开始下载");
                if (mIClickListener != null) {
                    // Stays disabled until resetView is called, which keeps a second tap from
                    // queueing another save.
                    mDownLoadBtn.setEnabled(false);

                    DialogJst.startLoading(ViewUtil.scanForActivity(getContext()));

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // 下载图片
                            downLoadimg();
                        }
                    };

                    // After cancelTasks the executor is null, so no task is submitted.
                    if (threadPool != null) {
                        threadPool.execute(runnable);
                    }
                } else {
                    mDownLoadBtn.setEnabled(true);
                    DialogJst.stopLoading();
                }
            }
        });
    }

    public ConnectQRDialog setImgDrable(Drawable drawable) {
        this.drawable = drawable;
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }


        return this;
    }

    public ConnectQRDialog setContentStr(String mContextStr) {
        this.mContextStr = mContextStr;
        // Returns null instead of this when the text view is missing, so chained calls must check
        // the result; the text is still stored in the field.
        if (getContext() == null || mContentTv == null) return null;
        mContentTv.setText(this.mContextStr);
        return this;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    private void sendImageHandle(boolean mIsSuccess) {
        if (this.mImageHandler == null) {
            this.mImageHandler = new ImageHandler(this.mIClickListener);
        }
        // handleMessage is invoked directly instead of sending the message, so the listener runs
        // at once on the thread that calls this method, not later on the handler's looper.
        Message message = this.mImageHandler.obtainMessage();
        // 1 means saved and 0 means failed; ImageHandler maps 1 to true.
        message.what = mIsSuccess ? 1 : 0;
        this.mImageHandler.handleMessage(message);
    }


    private void downLoadimg() {
        if (mImageView != null) {
            // The saved image comes from a snapshot of the image view rather than from the
            // drawable field.
            Bitmap iconBitmap = ViewShotUtil.getViewBp(mImageView);
            if (iconBitmap != null) {
                // If the view snapshot is null, a failure result is sent instead.
                ViewShotUtil.saveBitmap("jht_minipro_img", iconBitmap, ViewUtil.scanForActivity(getContext()), uri -> sendImageHandle(uri != null));
            } else {
                sendImageHandle(false);
            }
        } else {
            sendImageHandle(false);
        }
    }

    private ExecutorService threadPool;

    /**
     * Synchronized so two callers cannot both shut down and null the executor; it is never
     * recreated, so later downloads submit nothing.
     */
    public synchronized void cancelTasks() {
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }

        if (null != mImageHandler) {
            // A null token removes every pending callback and message of this handler.
            mImageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void resetView() {
        if (mDownLoadBtn != null) {
            mDownLoadBtn.setEnabled(true);
        }
    }

    /**
     * Static, so it holds only the listener and no reference to the dialog.
     */
    static class ImageHandler extends Handler {
        private IClickListener listener;

        public ImageHandler(IClickListener mIClickListener) {
            this.listener = mIClickListener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            if (listener != null) {
                listener.downLoadImgClick(code == 1);
            }

        }
    }

    /**
     * Receives true only when both the snapshot and the save produced a result.
     */
    public interface IClickListener {
        void downLoadImgClick(boolean isSuccess);
    }
}
