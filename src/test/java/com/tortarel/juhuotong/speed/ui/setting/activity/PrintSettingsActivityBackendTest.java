/*
 * Tests that print settings made on the screens are saved to the stub backend and come back when a
 * fresh activity loads them. Each test logs in through SignedIn, clicks through the real screens,
 * and waits for the success toast before it builds a new activity to read the values back. The
 * helpers salesPage, choose and cloudPrinter wait for loading to settle before they return, so
 * each next click lands on bound views. BackendServer.shared() holds record lists keyed by path,
 * and every test shares them, so tests that change them restore them in a finally block.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;


import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.ui.print.AddCloudPrinterActivity;
import com.tortarel.juhuotong.speed.ui.print.ChoosePrinterActivity;
import com.tortarel.juhuotong.speed.ui.print.CompanyPrintModelSetActivity;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Settings: 打印设置 opened from the settings screen; sales orders' auto print turned on there, and the sales template's previous debt value chosen, are kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsActivityBackendTest {

    @Test
    public void autoPrintTurnedOnIsReadBack() throws Exception {
        SignedIn.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen is reached through its tag on the settings screen, the way a user gets there,
        // rather than by building PrintSettingsActivity directly.
        settings.getWindow().getDecorView().findViewWithTag("打印设置").performClick();
        PrintSettingsActivity print = next(PrintSettingsActivity.class);
        idle(500);
        SettingItemView autoPrint = print.findViewById(R.id.auto_print_view);
        // The switch starts off, so a later reading of on can only come from this test's click
        // being saved.
        assertFalse(autoPrint.getCheck());

        switchOf(autoPrint).performClick();
        // Waiting for the success toast makes sure the save has been answered before the second
        // screen loads the settings.
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // A freshly built activity has no state from the first screen, so its check value can only
        // come from what the server returns.
        SettingItemView again = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get().findViewById(R.id.auto_print_view);
        // The value arrives after setup, so the test waits for it rather than asserting at once.
        waitFor(again::getCheck);
    }

    @Test
    public void aChosenPreviousDebtValueIsReadBack() throws Exception {
        SignedIn.logIn();
        PrintSettingsActivity print = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        print.findViewById(R.id.sales_order_template_get_value_ll).performClick();
        // The click on the template row starts PrintArSettingActivity, which next hands back.
        PrintArSettingActivity choice = next(PrintArSettingActivity.class);
        idle(500);
        // ar_type_1_siv is the second choice; ar_type_0_siv is the one the seed holds.
        choice.findViewById(R.id.ar_type_1_siv).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the toast from the first choice would already satisfy the later wait
        // on "设置成功", and the test would not wait for the second save.
        ShadowToast.reset();
        PrintArSettingActivity again = Robolectric.buildActivity(PrintArSettingActivity.class).setup().get();
        // A reopened screen marks the chosen row as selected once the saved value has loaded.
        waitFor(() -> again.findViewById(R.id.ar_type_1_siv).isSelected());
        // back to the first, as the seed has it
        again.findViewById(R.id.ar_type_0_siv).performClick();
        // Waiting for this toast lets the restored seed value reach the server before the test
        // ends.
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The sales page of the template settings, once the server's settings for it have loaded. */
    private static View salesPage(CompanyPrintModelSetActivity models) {
        // The first fragment is taken as the sales page, so the test waits until it exists and has
        // a view before reading from it.
        waitFor(() -> !models.getSupportFragmentManager().getFragments().isEmpty() && models.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View page = models.getSupportFragmentManager().getFragments().get(0).getView();
        // bound from the settings (its data item shown)
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_data_show)).length() > 0 && !SignedIn.loading());
        return page;
    }

    /**
     * Clicks a field's button, waits for the newest dialog's list to hold a row with the given
     * text, clicks that row, and then waits until loading ends. For example, choose(page,
     * R.id.btn_choose_paper, "80x130热敏纸") picks that paper.
     */
    private static void choose(View page, int button, String item) {
        page.findViewById(button).performClick();
        // The checks run in order: the dialog, then its rv, then the row. Each lookup happens only
        // after the one before it is non-null.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null
                && Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), item) != null);
        Screens.row((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rv), item).performClick();
        // Waiting for loading to end keeps the next choose or commit from starting while this
        // choice is still being applied.
        waitFor(() -> !SignedIn.loading());
    }

    @Test
    public void aPaperAndTemplateChosenForSalesAreReadBack() throws Exception {
        SignedIn.logIn();
        PrintSettingsActivity print = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        print.findViewById(R.id.modelSettingView).performClick();
        View page = salesPage(next(CompanyPrintModelSetActivity.class));
        // The records are copied into a new list, because the finally block clears the server's
        // list before it puts the seeded records back.
        List<JsonObject> seeded = new ArrayList<>(BackendServer.shared().records("print/fastprintconfig"));
        try {
            // the company's default settings before any is saved
            assertEquals("80x130热敏纸 1份", ((TextView) page.findViewById(R.id.tv_paper)).getText() + " "
                    + ((RadioButton) page.findViewById(((RadioGroup) page.findViewById(R.id.group_copies)).getCheckedRadioButtonId())).getText());
            // The paper is chosen even though it is already the default. The template and detail
            // choices below then follow it, as they would for a user.
            choose(page, R.id.btn_choose_paper, "80x130热敏纸");
            choose(page, R.id.btn_choose_model, "销售单（80热敏）");
            choose(page, R.id.ll_product_details_form, "按SKU明细");
            // radio_double is what the read-back asserts by its checked id, in place of the
            // default single copy.
            page.findViewById(R.id.radio_double).performClick();
            page.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

            // The new activity loads from the server, so the values it shows are the saved ones
            // rather than the ones on the page just used.
            View again = salesPage(Robolectric.buildActivity(CompanyPrintModelSetActivity.class).setup().get());
            // The paper text is waited for because the page may show its default before the saved
            // settings bind. The template and copies are asserted directly after it.
            waitFor(() -> "80x130热敏纸".equals(((TextView) again.findViewById(R.id.tv_paper)).getText().toString()));
            assertEquals("销售单（80热敏）", ((TextView) again.findViewById(R.id.tv_model)).getText().toString());
            assertEquals(R.id.radio_double, ((RadioGroup) again.findViewById(R.id.group_copies)).getCheckedRadioButtonId());
        } finally {
            // Clearing and refilling the same list object puts back exactly the records seeded
            // before the test, in the same order.
            BackendServer.shared().records("print/fastprintconfig").clear();
            BackendServer.shared().records("print/fastprintconfig").addAll(seeded);
        }
    }

    /** The first cloud printer row of the chooser that printing for sales opens. */
    private static View cloudPrinter(PrintSettingsActivity host) {
        // The chooser is opened the way printing for sales opens it, through PrintManager with
        // PrintTypeEnum.SALE, and the ChoosePrinterActivity that follows is read with next.
        new PrintManager(host, PrintTypeEnum.SALE).showPrintersDialog();
        RecyclerView rows = next(ChoosePrinterActivity.class).findViewById(R.id.rv_cloud);
        // The row's tv_printer is waited for as well as the row count, so the returned row has
        // already been bound.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_printer) != null);
        return rows.getChildAt(0);
    }

    /**
     * Runs with a 1200dp screen-height qualifier for the screens this test lays out.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aCloudPrinterAddedSetUpAndChosenForSalesIsReadBack() throws Exception {
        SignedIn.logIn();
        try {
            // The printer code is passed as the "qrCode" extra, which is the input this add screen
            // is started with here.
            AddCloudPrinterActivity add = Robolectric.buildActivity(AddCloudPrinterActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AddCloudPrinterActivity.class).putExtra("qrCode", "CP8801")).setup().get();
            ((EditText) add.findViewById(R.id.ed_print_name)).setText("前台打印机");
            add.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

            PrintSettingsActivity host = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
            // The settings button on the printer's row opens the template settings for that
            // printer rather than the company ones.
            cloudPrinter(host).findViewById(R.id.btn_setting).performClick();
            View page = salesPage(next(CompanyPrintModelSetActivity.class));
            choose(page, R.id.btn_choose_paper, "80x130热敏纸");
            choose(page, R.id.btn_choose_model, "销售单（80热敏）");
            choose(page, R.id.ll_product_details_form, "按SKU明细");
            page.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

            // Reopening the chooser shows the row as the server now returns it, so the paper size
            // comes from the saved per-printer settings.
            View printer = cloudPrinter(host);
            assertEquals("80x130热敏纸", ((TextView) printer.findViewById(R.id.tv_paper_size)).getText().toString());
            // Clicking the row's content marks it chosen. The commit button is then looked up from
            // the row's root view, because it sits outside the row.
            printer.findViewById(R.id.layout_content_cloud).performClick();
            printer.getRootView().findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            // A third opening reads the chosen state back from the server.
            assertEquals("已选择", ((TextView) cloudPrinter(host).findViewById(R.id.tv_selecor_tip)).getText().toString());
        } finally {
            // All printers are removed, but only the config records that carry a printerId are
            // removed, so the company-wide seeded settings stay.
            BackendServer.shared().records("print/printer").clear();
            BackendServer.shared().records("print/fastprintconfig").removeIf(r -> r.has("printerId"));
        }
    }

}
