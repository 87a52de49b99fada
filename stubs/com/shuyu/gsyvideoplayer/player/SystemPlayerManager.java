/*
 * Stand-in for GSYVideoPlayer's SystemPlayerManager (not served by any registry): plays a URL with
 * the system's MediaPlayer. No display surface is attached, so no picture is drawn.
 */
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

public class SystemPlayerManager {

    /** What the playing view is told. */
    public interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);
    }

    private MediaPlayer mediaPlayer;

    /** Starts loading the URL; the listener hears when it can play, ends or fails. */
    public void prepare(Context context, String url, final Listener listener) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            listener.onError(what, extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
