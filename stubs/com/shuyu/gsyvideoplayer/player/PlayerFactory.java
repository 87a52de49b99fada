/*
 * Stand-in for GSYVideoPlayer's PlayerFactory (not served by any registry): which player kernel
 * plays the videos.
 */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends SystemPlayerManager> playManager = SystemPlayerManager.class;

    public static void setPlayManager(Class<? extends SystemPlayerManager> manager) {
        playManager = manager;
    }

    /** A new player of the chosen kernel. */
    public static SystemPlayerManager getPlayManager() {
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + playManager, e);
        }
    }
}
