package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/** Staff: a member renamed from its screen in the staff list shows there once, under the new name. */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityBackendTest {

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void renamedMemberShowsOnceUnderTheNewName() throws Exception {
        SignedIn.logIn();
        BackendServer.shared().records("user/user").add(JsonParser.parseString("{\"id\":\"1201\",\"loginId\":\"13900000031\","
                + "\"name\":\"赵六\",\"mobile\":\"13900000031\",\"enabled\":true,\"roles\":[\"12\"]}").getAsJsonObject());
        RecyclerView rows = Robolectric.buildActivity(UserListActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> row(rows, "赵六") != null);
        row(rows, "赵六").findViewById(R.id.layout_content).performClick();
        UserSetActivity member = next(UserSetActivity.class);
        member.findViewById(R.id.layout_update).performClick();
        UserDetialActivity edit = next(UserDetialActivity.class);
        ((EditText) edit.findViewById(R.id.ed_name)).setText("赵小六");
        edit.findViewById(R.id.right_title_text_view).performClick();
        waitFor(edit::isFinishing);

        BaseQuickAdapter<?, ?> again = (BaseQuickAdapter<?, ?>) ((RecyclerView) Robolectric.buildActivity(UserListActivity.class)
                .setup().get().findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> !again.getData().isEmpty());
        List<String> named = again.getData().stream().map(u -> ((UserModel) u).name).filter(n -> n.startsWith("赵")).collect(Collectors.toList());
        assertEquals(List.of("赵小六"), named);
    }
}
