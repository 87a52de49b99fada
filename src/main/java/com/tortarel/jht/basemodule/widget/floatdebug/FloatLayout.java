/*
 * Draggable floating badge that counts network events received over EventBus and opens
 * DebugInfoActivity when tapped. The constructor inflates the layout and wires the button: a click
 * opens the details, and a long click clears the shared FloatWindowManager.mDataList and resets
 * the count. It then registers on EventBus, and onViewRemoved unregisters it. Dragging moves the
 * window by rewriting mWmParams, so setParams must receive the window's layout params before the
 * first move.
 */
package com.tortarel.jht.basemodule.widget.floatdebug;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调试用悬浮窗口，显示抓取到的网络请求数量
 */

public class FloatLayout extends FrameLayout implements View.OnClickListener {
    public static String SPLIT_LINE = "--------------------------------------";

    private WindowManager.LayoutParams mWmParams;
    private final View mFloatView;
    private final WindowManager mWindowManager;
    private float mTouchStartX;
    private float mTouchStartY;
    private boolean isclick;
    private long startTime;
    private long endTime;
    private TextView tv_debug;
    private Context mContext;
    private String info = "";


    /**
     * Each instance registers itself on EventBus here, so an instance that never triggers the
     * unregister stays subscribed.
     */
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        mFloatView = findViewById(R.id.float_btn);
        mFloatView.setOnClickListener(this);

        mFloatView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FloatWindowManager.mDataList.clear();

                tv_debug.setText(0 + "");
                //清除数据
                return true;
            }
        });
        tv_debug = findViewById(R.id.tv_debug);
        int screenHeight = ScreenUtil.getInstance(getContext()).getScreenHeight();
        // The count text can grow to at most a third of the screen height; on a 1920 px tall
        // screen that is 640 px.
        tv_debug.setMaxHeight(screenHeight / 3);
        EventBus.getDefault().register(this);
    }

    public FloatLayout(Context context) {
        this(context, null);
        // mContext is set only by this constructor; the two-argument constructor leaves it null.
        mContext = context;


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, while getX and getY below are relative to
        // this view.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                isclick = false;
                // 相对自身控件左上角的坐标
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mX = event.getX();
                float mY = event.getY();
                // The touch must move more than 3 px on both axes at once, so a purely horizontal
                // or vertical drag does not move the window.
                if (Math.abs(mTouchStartX - mX) > 3.0f && Math.abs(mTouchStartY - mY) > 3.0f) {
                    // Subtracting the grab offset keeps the touched point under the finger: raw x
                    // 500 with a local x of 40 puts the window at x 460.
                    float mStartX_new = x - mTouchStartX;
                    float mStartY_new = y - mTouchStartY;
                    mWmParams.x = (int) mStartX_new;
                    mWmParams.y = (int) mStartY_new;
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A press lasting 100 ms or less is counted as a click; a longer one is not.
                if ((endTime - startTime) > 0.1 * 1000L) {
                    isclick = false;
                } else {
                    isclick = true;
                }
                break;
        }
        return true;
    }

    /**
     * 判断当前点击位置是否在view坐标范围内
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    // 此wmParams为获取的全局变量，用以保存悬浮窗口的属性
    public void setParams(WindowManager.LayoutParams wmParams) {
        mWmParams = wmParams;
    }


    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkEvent event) {
        // New events go to index 0, so the shared list reads newest first, and the badge shows its
        // size.
        FloatWindowManager.mDataList.add(0, event);
        tv_debug.setText(FloatWindowManager.mDataList.size() + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeaveActEvent event) {
        // Leaving an activity blanks the badge text but keeps the collected events in the shared
        // list.
        info = "";
        tv_debug.setText("");
    }

    private long timeStamp = 0;
    private int count = 0;

    /**
     * Tracks taps that come less than 300 ms apart. The third quick tap in a row brings count to
     * 2, opens the details and resets the count. A longer gap resets count to 0, and the very
     * first tap only records its time.
     */
    private void clickHeader() {
        long currentMillis = System.currentTimeMillis();
        if (timeStamp > 0) {
            if (Math.abs(timeStamp - currentMillis) < 300) {
                count++;
            } else {
                count = 0;
            }
        }
        timeStamp = currentMillis;
        if (count >= 2) {
            gotoDetail();
            count = 0;
        }

    }

    private void gotoDetail() {
        String info = tv_debug.getText().toString().trim();
        Intent intent = new Intent(getContext(), DebugInfoActivity.class);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mFloatView) {
            gotoDetail();
        }

    }
}
