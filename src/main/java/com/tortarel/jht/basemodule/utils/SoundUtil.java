package com.tortarel.jht.basemodule.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short prompt sounds for scanning and billing, each event its own tone. Nothing plays before
 * init.
 */
public class SoundUtil {

    private static final int TONE_MS = 150;

    private static volatile SoundUtil sInstance;

    private ToneGenerator mToneGenerator;

    private SoundUtil() {
    }

    public static SoundUtil getInstance() {
        if (sInstance == null) {
            synchronized (SoundUtil.class) {
                if (sInstance == null) {
                    sInstance = new SoundUtil();
                }
            }
        }
        return sInstance;
    }

    /** Prepares the tone player once; later calls keep the first one. */
    public synchronized void init(Context context) {
        if (mToneGenerator != null) {
            return;
        }
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException e) {
            // No audio output available: the prompts stay silent.
            mToneGenerator = null;
        }
    }

    private void play(int toneType) {
        ToneGenerator toneGenerator = mToneGenerator;
        if (toneGenerator != null) {
            toneGenerator.startTone(toneType, TONE_MS);
        }
    }

    /** 默认提示音（出错、无效输入） */
    public void playAir() {
        play(ToneGenerator.TONE_PROP_NACK);
    }

    /** 操作完成 */
    public void playEnd() {
        play(ToneGenerator.TONE_PROP_ACK);
    }

    public void playTip() {
        play(ToneGenerator.TONE_PROP_PROMPT);
    }

    /** 数量加一 */
    public void playAdd() {
        play(ToneGenerator.TONE_PROP_BEEP);
    }

    /** 多个结果待选择 */
    public void playMul() {
        play(ToneGenerator.TONE_PROP_BEEP2);
    }

    /** 一批扫描结束 */
    public void playPiciEnd() {
        play(ToneGenerator.TONE_CDMA_CONFIRM);
    }

    /** 扫到销售商品 */
    public void playScanSale() {
        play(ToneGenerator.TONE_CDMA_PIP);
    }

    /** 扫到退货商品 */
    public void playScanReturn() {
        play(ToneGenerator.TONE_CDMA_ABBR_ALERT);
    }

    /** 推送消息提示音：没有 init 过时先 init，每类推送一个音 */
    public void playJPushTip(int pushType) {
        if (mToneGenerator == null) {
            init(null);
        }
        play(pushType % 2 == 0 ? ToneGenerator.TONE_PROP_PROMPT : ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE);
    }
}
