/*
 * Runs the quick-start wizard through its first steps against the shared stub backend, signed in
 * by SignedIn. The test holds the backend's customer-level and code-rule records, picks the
 * clothing start, types a maximum for the first level, chooses no shipping, picks the second code
 * rule and waits for the print video step. It then reads those records to see what was saved and
 * resets them in finally so later tests don't see these choices.
 */
package com.tortarel.juhuotong.speed.ui.quickstart;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

/** 快速上手: the 欠款额度 step lists the customer levels and saves a typed maximum; the 商品编码规则 step saves the rule chosen. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartWithUseActivityBackendTest {

    @Test
    public void levelsAndCodeRuleAreSaved() throws Exception {
        SignedIn.logIn();
        // These record lists are read after the wizard finishes to check what it saved, and reset
        // in finally.
        List<JsonObject> levels = BackendServer.shared().records("customerlevel/customerlevel");
        List<JsonObject> rules = BackendServer.shared().records("item/skuidruletype");
        QuickStartWithUseActivity wizard = Robolectric.buildActivity(QuickStartWithUseActivity.class).setup().get();
        try {
            // Finds a wizard step by its fragment tag and returns its view; requireView throws if
            // that step has no view.
            java.util.function.Function<String, View> step = tag -> wizard.getSupportFragmentManager().findFragmentByTag(tag).requireView();
            wizard.findViewById(R.id.clothes_rl).performClick();
            wizard.findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForMaxArFragment") != null);
            RecyclerView levelRows = step.apply("QuickStartWithUseForMaxArFragment").findViewById(R.id.rv);
            // Waits for all five levels and a laid-out first row to type into.
            waitFor(() -> levelRows.getAdapter().getItemCount() == 5 && levelRows.getChildCount() > 0);
            EditText maxAr = levelRows.getChildAt(0).findViewById(R.id.level_et);
            maxAr.requestFocus();
            maxAr.setText("500");
            // Confirming this step is expected to save the typed 500 and bring up the shipping
            // step.
            step.apply("QuickStartWithUseForMaxArFragment").findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForShippingMethodFragment") != null);
            step.apply("QuickStartWithUseForShippingMethodFragment").findViewById(R.id.no_send_rl).performClick();
            step.apply("QuickStartWithUseForShippingMethodFragment").findViewById(R.id.ensure_tv).performClick();
            // The code-rule step must list more than one rule before the second can be chosen.
            waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForIidFragment") != null
                    && ((RecyclerView) step.apply("QuickStartWithUseForIidFragment").findViewById(R.id.rv)).getAdapter().getItemCount() > 1);
            RecyclerView ruleRows = step.apply("QuickStartWithUseForIidFragment").findViewById(R.id.rv);
            // Scrolling and waiting give position 1 a view holder to click.
            ruleRows.scrollToPosition(1);
            waitFor(() -> ruleRows.findViewHolderForAdapterPosition(1) != null);
            ruleRows.findViewHolderForAdapterPosition(1).itemView.performClick();
            step.apply("QuickStartWithUseForIidFragment").findViewById(R.id.ensure_tv).performClick();
            // The asserts run once the print video step appears, after the code-rule step has been
            // confirmed.
            waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForPrintVideoFragment") != null);

            // parseDouble lets 500 pass whether the backend holds it as 500 or 500.00, with zero
            // tolerance.
            assertEquals(500, Double.parseDouble(levels.get(0).get("maxAr").getAsString()), 0);
            assertEquals(true, rules.get(1).get("selected").getAsBoolean());
            assertEquals(false, rules.get(0).get("selected").getAsBoolean());
        } finally {
            levels.forEach(l -> l.addProperty("maxAr", ""));
            // Selects only the first rule; r == rules.get(0) compares identity, so exactly that
            // one object gets true.
            rules.forEach(r -> r.addProperty("selected", r == rules.get(0)));
        }
    }
}
