/*
 * Exercises the collection settings screens and the HF merchant application flow against the
 * shared backend server, driving each screen by taps and answering started activities by hand.
 * rows opens the settings list, and pick answers a gallery request with a JPEG and waits for it to
 * show. step waits for a numbered step fragment of HfOpenActivity, address walks a list dialog
 * level by level, and text searches a view tree by label. The tall h1200dp screen gives each
 * RecyclerView and form room to lay out every row the tests index into. Three tests clear the
 * server record lists they touch in finally.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortarel.jht.midappfeaturesmodule.ui.LetterIndexActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionIntroductionActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf.HfCreateSuccess;
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf.HfOpenActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf.HfModifyActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf.HfOpenStatusActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.BindPaymentAccountActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Collection: the open offline collection chosen as the default payment code is kept by the
 * server, with the open states it held; on the free edition, opening 网商 collection opens the edition page;
 * a personal HF application, its form filled and its pictures picked, is submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CollectionSettingsActivityBackendTest {

    @Before
    public void logIn() throws Exception {
        SignedIn.logIn();
        SignedIn.forgetPictureTaps();
    }

    /**
     * Builds a fresh settings screen on each call, so a second call rereads the server. Four rows
     * is the full list the tests index into.
     */
    private static RecyclerView rows() {
        CollectionSettingsActivity screen = Robolectric.buildActivity(CollectionSettingsActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        waitFor(() -> rows.getChildCount() == 4);
        return rows;
    }

    @Test
    public void offlineChosenAsDefaultIsReadBack() {
        RecyclerView rows = rows();
        // Row 3 is the offline one; its name being enabled marks it open, and the tap waits for
        // that.
        waitFor(() -> rows.getChildAt(3).findViewById(R.id.name_tv).isEnabled());
        rows.getChildAt(3).performClick();
        waitFor(() -> "默认收款码设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A new screen, so the default mark below comes from the server and not from the first
        // screen's state.
        RecyclerView again = rows();
        waitFor(() -> again.getChildAt(3).findViewById(R.id.iv).getVisibility() == View.VISIBLE);
        assertTrue("offline still open", again.getChildAt(3).findViewById(R.id.name_tv).isEnabled());
    }

    @Test
    public void wsOnTheFreeEditionOpensTheEditionPage() {
        CollectionSettingsActivity screen = Robolectric.buildActivity(CollectionSettingsActivity.class).setup().get();
        screen.findViewById(R.id.ws_zfb_tv).performClick();
        VersionIntroductionActivity page = next(VersionIntroductionActivity.class);
        // Two tabs mean the edition page has been built.
        waitFor(() -> ((TabLayout) page.findViewById(R.id.tabLayout)).getTabCount() == 2);
    }

    /** 销售设置's 收款账号绑定: the user's shop (演示商贸档口), and a 微信 account added to it listed under it. */
    @Test
    public void anAccountAddedToTheShopIsListedUnderIt() throws Exception {
        BindPaymentAccountActivity bind = Robolectric.buildActivity(BindPaymentAccountActivity.class).setup().get();
        RecyclerView rows = bind.findViewById(R.id.rv);
        waitFor(() -> Screens.shows(rows, "演示商贸档口"));
        try {
            rows.findViewById(R.id.add_ll).performClick();
            // Allows 300 ms for the DFAddCustomPayment dialog to be added.
            SignedIn.idle(300);
            Fragment add = bind.getSupportFragmentManager().findFragmentByTag("DFAddCustomPayment");
            add.requireView().findViewById(R.id.payment_tv).performClick();
            SignedIn.idle(300);
            // The payment-type sheet is a child fragment of the add dialog, so it is found through
            // that dialog's child fragment manager; its 微信 row is the one tapped.
            Screens.row(add.getChildFragmentManager().findFragmentByTag("DFModelBottom").requireView().findViewById(R.id.rv), "微信").performClick();
            ((EditText) add.requireView().findViewById(R.id.account_et)).setText("wx_zhang");
            ((EditText) add.requireView().findViewById(R.id.name_et)).setText("张三");
            add.requireView().findViewById(R.id.save_tv).performClick();
            // Both conditions together: the new account is listed and loading has ended, so the
            // row read below is complete.
            waitFor(() -> Screens.shows(rows, "wx_zhang") && !SignedIn.loading());
            assertTrue(Screens.shows(Screens.row(rows, "wx_zhang"), "微信"));
        } finally {
            // Removes every shop payment account, including the one added here, even when the test
            // fails.
            BackendServer.shared().records("user/shoppayaccount").clear();
        }
    }

    /** A personal application 审核未通过: its photos picked again and 提交 on HfModifyActivity, it waits for review again (审核中). */
    @Test
    public void aNotApprovedApplicationsPhotosAreSubmittedAgain() throws Exception {
        // Added to the server's merchant records as a rejected personal application. The final
        // assertion reads this same object, so it relies on the server updating it in place.
        JsonObject applied = JsonParser.parseString("{\"type\": \"person\", \"status\": \"NotApproved\", \"statusText\": \"未通过\", \"msg\": \"门头照不清晰\", \"bankAcctType\": \"2\"}").getAsJsonObject();
        BackendServer.shared().records("thirdpayment/merchant").add(applied);
        try {
            HfOpenStatusActivity status = Robolectric.buildActivity(HfOpenStatusActivity.class).setup().get();
            // Both the personal row shown and loading finished before the tap.
            waitFor(() -> status.findViewById(R.id.p_rl).getVisibility() == View.VISIBLE && !SignedIn.loading());
            status.findViewById(R.id.p_rl).performClick();
            HfModifyActivity modify = next(HfModifyActivity.class);
            // The content root of HfModifyActivity is passed to pick as a view whose context is
            // the form activity.
            View form = ((ViewGroup) modify.findViewById(android.R.id.content)).getChildAt(0);
            pick(form, R.id.door_head_add_iv, R.id.door_head_show_rl);
            pick(form, R.id.in_store_add_iv, R.id.in_store_show_rl);
            pick(form, R.id.id_1_add_iv, R.id.id_1_show_rl);
            pick(form, R.id.id_2_add_iv, R.id.id_2_show_rl);
            pick(form, R.id.bank_person1_add_iv, R.id.bank_person1_show_rl);
            waitFor(() -> !SignedIn.loading()); // the last photo uploaded
            modify.findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && modify.isFinishing());
            // The failure message carries the current statusText and photo field, so a failed run
            // shows what the server holds.
            assertTrue(applied.get("statusText").getAsString() + " " + applied.get("doorHeadPhoto"), "审核中".equals(applied.get("statusText").getAsString()) && applied.has("doorHeadPhoto"));
        } finally {
            BackendServer.shared().records("thirdpayment/merchant").clear();
        }
    }

    /** Taps a form's picture add button and answers the gallery with a photo (a JPEG), as it does; shown once uploaded. */
    private static void pick(View step, int add, int shown) throws Exception {
        SignedIn.idle(700); // the add buttons take one tap per 600 ms
        step.findViewById(add).performClick();
        // The step's context is taken as the activity that started the gallery, whose started
        // intents are read below.
        Activity form = (Activity) step.getContext();
        // Peeking leaves the gallery intent queued, so getNextStartedActivity can take it on the
        // next line.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = LocalMedia.create();
        media.setRealPath(photo.getPath());
        media.setSize(photo.length());
        media.setMimeType("image/jpeg");
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // Answers the gallery intent itself, with RESULT_OK and a single chosen JPEG.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        // Returns only after the step has shown the picture, so the caller's next tap follows it.
        waitFor(() -> step.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    /** The form's step of that tag, once shown. */
    private static View step(HfOpenActivity open, String tag) {
        // The tags are step indexes as strings, 0 to 2 in these tests. Both the fragment and its
        // view must exist before the view is returned.
        waitFor(() -> open.getSupportFragmentManager().findFragmentByTag(tag) != null && open.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return open.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Taps the rows of the address dialog, one level after the other. */
    private static void address(String... labels) {
        for (String label : labels) {
            // A one-element array lets the lambda, which can only capture effectively final
            // locals, hand back the row it found.
            View[] row = new View[1];
            // Searched afresh for each label, so the lookup sees the list that the previous tap
            // produced.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && (row[0] = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label)) != null);
            ListView rows = (ListView) row[0].getParent();
            // The label's text view is the list item itself, so its parent is the ListView and its
            // position there is the one clicked. For example, 广州市 is clicked in the list shown
            // after 广东省.
            rows.performItemClick(row[0], rows.getPositionForView(row[0]), 0);
        }
    }

    /** The text view in v's tree that shows label. */
    private static View text(View v, String label) {
        // Depth-first in child order: a match here wins; otherwise children are searched until one
        // returns a view, and a leaf that doesn't match gives null.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = text(((ViewGroup) v).getChildAt(i), label);
        }
        return found;
    }

    /** The HF form of that type ("person", "company"), opened as its entry points open it. */
    private static HfOpenActivity openHf(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HfOpenActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(HfOpenActivity.class, intent).setup().get();
    }

    /** 店主信息 tapped on a filled 基本信息 whose address was picked last: the next step is shown, and it alone. */
    @Test
    public void aLaterTabTappedOnAFilledStepShowsTheNextStepAlone() throws Exception {
        HfOpenActivity open = openHf("person");
        View shop = step(open, "0");
        ((EditText) shop.findViewById(R.id.name_et)).setText("李记");
        ((EditText) shop.findViewById(R.id.email_et)).setText("li@example.com");
        ((EditText) shop.findViewById(R.id.address_et)).setText("天河路1号");
        pick(shop, R.id.door_head_add_iv, R.id.door_head_show_rl);
        pick(shop, R.id.in_store_add_iv, R.id.in_store_show_rl);
        shop.findViewById(R.id.address_tv).performClick();
        address("广东省", "广州市", "天河区");
        // The 店主信息 tab is tapped instead of the step's own button.
        open.findViewById(R.id.person_info_ll).performClick();
        step(open, "1");
        assertTrue("基本信息 hidden", open.getSupportFragmentManager().findFragmentByTag("0").isHidden());
        assertTrue("店主信息 shown", !open.getSupportFragmentManager().findFragmentByTag("1").isHidden());
    }

    /** 营业执照信息 tapped instead of 下一步 on a filled 基本信息: what it holds goes into the application. */
    @Test
    public void aFilledStepLeftByItsNextTabIsKept() throws Exception {
        HfOpenActivity open = openHf("company");
        View shop = step(open, "0");
        ((EditText) shop.findViewById(R.id.name_et)).setText("李记");
        ((EditText) shop.findViewById(R.id.email_et)).setText("li@example.com");
        pick(shop, R.id.door_head_add_iv, R.id.door_head_show_rl);
        pick(shop, R.id.in_store_add_iv, R.id.in_store_show_rl);
        // Leaves the step by its tab; the name typed must still reach the request model as
        // merShortname.
        open.findViewById(R.id.business_license_ll).performClick();
        step(open, "1");
        assertEquals("李记", open.getMRequestModel().getMerShortname());
    }

    @Test
    public void aPersonalHfApplicationFilledWithPicturesIsSubmitted() throws Exception {
        try {
            HfOpenStatusActivity status = Robolectric.buildActivity(HfOpenStatusActivity.class).setup().get();
            waitFor(() -> status.findViewById(R.id.p_rl).getVisibility() == View.VISIBLE && !SignedIn.loading());
            status.findViewById(R.id.p_rl).performClick();
            SignedIn.idle(200);
            // Agreeing in the DFHfOpenStatusNotice dialog is what leads on to HfOpenActivity.
            status.getSupportFragmentManager().findFragmentByTag("DFHfOpenStatusNotice").requireView().findViewById(R.id.ensure_tv).performClick();
            HfOpenActivity open = next(HfOpenActivity.class);

            View shop = step(open, "0");
            ((EditText) shop.findViewById(R.id.name_et)).setText("李记");
            ((EditText) shop.findViewById(R.id.email_et)).setText("li@example.com");
            shop.findViewById(R.id.address_tv).performClick();
            address("广东省", "广州市", "天河区");
            ((EditText) shop.findViewById(R.id.address_et)).setText("天河路1号");
            pick(shop, R.id.door_head_add_iv, R.id.door_head_show_rl);
            pick(shop, R.id.in_store_add_iv, R.id.in_store_show_rl);
            // Each step's ensure_tv moves on, and step then waits for the next fragment to appear.
            shop.findViewById(R.id.ensure_tv).performClick();

            View person = step(open, "1");
            pick(person, R.id.id_1_add_iv, R.id.id_1_show_rl);
            pick(person, R.id.id_2_add_iv, R.id.id_2_show_rl);
            ((EditText) person.findViewById(R.id.name_et)).setText("李四");
            ((EditText) person.findViewById(R.id.id_et)).setText("11010519491231002X");
            // Opens a dialog whose right_tv is then tapped without anything in it being changed.
            person.findViewById(R.id.s_time_tv).performClick();
            SignedIn.idle(200);
            ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
            ((EditText) person.findViewById(R.id.phone_number_et)).setText("13912345678");
            person.findViewById(R.id.ensure_tv).performClick();

            View settlement = step(open, "2");
            pick(settlement, R.id.bank_person1_add_iv, R.id.bank_person1_show_rl);
            ((EditText) settlement.findViewById(R.id.bank_car_number_et)).setText("6222020200112233");
            settlement.findViewById(R.id.bank_tv).performClick();
            LetterIndexActivity banks = next(LetterIndexActivity.class);
            RecyclerView bankRows = banks.findViewById(R.id.rv);
            waitFor(() -> text(bankRows, "中国工商银行") != null);
            text(bankRows, "中国工商银行").performClick();
            waitFor(banks::isFinishing);
            // Robolectric does not hand the bank list's result back on its own. The test passes it
            // to the form itself, using the list's launch intent and its result intent.
            shadowOf(open).receiveResult(banks.getIntent(), Activity.RESULT_OK, shadowOf(banks).getResultIntent());
            settlement.findViewById(R.id.bank_address_tv).performClick();
            // The bank's address stops at city level, so only two labels are walked.
            address("广东省", "广州市");
            settlement.findViewById(R.id.protocol_cb).performClick();
            settlement.findViewById(R.id.ensure_tv).performClick();
            // Waits for the confirmation dialog shown after the last step, then agrees to it.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.right_button_tv) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.right_button_tv).performClick();
            HfCreateSuccess done = next(HfCreateSuccess.class);
            // The success screen shows the merchant's full name, taken from the name typed in the
            // person step.
            waitFor(() -> Screens.shows(done.getWindow().getDecorView(), "商户全称：李四"));
        } finally {
            // Clears the merchant records the submission added, whatever the outcome.
            BackendServer.shared().records("thirdpayment/merchant").clear();
        }
    }
}
