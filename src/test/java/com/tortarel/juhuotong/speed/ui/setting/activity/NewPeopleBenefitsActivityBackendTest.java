package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.BenefitsAddGoodsDialog;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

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

    /** The main screen's sync keeps the company's customers in the phone's table (a company without them is sent to 快速上手). */
    @Test
    public void theMainScreensSyncKeepsTheCompanysCustomers() throws Exception {
        SignedIn.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DbUtils.getInstance().getCustomerDao().findFirst() != null);
        // and its 新人福利 answer, which would otherwise open its dialog in the next test's start
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("新人福利") != null);
    }

    @Test
    public void aClaimedBenefitIsListedInTheRecord() throws Exception {
        SignedIn.logIn();
        // a sale order placed: its task is done and waits to be claimed
        JsonObject task = JsonParser.parseString("{\"taskName\":\"开销售单\",\"taskStatus\":\"未生效\",\"giftDays\":\"2\","
                + "\"giftSource\":\"AppGift\",\"giftType\":\"聚货通档口版送福利\",\"giftDate\":\"\"}").getAsJsonObject();
        BackendServer.shared().records("admin/taskgift").add(task);
        try {
            NewPeopleBenefitsActivity benefits = Robolectric.buildActivity(NewPeopleBenefitsActivity.class).setup().get();
            // the task's row as the server gives it: to be claimed
            waitFor(() -> benefits.findViewById(R.id.tv_order_getted).getVisibility() == View.GONE);
            benefits.findViewById(R.id.tv_order_get).performClick();
            waitFor(() -> benefits.findViewById(R.id.tv_order_getted).getVisibility() == View.VISIBLE);
            benefits.findViewById(R.id.tv_summary).performClick();
            RecyclerView records = next(BenefitsRecordActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> records.getChildCount() == 1);
            TextView content = records.getChildAt(0).findViewById(R.id.tv_content);
            org.junit.Assert.assertEquals("档口版2天", content.getText().toString());
        } finally {
            BackendServer.shared().records("admin/taskgift").clear();
        }
    }

    /** 新增客户 → 去新增: the customer saved from the task's sheet, which has no level, lists at the default level (1级). */
    @Test
    public void aCustomerAddedFromItsTaskListsAtTheDefaultLevel() throws Exception {
        SignedIn.logIn();
        java.util.List<JsonObject> customers = BackendServer.shared().records("customer");
        int count = customers.size();
        try {
            NewPeopleBenefitsActivity benefits = Robolectric.buildActivity(NewPeopleBenefitsActivity.class).setup().get();
            waitFor(() -> !SignedIn.loading());
            benefits.findViewById(R.id.tv_customer_add).performClick();
            FragmentManager fm = benefits.getSupportFragmentManager();
            waitFor(() -> fm.findFragmentByTag("新建客户") != null && fm.findFragmentByTag("新建客户").getView() != null);
            View sheet = fm.findFragmentByTag("新建客户").requireView();
            ((EditText) sheet.findViewById(R.id.ed_customer)).setText("福利小店");
            SignedIn.idle(300); // the sheet asks for the keyboard as the user types
            sheet.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> customers.size() > count);

            // the list's row shows its level as "<level>级"
            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            waitFor(() -> list.getMList().stream().anyMatch(c -> "福利小店".equals(c.showNameStr())));
            org.junit.Assert.assertTrue(list.getMList().stream().anyMatch(c -> "福利小店".equals(c.showNameStr()) && "1".equals(c.level)));
        } finally {
            while (customers.size() > count) customers.remove(count);
        }
    }

    /** 新增商品资料 → 去新增: the goods saved from the task's sheet make it claimable, and 领取 claims it. */
    @Test
    public void goodsAddedFromTheirTaskAreClaimed() throws Exception {
        SignedIn.logIn();
        try {
            NewPeopleBenefitsActivity benefits = Robolectric.buildActivity(NewPeopleBenefitsActivity.class).setup().get();
            waitFor(() -> !SignedIn.loading());
            benefits.findViewById(R.id.tv_goods_add).performClick();
            FragmentManager fm = benefits.getSupportFragmentManager();
            waitFor(() -> fm.getFragments().stream().anyMatch(f -> f instanceof BenefitsAddGoodsDialog));
            View sheet = fm.getFragments().stream().filter(f -> f instanceof BenefitsAddGoodsDialog).findFirst().get().requireView();
            ((EditText) sheet.findViewById(R.id.ed_i_id)).setText("C3001");
            ((EditText) sheet.findViewById(R.id.ed_price)).setText("50");
            sheet.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> benefits.findViewById(R.id.tv_goods_get).getVisibility() == View.VISIBLE);
            org.junit.Assert.assertTrue(fm.getFragments().stream().noneMatch(f -> f instanceof BenefitsAddGoodsDialog));
            benefits.findViewById(R.id.tv_goods_get).performClick();
            waitFor(() -> benefits.findViewById(R.id.tv_goods_getted).getVisibility() == View.VISIBLE);
        } finally {
            BackendServer.shared().records("item").removeIf(r -> r.has("iId") && "C3001".equals(r.get("iId").getAsString()));
            BackendServer.shared().records("admin/taskgift").clear();
        }
    }
}
