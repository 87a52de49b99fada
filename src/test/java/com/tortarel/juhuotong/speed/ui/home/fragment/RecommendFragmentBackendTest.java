package com.tortarel.juhuotong.speed.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Product promotion (推品): the tab lists the goods the server promotes; a tap opens the style's detail for the days of its sales figure. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentBackendTest {

    @Test
    public void listsThePromotedGoodsAndOpensOne() throws Exception {
        BackendServer.shared();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
        for (int i = 0; i < 1000 && (host.findViewById(R.id.recyclerView) == null
                || ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        RecyclerView rows = host.findViewById(R.id.recyclerView);
        assertTrue(rows.getChildCount() > 0);

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(RecommendItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A1001", detail.getStringExtra("iId"));
        assertEquals("7", detail.getStringExtra("days"));
    }
}
