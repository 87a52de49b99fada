package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Staff: on the free edition, adding a member opens the edition page instead of the add screen. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityBackendTest {

    @Test
    public void addingStaffOnTheFreeEditionOpensTheEditionPage() throws Exception {
        SignedIn.logIn();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        list.findViewById(R.id.right_title_text_view).performClick();
        next(VersionIntroductionActivity.class);
    }
}
