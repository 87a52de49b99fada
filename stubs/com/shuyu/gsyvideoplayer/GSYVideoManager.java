/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (not served by any registry): the one player
 * shared by the player views; one view plays at a time.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static StandardGSYVideoPlayer current;
    private static SystemPlayerManager player;

    /** The player for the view, taken from the one that played before. */
    public static SystemPlayerManager take(StandardGSYVideoPlayer view) {
        if (current != null && current != view) {
            current.onReleased();
        }
        if (player == null) {
            player = PlayerFactory.getPlayManager();
        }
        current = view;
        return player;
    }

    /** Stops and frees the player; the view that played goes back to its start. */
    public static void releaseAllVideos() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (current != null) {
            StandardGSYVideoPlayer view = current;
            current = null;
            view.onReleased();
        }
    }
}
