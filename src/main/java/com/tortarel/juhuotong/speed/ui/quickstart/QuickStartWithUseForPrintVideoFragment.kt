/*
 * Shows one step of a quick-start flow: a step counter, an embedded video player whose cover is a
 * frame taken from the video itself, and back and confirm buttons. newFragment stores the step
 * number and total in the arguments. onViewCreated fills the counter, wires both buttons and
 * configures the player through initVideo. Lifecycle callbacks pause and resume playback as the
 * fragment is hidden, paused or resumed, and release players on detach. Confirming logs whether
 * the video was played and asks the hosting QuickStartWithUseActivity for the next fragment.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class QuickStartWithUseForPrintVideoFragment : BaseFragment() {
    /**
     * Falls back to 1 when arguments are missing or lack the key; mPutAllIndex below does the same
     * for the total.
     */
    private val mPutIndex by lazy { arguments?.getInt("index", 1) ?: 1 }
    private val mPutAllIndex by lazy { arguments?.getInt("allIndex", 1) ?: 1 }

    /**
     * These lookups go through requireView, so they must first run only after onCreateView has
     * returned a view; each result is then cached by lazy.
     */
    private val mBackIv by lazy { requireView().findViewById<ImageView>(R.id.back_iv) }
    private val mSkipTv by lazy { requireView().findViewById<TextView>(R.id.skip_tv) }
    private val mIndexTv by lazy { requireView().findViewById<TextView>(R.id.index_tv) }
    private val mAllIndexTv by lazy { requireView().findViewById<TextView>(R.id.all_index_tv) }
    private val mVideoPlayer by lazy { requireView().findViewById<StandardGSYVideoPlayer>(R.id.video_player) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    /**
     * Hiding or showing a fragment does not call onPause or onResume, so playback is toggled here
     * as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) mVideoPlayer.onVideoPause() else mVideoPlayer.onVideoResume()
    }

    override fun onResume() {
        super.onResume()
        mVideoPlayer.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer.onVideoPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mVideoPlayer.setVideoAllCallBack(null)
    }

    override fun onDetach() {
        super.onDetach()
        // Releases every video held by the global GSYVideoManager, not only this fragment's
        // player.
        GSYVideoManager.releaseAllVideos();
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.appm_f_quick_start_use4_print_video,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()


        // preventMultipoint binds the click stream to viewLifecycleOwner; the back action is
        // skipped when no activity is attached.
        mBackIv.preventMultipoint(viewLifecycleOwner).subscribe {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            doEnsure()
        }


        initVideo()
    }

    private fun initVideo() {
        val source1 = "https://static.example/lqZdimNhDCLTzwIn1aCzdK-zVFeV"

        // In GSY's setUp(url, cacheWithPlay, title), true enables caching while playing and the
        // title is left empty.
        mVideoPlayer.setUp(source1, true, "")
        val thumbImageView = ImageView(context)
        thumbImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        thumbImageView.setImageResource(R.drawable.default_logo)

        // Loads a still frame from the same video URL at 3,000,000 microseconds (3 s) as the
        // cover, showing default_logo while loading or on error.
        Glide.with(this)
            .setDefaultRequestOptions(
                RequestOptions()
                    .frame(3000000)
                    .centerCrop()
                    .error(R.drawable.default_logo)
                    .placeholder(R.drawable.default_logo)
            )
            .load(source1)
            .into(thumbImageView)
        mVideoPlayer.thumbImageView = thumbImageView
        // Title, back and fullscreen controls are hidden, so only the playback controls remain.
        mVideoPlayer.titleTextView.setNewVisibility(View.GONE)

        mVideoPlayer.backButton.setNewVisibility(View.GONE)

        mVideoPlayer.fullscreenButton.setNewVisibility(View.GONE)
        // Swallow clicks on the hidden fullscreen button
        mVideoPlayer.fullscreenButton.setOnClickListener {
        }

        mVideoPlayer.setNeedOrientationUtils(false)
        mVideoPlayer.setIsTouchWiget(true)
        mVideoPlayer.setNeedOrientationUtils(false)
    }

    private fun doEnsure() {
        // Counts the video as watched when the player reports a position above 1; a video never
        // started reports 0 and gets the second label.
        val isSee = mVideoPlayer.currentPositionWhenPlaying > 1
        UMengEvent.sendEvent(
            "previewprintvideo",
            hashMapOf("previewprintvideo" to if (isSee) "查看" else "未查看")
        )
        // When the host is not a QuickStartWithUseActivity, the flow does not advance, although
        // the event has already been sent.
        val act = activity as? QuickStartWithUseActivity ?: return
        act.showNextFragment()
    }


    companion object {
        /**
         * Passes the values through the arguments bundle, so they survive the fragment being
         * recreated.
         */
        fun newFragment(
            index: Int,
            all: Int,
        ): QuickStartWithUseForPrintVideoFragment {
            val fragment = QuickStartWithUseForPrintVideoFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putInt("allIndex", all)
            fragment.arguments = bundle
            return fragment
        }
    }
}
