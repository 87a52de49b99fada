/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served by any registry): a player view
 * with a thumbnail, a title and back button on top, a play/pause button in the middle and a
 * fullscreen button. It plays its URL through the shared GSYVideoManager (the system MediaPlayer,
 * no picture drawn); the thumbnail shows until playing starts. With touch gestures on, a
 * sideways drag seeks.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final int NORMAL = 0, PREPARING = 1, PLAYING = 2, PAUSE = 3, COMPLETE = 4, ERROR = 5;

    private final FrameLayout thumbContainer;
    private final ImageView startButton;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final TextView titleTextView;
    private final int touchSlop;
    private View thumbImageView;
    private String url;
    private int state = NORMAL;
    private boolean pauseWhenPrepared;
    private boolean touchWiget = true;
    private boolean needOrientationUtils = true;
    private SystemPlayerManager player;
    private VideoAllCallBack videoAllCallBack;
    private float downX;
    private long downPosition;
    private long seekPosition = -1;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        top.addView(backButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine();
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> {
            if (state == PLAYING) {
                onVideoPause();
            } else if (state == PAUSE) {
                onVideoResume();
            } else if (state != PREPARING) {
                startPlayLogic();
            }
        });
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(dp(40), dp(40), Gravity.BOTTOM | Gravity.END));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** The video to play; cacheWithPlay is accepted (nothing is cached here). */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        player = GSYVideoManager.take(this);
        setState(PREPARING);
        pauseWhenPrepared = false;
        if (videoAllCallBack != null) {
            videoAllCallBack.onStartPrepared(url);
        }
        final SystemPlayerManager preparing = player;
        preparing.prepare(getContext(), url, new SystemPlayerManager.Listener() {
            @Override
            public void onPrepared() {
                if (player != preparing || state != PREPARING) {
                    return;
                }
                if (pauseWhenPrepared) {
                    setState(PAUSE);
                } else {
                    preparing.start();
                    setState(PLAYING);
                }
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url);
                }
            }

            @Override
            public void onCompletion() {
                if (player != preparing) {
                    return;
                }
                setState(COMPLETE);
                if (videoAllCallBack != null) {
                    videoAllCallBack.onAutoComplete(url);
                }
            }

            @Override
            public void onError(int what, int extra) {
                if (player != preparing) {
                    return;
                }
                setState(ERROR);
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayError(url);
                }
            }
        });
    }

    public void onVideoPause() {
        if (state == PLAYING) {
            player.pause();
            setState(PAUSE);
        } else if (state == PREPARING) {
            pauseWhenPrepared = true;
        }
    }

    public void onVideoResume() {
        if (state == PAUSE) {
            player.start();
            setState(PLAYING);
        } else if (state == PREPARING) {
            pauseWhenPrepared = false;
        }
    }

    /** Called by GSYVideoManager when this view's video was released. */
    public void onReleased() {
        player = null;
        setState(NORMAL);
    }

    /** The playing position in milliseconds (0 when not playing or paused). */
    public int getCurrentPositionWhenPlaying() {
        return (state == PLAYING || state == PAUSE) && player != null ? (int) player.getCurrentPosition() : 0;
    }

    private void setState(int state) {
        this.state = state;
        // This stub shows no seek bar, time labels or loading view, all of which the library's
        // standard player has. Only the start button's icon and visibility and the thumbnail
        // follow the state.
        startButton.setImageResource(state == PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == PREPARING ? INVISIBLE : VISIBLE);
        thumbContainer.setVisibility(state == PLAYING || state == PAUSE ? GONE : VISIBLE);
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    /** Whether a sideways drag over the video seeks. */
    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    /** Whether fullscreen should follow the device's rotation (kept for the screens; no fullscreen window here). */
    public void setNeedOrientationUtils(boolean needOrientationUtils) {
        this.needOrientationUtils = needOrientationUtils;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    /** The picture shown until the video plays. */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbImageView = view;
        if (view != null) {
            thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a sideways drag is handled, and it seeks once the finger lifts, with no progress
        // dialog shown. The library also shows a seek dialog while dragging and changes volume or
        // brightness on vertical drags.
        if (!touchWiget || player == null || (state != PLAYING && state != PAUSE)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = player.getCurrentPosition();
                seekPosition = -1;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && getWidth() > 0) {
                    long duration = player.getDuration();
                    seekPosition = Math.max(0, Math.min(duration, downPosition + (long) (dx / getWidth() * duration)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (seekPosition >= 0) {
                    player.seekTo(seekPosition);
                    seekPosition = -1;
                }
                return true;
            default:
                return true;
        }
    }
}
