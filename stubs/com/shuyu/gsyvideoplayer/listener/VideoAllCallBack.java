/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack (not served by any registry): told what the player
 * view's video does.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onStartPrepared(String url);

    void onPrepared(String url);

    void onAutoComplete(String url);

    void onPlayError(String url);
}
