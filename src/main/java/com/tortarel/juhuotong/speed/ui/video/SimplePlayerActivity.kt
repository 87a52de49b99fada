/*
 * Plays a single video whose URL and title arrive as intent extras, using a GSY
 * StandardGSYVideoPlayer. startActivity packs the "title" and "url" extras, and onCreate inflates
 * the layout before initVideo configures the player. initVideo also loads a thumbnail from the
 * same URL with Glide, wires the rotate and back buttons, and starts playback. The lifecycle
 * callbacks pause and resume the player, and onDestroy releases all GSY videos and the orientation
 * listener. Pressing back while screenType is 0 clicks the fullscreen button instead of leaving.
 */
package com.tortarel.juhuotong.speed.ui.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.juhuotong.speed.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class SimplePlayerActivity : BaseActivity() {

    /**
     * A missing extra becomes an empty string; the lazy read happens on first use, from the intent
     * that started the activity.
     */
    private val mPutTitle: String by lazy {
        intent.getStringExtra("title") ?: ""
    }
    private val mPutUrl: String by lazy {
        intent.getStringExtra("url") ?: ""
    }

    private val mActivityPlay: RelativeLayout by lazy {
        findViewById(R.id.activity_play)
    }
    /**
     * The lazy lookup must not run before setContentView, which is why initVideo is only called
     * after the layout is set in onCreate.
     */
    private val mVideoPlayer: StandardGSYVideoPlayer by lazy {
        findViewById(R.id.video_player)
    }
    /**
     * Assigned only inside initVideo, which is why onDestroy checks isInitialized before using it.
     */
    private lateinit var mOrientationUtils: OrientationUtils

    companion object {
        @JvmStatic
        fun startActivity(context: Context, title: String, url: String) {
            val intent = Intent(context, SimplePlayerActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Ignores the requested color and calls the boolean overload with false.
     */
    override fun initStatusBar(colorStr: String?) {
        super.initStatusBar(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_simple_player)
        initVideo()
    }

    private fun initVideo() {
        mVideoPlayer.setUp(mPutUrl, true, mPutTitle)
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.drawable.default_logo)
        // Glide's frame() takes microseconds, so 3000000 asks for the frame at 3 seconds as the
        // thumbnail; default_logo is shown while it loads and if decoding fails.
        Glide.with(applicationContext)
            .setDefaultRequestOptions(
                RequestOptions()
                    .frame(3000000)
                    .centerCrop()
                    .error(R.drawable.default_logo)
                    .placeholder(R.drawable.default_logo)
            )
            .load(mPutUrl)
            .into(imageView)
        mVideoPlayer.thumbImageView = imageView
        //增加title
        mVideoPlayer.titleTextView.setNewVisibility(View.VISIBLE)
        //设置返回键
        mVideoPlayer.backButton.setNewVisibility(View.VISIBLE)
        //设置旋转
        mOrientationUtils = OrientationUtils(this, mVideoPlayer)
        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        mVideoPlayer.fullscreenButton.setOnClickListener {
            // Rotates the screen through OrientationUtils rather than switching the player into
            // its own fullscreen view.
            mOrientationUtils.resolveByClick()
        }
        //设置是否可以滑动调整
        mVideoPlayer.setIsTouchWiget(true)
        mVideoPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
        // Playback begins as soon as the screen opens, without waiting for a tap.
        mVideoPlayer.startPlayLogic()
    }

    override fun onResume() {
        super.onResume()
        // Resuming here and pausing in onPause ties playback to whether the activity is in the
        // foreground.
        mVideoPlayer.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video held by the shared GSYVideoManager, not only this player's.
        GSYVideoManager.releaseAllVideos()
        if (this::mOrientationUtils.isInitialized) {
            mOrientationUtils.releaseListener()
        }
    }

    override fun onBackPressed() {
        // With screenType 0, back is turned into a click on the fullscreen button, which runs
        // resolveByClick, and the activity stays open; any other value falls through to finishing.
        if (mOrientationUtils.screenType == 0) {
            mVideoPlayer.fullscreenButton.performClick()
            return
        }
        // Player callbacks are detached before the activity finishes.
        mVideoPlayer.setVideoAllCallBack(null)
        super.onBackPressed()
    }

}
