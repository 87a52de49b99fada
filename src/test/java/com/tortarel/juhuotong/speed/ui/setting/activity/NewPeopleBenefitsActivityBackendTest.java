package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import androidx.fragment.app.FragmentManager;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Onboarding: a new company's main screen offers the 新人福利 dialog, which opens the benefits screen. */
@RunWith(RobolectricTestRunner.class)
public class NewPeopleBenefitsActivityBackendTest {

    @Test
    public void mainScreenOffersTheNewcomerBenefits() throws Exception {
        SignedIn.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag("新人福利") != null);
        fm.findFragmentByTag("新人福利").getView().findViewById(R.id.btn_detial).performClick();
        next(NewPeopleBenefitsActivity.class);
    }
}
