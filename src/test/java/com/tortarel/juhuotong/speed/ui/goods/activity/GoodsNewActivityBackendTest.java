/*
 * Robolectric tests of the goods screens against the shared stub BackendServer: the new or edit
 * form with its choosers, the goods list with its filter and tabs, bin binding, the production
 * batch query and the stock screen. newItem builds and fills the form. chooser taps a tagged row
 * and builds the activity that tap started from the intent it peeked. chosen commits the chooser
 * and hands its result back to the form. Tests that change seeded records restore them in finally,
 * and dropTheNewItem removes what the new-item tests add.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.loading;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.MenuApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.RoleMenuFilter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.SkuBinBindDialog;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsListAdapter;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsProductionBatchAdapter;
import com.tortarel.juhuotong.speed.ui.goods.popu.ChooseColorPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.CategoryDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsListFilterPopu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Goods: a new item with colours and sizes chosen from the company's lists is saved with the values entered and shows in the goods list, which its filter narrows; its 组合装商品 tab lists the combined goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsNewActivityBackendTest {

    /**
     * Builds a new-goods form with the menus loaded and fills its code, its name and a sale price
     * of 88.
     */
    private static Activity newItem(String iId, String name) throws InterruptedException {
        // the seed user's menus, as the app loads them at login
        MenuApi.getUserAppMenu("101").map(RoleMenuFilter.INSTANCE).blockingGet();
        Activity activity = Robolectric.buildActivity(GoodsNewActivity.class).setup().get();
        // Runs the work the form posted during setup, so the typing below is not undone by a later
        // initialisation.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.ed_i_id, iId);
        type(activity, R.id.ed_goods_name, name);
        type(activity, R.id.ed_sale_price, "88");
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        // The field takes the focus before its text is set, as a tap on it would.
        edit.requestFocus();
        edit.setText(text);
    }

    /** The row of the list whose view of that id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        // Only the children currently laid out are searched, so a row scrolled out of view is
        // reported as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row without that id, or whose view with that id is not a TextView, is skipped.
            if (row.findViewById(id) instanceof TextView && text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** The chooser the row starts, set up from the app's intent; what it returns goes back to the form. */
    private static <T extends Activity> T chooser(Activity activity, String row, Class<T> type) {
        activity.getWindow().getDecorView().findViewWithTag(row).performClick();
        // Peeking leaves the started intent queued, so chosen can take it later with
        // getNextStartedActivity and match the result to it.
        return Robolectric.buildActivity(type, shadowOf(activity).peekNextStartedActivity()).setup().get();
    }

    private static void chosen(Activity activity, Activity chooser) {
        chooser.findViewById(R.id.btn_commit).performClick();
        // getNextStartedActivity takes the chooser's intent off the queue, so the next chooser
        // peeks its own; receiveResult delivers the chooser's result intent to the form as
        // RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /**
     * Runs after every test: it removes the B2001 goods and the 红色 colour that the tests add, and
     * empties the label and brand lists entirely.
     */
    @After
    public void dropTheNewItem() throws Exception {
        BackendServer.shared().records("item").removeIf(r -> "B2001".equals(r.get("iId").getAsString()));
        BackendServer.shared().records("item/color").removeIf(c -> "红色".equals(c.get("color").getAsString()));
        BackendServer.shared().records("item/itemlabel").clear();
        BackendServer.shared().records("item/brand").clear();
    }

    /** Types the name into the add dialog shown and saves it (确定). */
    private static void addInDialog(String name) {
        // The dialog may show only after its request returns, so the wait holds until the latest
        // dialog is showing and has its input field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ed_input) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_input)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    /** 商品标签 and 商品品牌: a label and a brand added in their choosers are listed there and go with a new good, whose detail reads them back (and its label chooser lists the label kept). */
    @Test
    public void aNewItemKeepsTheLabelAndBrandAddedInItsChoosers() throws Exception {
        // The shared stub server is obtained before any screen is built.
        BackendServer.shared();
        Activity activity = newItem("B2001", "连帽卫衣");
        ChooseLabelsActivity labels = chooser(activity, "商品标签", ChooseLabelsActivity.class);
        // The chooser's list has to finish loading before 添加 is tapped.
        waitFor(() -> !loading());
        labels.findViewById(R.id.btn_add).performClick();
        addInDialog("春季新款");
        // the list read back after the save (item/getitemlabels) holds it, ticked
        waitFor(() -> !loading() && ShadowToast.showedToast("添加成功"));
        row(labels.findViewById(R.id.recyclerView), R.id.tv_color, "春季新款");
        // Commits the chooser with the new label ticked and returns it to the form.
        chosen(activity, labels);
        // no brand yet: its add dialog opens by itself; the one added is listed and chosen
        ChooseBrandActivity brands = chooser(activity, "商品品牌", ChooseBrandActivity.class);
        addInDialog("森马");
        // Exactly one brand row is expected, since @After empties the brands after each test.
        waitFor(() -> !loading() && ((RecyclerView) brands.findViewById(R.id.recyclerView)).getChildCount() == 1);
        row(brands.findViewById(R.id.recyclerView), R.id.tv_color, "森马").performClick();
        chosen(activity, brands);
        ChooseColorActivity colours = chooser(activity, "颜色", ChooseColorActivity.class);
        // The colour popup has to show at least four of the company's colours before one is
        // picked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseColorPopu && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildCount() >= 4);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), R.id.tv_color, "白色").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        chosen(activity, colours);
        ChooseSizeActivity sizes = chooser(activity, "尺码", ChooseSizeActivity.class);
        waitFor(() -> ((RecyclerView) sizes.findViewById(R.id.recyclerView)).getChildCount() >= 2);
        // The tap goes to the row's layout_content child, not to the row itself.
        row(sizes.findViewById(R.id.recyclerView), R.id.tv_color, "M、L、XL").findViewById(R.id.layout_content).performClick();
        chosen(activity, sizes);
        activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
        // The form finishes only after a successful save.
        waitFor(activity::isFinishing);

        // The "id" extra opens the saved B2001 as a detail form, which reads the brand and the
        // label back from the backend.
        Intent detail = new Intent(activity, GoodsNewActivity.class).putExtra("id", "B2001");
        Activity again = Robolectric.buildActivity(GoodsNewActivity.class, detail).setup().get();
        waitFor(() -> "森马".contentEquals(((TextView) again.findViewById(R.id.tv_brand)).getText()));
        assertEquals("春季新款", ((TextView) again.findViewById(R.id.tv_labels)).getText().toString());
        // the chooser opened again lists the label kept
        ChooseLabelsActivity kept = chooser(again, "商品标签", ChooseLabelsActivity.class);
        // The label kept is the only row expected in the chooser opened again.
        waitFor(() -> !loading() && ((RecyclerView) kept.findViewById(R.id.recyclerView)).getChildCount() == 1);
        row(kept.findViewById(R.id.recyclerView), R.id.tv_color, "春季新款");
        // 编辑, the brand's delete and 确定 take it off
        ChooseBrandActivity edit = chooser(again, "商品品牌", ChooseBrandActivity.class);
        waitFor(() -> !loading() && ((RecyclerView) edit.findViewById(R.id.recyclerView)).getChildCount() == 1);
        edit.findViewById(R.id.right_text_view2).performClick();
        // Gives edit mode time to show the delete icons on the rows.
        idle(100);
        row(edit.findViewById(R.id.recyclerView), R.id.tv_color, "森马").findViewById(R.id.iv_delete).performClick();
        // Confirms the delete in the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> !loading() && ShadowToast.showedToast("删除成功"));
    }

    /** 商品仓位绑定及查询 (高阶版, opened as the gated screen itself): the skus with their stock; a bin bound to one from its row reads back on it. */
    @Test
    public void aBinBoundToASkuReadsBackOnItsRow() throws Exception {
        BackendServer.shared();
        try {
            SkuBinListActivity bins = Robolectric.buildActivity(SkuBinListActivity.class).setup().get();
            RecyclerView rows = bins.findViewById(R.id.recyclerView);
            // The sku rows and their stock have to be loaded before one is searched for.
            waitFor(() -> !loading() && rows.getChildCount() > 0);
            // Rows are matched by their spec text, here 白色;M, whose stock reads 库存 10.
            assertEquals("库存 10", ((TextView) row(rows, R.id.tv_spec, "白色;M").findViewById(R.id.tv_stock)).getText().toString());
            row(rows, R.id.tv_spec, "白色;M").findViewById(R.id.btn_bind).performClick();
            // The bind dialog is a fragment, so it is taken from the fragment manager rather than
            // from ShadowDialog, and its views come from requireView.
            SkuBinBindDialog dialog = (SkuBinBindDialog) bins.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SkuBinBindDialog).findFirst().get();
            ((EditText) dialog.requireView().findViewById(R.id.ed_bin)).setText("A-01-01");
            dialog.requireView().findViewById(R.id.btn_commit).performClick();
            waitFor(() -> !loading() && "A-01-01".contentEquals(((TextView) row(rows, R.id.tv_spec, "白色;M").findViewById(R.id.tv_bin)).getText()));
        } finally {
            // The bindings are cleared whether or not the assertions pass.
            BackendServer.shared().records("item/skubin").clear();
        }
    }

    /** 更多's 商品生产批次查询: a style's code searched as 款号 finds its skus' production batches. */
    @Test
    public void aStylesProductionBatchesAreFoundByItsCode() throws Exception {
        BackendServer.shared();
        Activity query = Robolectric.buildActivity(GoodsProductionBatchQueryActivity.class).setup().get();
        waitFor(() -> !loading());
        // The type choice opens a popup window, and 款号 is found in it by its text.
        query.findViewById(R.id.btn_type_choose).performClick();
        java.util.ArrayList<View> type = new java.util.ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(type, "款号", View.FIND_VIEWS_WITH_TEXT);
        type.get(0).performClick();
        waitFor(() -> !loading());
        EditText search = query.findViewById(R.id.ed_search);
        search.setText("A1001");
        // The editor action with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rows = query.findViewById(R.id.recyclerView);
        // its two skus with batches, the first (white M) in sight
        waitFor(() -> !loading() && ((GoodsProductionBatchAdapter) rows.getAdapter()).getData().size() == 2);
        View row = row(rows, R.id.tv_spec, "白色;M");
        // Two batches are found for 白色;M, with a total stock of 10.
        assertEquals("共 2 个批次", ((TextView) row.findViewById(R.id.tv_batch_count)).getText().toString());
        assertEquals("合计库存 10 件", ((TextView) row.findViewById(R.id.tv_batch_stock)).getText().toString());
    }

    @Test
    public void savesAnItemWithColoursAndSizesThatTheListShows() throws Exception {
        BackendServer server = BackendServer.shared();
        Activity activity = newItem("B2001", "连帽卫衣");
        // the company's colours in the chooser's list: a new one added there, and one ticked
        ChooseColorActivity colours = chooser(activity, "颜色", ChooseColorActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseColorPopu && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 4);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.ed_search)).setText("红色");
        // Gives the typed search time to take effect before 添加 is tapped.
        idle(300);
        popup.findViewById(R.id.tv_add_color).performClick();
        // The list grows from the four or more seeded colours to at least five.
        waitFor(() -> ((RecyclerView) popup.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 5);
        row(popup.findViewById(R.id.recyclerView), R.id.tv_color, "白色").performClick();
        popup.findViewById(R.id.btn_commit).performClick();
        chosen(activity, colours);
        ChooseSizeActivity sizes = chooser(activity, "尺码", ChooseSizeActivity.class);
        RecyclerView groups = sizes.findViewById(R.id.recyclerView);
        waitFor(() -> groups.getAdapter().getItemCount() >= 2);
        row(groups, R.id.tv_color, "M、L、XL").findViewById(R.id.layout_content).performClick();
        chosen(activity, sizes);
        activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
        waitFor(activity::isFinishing);

        JsonObject saved = server.records("item").stream()
                .filter(r -> "B2001".equals(r.get("iId").getAsString())).findFirst().get();
        assertEquals("连帽卫衣", saved.get("name").getAsString());
        // Six skus are saved, the last being 白色;XL, priced at the form's 88 written as 88.00.
        assertEquals(6, saved.getAsJsonArray("skus").size());
        JsonObject last = saved.getAsJsonArray("skus").get(5).getAsJsonObject();
        assertEquals("白色;XL", last.get("propertiesValue").getAsString());
        assertEquals("88.00", last.get("price").getAsString());

        Activity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // the rows the list's adapter shows: one group a style
        waitFor(() -> ((GoodsListAdapter) rows.getAdapter()).getData().stream()
                .anyMatch(g -> "B2001".equals(((GoodsManagerItemModel) ((GroupItem) g).getData()).iId)));
        // the totals under it count the styles and skus kept
        int skus = server.records("item").stream().mapToInt(r -> r.has("skus") ? r.getAsJsonArray("skus").size() : 0).sum();
        // The list's sku total has to equal that sum, and its style total has to equal the number
        // of item records.
        waitFor(() -> String.valueOf(skus).equals(((TextView) list.findViewById(R.id.tv_qty_sku)).getText().toString()));
        assertEquals(String.valueOf(server.records("item").size()), ((TextView) list.findViewById(R.id.tv_qty_kuan)).getText().toString());
    }

    @Test
    public void theListsFilterNarrowsItToACategory() throws Exception {
        // a good with no category, which 未设分类 alone lists
        JsonObject none = BackendServer.shared().records("item").get(0).deepCopy();
        none.addProperty("iId", "B2001");
        // Without a category, only 未设分类 should list this copy; @After removes it by its iId B2001.
        none.remove("category");
        BackendServer.shared().records("item").add(none);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        GoodsListAdapter rows = (GoodsListAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> rows.getData().size() >= 2 && !loading());
        // Remembers the unfiltered count, which 全部 has to restore.
        int all = rows.getData().size();
        list.findViewById(R.id.iv_filter).performClick();
        // the filter items the company shows (item/getitemfilterconfig), in their order
        GoodsListFilterPopu filter = ((GoodsListFragment) list.getSupportFragmentManager().getFragments().get(0)).getMFilterPopu();
        ViewGroup items = filter.findViewById(R.id.layout_msg);
        // The category button being the first child of layout_msg shows that the company's filter
        // items have loaded and been put in their order.
        waitFor(() -> !loading() && items.getChildAt(0) == filter.findViewById(R.id.btn_choose_category));
        filter.findViewById(R.id.btn_choose_category).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CategoryDialog && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_left)).getChildCount() >= 4);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_left), R.id.tv_category, "上衣").performClick();
        filter.findViewById(R.id.btn_commit).performClick();
        // 上衣 narrows the list to a single good, A1001.
        waitFor(() -> rows.getData().size() == 1 && !loading());
        assertEquals("A1001", ((GoodsManagerItemModel) ((GroupItem) rows.getData().get(0)).getData()).iId);
        chooseAgain(list, filter, "未设分类");
        waitFor(() -> !loading() && rows.getData().size() == 1 && "B2001".equals(((GoodsManagerItemModel) ((GroupItem) rows.getData().get(0)).getData()).iId));
        // 全部: no category narrowing, every good listed again
        chooseAgain(list, filter, "全部");
        waitFor(() -> !loading() && rows.getData().size() == all);
    }

    /** 筛选 → 商品分类 → the row of that name → 确定, the chooser shown again (its rows laid out anew after the last choice). */
    private static void chooseAgain(GoodsListActivity list, GoodsListFilterPopu filter, String category) {
        list.findViewById(R.id.iv_filter).performClick();
        filter.findViewById(R.id.btn_choose_category).performClick();
        // Gives the chooser's rows time to lay out again before row searches them.
        idle(100);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_left), R.id.tv_category, category).performClick();
        filter.findViewById(R.id.btn_commit).performClick();
    }

    /** The goods rows of the list's tab (组合装商品: the combined goods), once loaded. */
    private static java.util.List<GoodsManagerItemModel> tab(GoodsListActivity list, boolean combined) {
        // The tab's fragment is the one whose onlyShowCombine argument equals combined.
        GoodsListFragment fragment = (GoodsListFragment) list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.requireArguments().getBoolean("onlyShowCombine") == combined).findFirst().get();
        GoodsListAdapter rows = (GoodsListAdapter) ((RecyclerView) fragment.requireView().findViewById(R.id.recyclerView)).getAdapter();
        // The wait holds until the tab has rows and nothing is loading; each row's GroupItem is
        // then unwrapped to its goods model.
        waitFor(() -> !rows.getData().isEmpty() && !loading());
        return rows.getData().stream().map(g -> (GoodsManagerItemModel) ((GroupItem) g).getData()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theCombineTabListsTheCombinedGoodsAndAStyleIsWorthItsSkusAtTheirOwnPrices() throws Exception {
        JsonObject sku = BackendServer.shared().records("item").stream().filter(r -> "A1002".equals(r.get("iId").getAsString())).findFirst().get()
                .getAsJsonArray("skus").get(0).getAsJsonObject();
        // Raising the first sku of A1002 to 139.00 makes its lowest and highest sale prices
        // differ: 129.00 and 139.00.
        sku.addProperty("price", "139.00");
        try {
            GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
            GoodsManagerItemModel jeans = tab(list, false).stream().filter(m -> "A1002".equals(m.iId)).findFirst().get();
            assertEquals("129.00", jeans.minSalePrice);
            assertEquals("139.00", jeans.maxSalePrice);
            java.math.BigDecimal worth = java.math.BigDecimal.ZERO;
            // The style's worth is the sum of qty × price over A1002's sku records, at 139 for
            // A1002-1 and 129 for the others; for example, quantities of 2 and 3 give 2×139 +
            // 3×129 = 665, which reads 665.00.
            for (JsonObject s : BackendServer.shared().records("sku")) {
                worth = "A1002".equals(s.get("iId").getAsString()) ? worth.add(new java.math.BigDecimal(s.get("qty").getAsString())
                        .multiply(new java.math.BigDecimal("A1002-1".equals(s.get("skuId").getAsString()) ? "139" : "129"))) : worth;
            }
            // setScale(2) gives the two decimals the list shows.
            assertEquals(worth.setScale(2).toPlainString(), jeans.iIdQtySaleAmount);

            ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(1);
            java.util.List<GoodsManagerItemModel> combined = tab(list, true);
            assertEquals(1, combined.size());
            assertEquals("C1001", combined.get(0).iId);
            assertEquals("C1001-1", combined.get(0).skuList.get(0).skuId);
        } finally {
            // Puts back the seeded 129.00 even if an assertion failed.
            sku.addProperty("price", "129.00");
        }
    }

    @Test
    public void aRenamedItemKeepsItsStock() throws Exception {
        JsonObject item = BackendServer.shared().records("item").get(0);
        JsonObject seeded = item.deepCopy();
        try {
            MenuApi.getUserAppMenu("101").map(RoleMenuFilter.INSTANCE).blockingGet();
            Activity activity = Robolectric.buildActivity(GoodsNewActivity.class, new Intent().putExtra("id", "A1001")).setup().get();
            // its stock as kept (the seed's 210 less what earlier tests sent of it)
            waitFor(() -> seeded.get("qty").getAsString().equals(((TextView) activity.findViewById(R.id.tv_stock)).getText().toString()));
            type(activity, R.id.ed_goods_name, "纯棉T恤二代");
            activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
            waitFor(activity::isFinishing);
            // The save writes into the same shared record, so the name is read from it directly
            // and the stock has to be unchanged.
            assertEquals("纯棉T恤二代", item.get("name").getAsString());
            assertEquals(seeded.get("qty").getAsString(), item.get("qty").getAsString());
        } finally {
            // Drops any key the save added, then writes every seeded value back.
            item.keySet().retainAll(seeded.keySet());
            seeded.keySet().forEach(key -> item.add(key, seeded.get(key)));
        }
    }

    /** The form of A1001 as a tap on its row of the list opens it, once loaded. */
    private static Activity form() {
        MenuApi.getUserAppMenu("101").map(RoleMenuFilter.INSTANCE).blockingGet();
        Activity form = Robolectric.buildActivity(GoodsNewActivity.class, new Intent().putExtra("id", "A1001")).setup().get();
        // The form counts as loaded once its code field shows A1001.
        waitFor(() -> !loading() && "A1001".contentEquals(((TextView) form.findViewById(R.id.ed_i_id)).getText()));
        return form;
    }

    /** 停用商品 takes the style out of the list's 启用 goods; its form then shows the 启用 bar, whose 启用 puts it back. */
    @Test
    public void aDisabledItemLeavesTheEnabledGoodsTillEnabledAgain() throws Exception {
        JsonObject item = BackendServer.shared().records("item").get(0);
        try {
            Activity form = form();
            // btn_2 opens a popup menu, and 停用商品 is found in it by its text.
            form.findViewById(R.id.btn_2).performClick();
            java.util.ArrayList<View> menu = new java.util.ArrayList<>();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(menu, "停用商品", View.FIND_VIEWS_WITH_TEXT);
            menu.get(0).performClick();
            waitFor(form::isFinishing);
            // A disabled A1001 is left out of the 启用 tab.
            assertEquals(false, tab(Robolectric.buildActivity(GoodsListActivity.class).setup().get(), false).stream().anyMatch(m -> "A1001".equals(m.iId)));
            Activity disabled = form();
            // Reopened, the disabled good's form shows the layout_enable bar.
            assertEquals(View.VISIBLE, disabled.findViewById(R.id.layout_enable).getVisibility());
            disabled.findViewById(R.id.btn_enable).performClick();
            waitFor(disabled::isFinishing);
            assertEquals(true, tab(Robolectric.buildActivity(GoodsListActivity.class).setup().get(), false).stream().anyMatch(m -> "A1001".equals(m.iId)));
            // Once enabled again, its form hides the bar.
            assertEquals(View.GONE, form().findViewById(R.id.layout_enable).getVisibility());
        } finally {
            // Sets onSale back to 1 whatever step failed.
            item.addProperty("onSale", 1);
        }
    }

    /** 库存's 批量设置 88, saved: each sku's stock reads 88 on the stock screen opened again, the list's 库存 their sum. */
    @Test
    public void theStockSetForEachSkuReadsBack() throws Exception {
        JsonObject item = BackendServer.shared().records("item").get(0);
        JsonObject seeded = item.deepCopy();
        // Each A1001 sku record is mapped to a copy of itself, so its stock can be written back
        // afterwards.
        java.util.Map<JsonObject, JsonObject> skus = new java.util.HashMap<>();
        BackendServer.shared().records("sku").stream().filter(s -> "A1001".equals(s.get("iId").getAsString())).forEach(s -> skus.put(s, s.deepCopy()));
        try {
            com.tortarel.juhuotong.speed.tools.SignedIn.logIn(); // the company's warehouse, whose stock the screen sets
            EditGoodsStockActivity stock = chooser(form(), "库存", EditGoodsStockActivity.class);
            // 批量设置 opens a popup, and the 88 entered there is applied to every sku row.
            stock.findViewById(R.id.btn_mul_set).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.ed_stock)).setText("88");
            popup.findViewById(R.id.btn_commit).performClick();
            // Saves the stock screen, which finishes once the save has gone through.
            stock.findViewById(R.id.btn_commit).performClick();
            waitFor(stock::isFinishing);
            EditGoodsStockActivity again = chooser(form(), "库存", EditGoodsStockActivity.class);
            // All six sku rows read 88 under key "10001" on the stock screen opened again.
            assertEquals(java.util.Collections.nCopies(6, "88"), ((com.tortarel.juhuotong.speed.ui.goods.adapter.EditGoodsStockAdapter) ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter())
                    .getData().stream().map(m -> m.qtyMap.get("10001")).collect(java.util.stream.Collectors.toList()));
            GoodsManagerItemModel listed = tab(Robolectric.buildActivity(GoodsListActivity.class).setup().get(), false).stream().filter(m -> "A1001".equals(m.iId)).findFirst().get();
            // The list's stock is the sum over the six skus: 6 × 88 = 528.
            assertEquals("528", listed.qty);
        } finally {
            item.keySet().retainAll(seeded.keySet());
            seeded.keySet().forEach(key -> item.add(key, seeded.get(key)));
            // Only the seeded keys of each sku are written back.
            skus.forEach((s, was) -> was.keySet().forEach(key -> s.add(key, was.get(key))));
        }
    }

    @Test
    public void refusesAnItemWithNoName() throws Exception {
        BackendServer server = BackendServer.shared();
        int before = server.records("item").size();
        // The form is filled with everything except the name, which is left empty.
        Activity activity = newItem("B2002", "");
        activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
        // Runs the main looper so the toast shows before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // Nothing is sent to the backend, so the item count is unchanged.
        assertEquals(before, server.records("item").size());
    }
}
