/*
 * Builds SimplePlayerActivity through Robolectric with a title and a video url in its intent. It
 * then checks, via Screens.shows, that the player view displays the title.
 */
package com.tortarel.juhuotong.speed.ui.video;

import static org.junit.Assert.assertTrue;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import android.content.Intent;

/** The help video opens in the player with its title. */
@RunWith(RobolectricTestRunner.class)
public class SimplePlayerActivityTest {

    @Test
    public void opensWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayerActivity.class)
                .putExtra("title", "打印教程").putExtra("url", "https://static.example/print.mp4");
        SimplePlayerActivity player = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup().get();
        // Only the title is checked here; the url is passed in but not checked.
        assertTrue(Screens.shows(player.findViewById(R.id.video_player), "打印教程"));
    }
}
