package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.loading;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.print.ChoosePrinterActivity;
import com.tortarel.juhuotong.speed.ui.print.CompanyPrintModelSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** Print goods labels (商品管理 › 打印条码): its search narrows the goods; with a label printer set up and chosen, a style's quantity goes to the print task as one label set a SKU. */
@RunWith(RobolectricTestRunner.class)
public class PrintGoodsActivityBackendTest {

    /** Of the dialog that the button opens, its row of that text. */
    private static void choose(Activity screen, int button, String item) {
        screen.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null
                && Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), item) != null);
        Screens.row((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rv), item).performClick();
        waitFor(() -> !loading());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void sendsTheLabelsOfAStyleToThePrintTask() throws Exception {
        BackendServer server = BackendServer.shared();
        SignedIn.logIn();
        // a cloud printer bound, set up (设置) with the label paper and template and chosen for goods labels (ItemSku) in the chooser, as 打印条码's long press opens it
        JsonObject printer = JsonParser.parseString("{\"printerId\":\"CP8802\",\"sn\":\"CP8802\",\"name\":\"标签机\",\"printerType\":\"cloud\",\"setting\":{}}").getAsJsonObject();
        server.records("print/printer").add(printer);
        try {
            PrintGoodsActivity activity = Robolectric.buildActivity(PrintGoodsActivity.class).setup().get();
            new PrintManager(activity, PrintTypeEnum.TAGS).showPrintersDialog();
            RecyclerView printers = SignedIn.next(ChoosePrinterActivity.class).findViewById(R.id.rv_cloud);
            waitFor(() -> Screens.row(printers, "标签机") != null);
            Screens.row(printers, "标签机").findViewById(R.id.btn_setting).performClick();
            Activity set = SignedIn.next(CompanyPrintModelSetActivity.class);
            SignedIn.idle(300); // its settings asked for (the loading dialog may close before a poll sees it)
            waitFor(() -> !loading());
            choose(set, R.id.btn_choose_paper, "40x30标签纸");
            choose(set, R.id.btn_choose_model, "商品标签（40x30）");
            set.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            new PrintManager(activity, PrintTypeEnum.TAGS).showPrintersDialog();
            RecyclerView again = SignedIn.next(ChoosePrinterActivity.class).findViewById(R.id.rv_cloud);
            waitFor(() -> Screens.row(again, "40x30标签纸") != null);
            Screens.row(again, "标签机").findViewById(R.id.layout_content_cloud).performClick();
            again.getRootView().findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

            RecyclerView rows = activity.findViewById(R.id.rv_product_list);
            waitFor(() -> rows.getChildCount() > 0);
            rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
            activity.findViewById(R.id.btn_commit).performClick();
            List<JsonObject> tasks = server.records("print/printtask");
            waitFor(() -> "打印数据已提交".equals(ShadowToast.getTextOfLatestToast()));
            JsonArray skus = tasks.get(0).getAsJsonArray("skus");
            assertEquals(6, skus.size());
            assertEquals(1, skus.get(0).getAsJsonObject().get("copies").getAsInt());
        } finally {
            server.records("print/printer").remove(printer);
            server.records("print/fastprintconfig").removeIf(r -> r.has("printerId"));
        }
    }

    /** 打印条码's search: a part of a name, or a code, lists the goods that hold it (none holding it: none). */
    @Test
    public void theSearchNarrowsTheGoods() throws Exception {
        SignedIn.logIn();
        Activity activity = Robolectric.buildActivity(PrintGoodsActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_product_list);
        EditText search = activity.findViewById(R.id.edit_product);
        // searched once the first page is shown, as a user does, so that its answer can't come after the search's
        waitFor(() -> rows.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() > 1);
        for (String[] asked : new String[][]{{"直筒", "A1002"}, {"A1001", "A1001"}}) {
            search.setText(asked[0]);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1 && Screens.row(rows, asked[1]) != null);
        }
        search.setText("外套");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty());
    }

    @Test
    public void refusesToPrintWithNothingChosen() throws Exception {
        BackendServer.shared();
        Activity activity = Robolectric.buildActivity(PrintGoodsActivity.class).setup().get();
        activity.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
