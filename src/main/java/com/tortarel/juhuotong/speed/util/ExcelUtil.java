/*
 * Builds spreadsheet files with the jxl library in two separate calls. initExcel writes a fresh
 * single-sheet file with the titles in row 0, and writeRows later reopens that same file, copies
 * it into a writable workbook and puts the data rows under the titles. initExcel must run first
 * with the same fileName. The header's width sets how many cells of each row are written.
 * initExcel prints failures and keeps quiet about them, while the write methods report them as
 * false.
 */
package com.tortarel.juhuotong.speed.util;

import android.content.Context;

import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出 Excel：initExcel 建文件并写表头，write* 把一行行数据接在表头下面
 */
public class ExcelUtil {

    /**
     * Creates (or replaces) the file with one sheet whose first row is the column titles.
     */
    public static void initExcel(String fileName, String sheetName, String[] colNames) {
        // Declared outside the try so that finally can close a workbook that was created before
        // sheet or cell creation threw; close ignores null.
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            // Cell positions come from the array index, so {"款号","颜色规格","商品编码"} fills columns 0 to
            // 2 of row 0.
            for (int col = 0; col < colNames.length; col++) {
                sheet.addCell(new Label(col, 0, colNames[col]));
            }
            // Nothing reaches the file until write(); the close in finally then releases it.
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(workbook);
        }
    }

    /**
     * 商品资料：款号、颜色规格、商品编码，表头有第四列时再写售价
     */
    public static boolean writeObjListToExcel(List<SkuModel> list, String fileName, Context context) {
        // Four values are mapped for every item, but writeRows stops at the header's column count,
        // so with a three-title header the loop ends at column 2.
        return writeRows(fileName, list, sku -> new String[]{sku.iId, sku.propertiesValue, sku.skuId, sku.salePrice});
    }

    /**
     * 出库商品统计：款号、颜色规格、欠货客户数、欠货数、库存、已发数、采购在途
     */
    public static boolean writeInoutSkuListToExcel(List<InoutGoodsModel> list, String fileName, Context context) {
        // Cells are placed by position, so the header given to initExcel must list these seven
        // titles in this same order.
        return writeRows(fileName, list, m -> new String[]{m.iId, m.propertiesValue, m.cusIdQty, m.lackQty,
                m.stockQty, m.outQty, m.purchaseQty});
    }

    /**
     * 出库客户统计：采购商、店铺、订单号、款号、商品名称、颜色规格、已发数、欠货数、业务员、发货仓
     */
    public static boolean writeInoutDrpListToExcel2(List<InoutGoodsModel> list, String fileName, Context context) {
        return writeRows(fileName, list, m -> new String[]{m.cusName, m.shopName, m.oId, m.iId, m.name,
                m.propertiesValue, m.outQty, m.lackQty, m.creatorName, m.warehouse});
    }

    /**
     * Turns one item into its cell texts, where index 0 goes to column 0.
     */
    private interface RowMapper<T> {
        String[] row(T item);
    }

    /**
     * Appends one row per item under the header written by initExcel, as many cells as the header
     * has columns. False when the file is missing or cannot be written.
     */
    private static <T> boolean writeRows(String fileName, List<T> list, RowMapper<T> mapper) {
        // Returns false before the file is opened, so an empty export leaves the file holding only
        // its header.
        if (list == null || list.isEmpty()) {
            return false;
        }
        WritableWorkbook workbook = null;
        Workbook source = null;
        try {
            File file = new File(fileName);
            // Reads the file made by initExcel; if it is missing this throws into the catch and
            // the method returns false.
            source = Workbook.getWorkbook(file);
            // jxl writes a copy rather than editing in place: this writable workbook starts from
            // source's contents and overwrites the same file on write(), so source must stay open
            // until after that.
            workbook = Workbook.createWorkbook(file, source);
            WritableSheet sheet = workbook.getSheet(0);
            // Width of the header row, e.g. 7 after a seven-title initExcel.
            int columns = sheet.getColumns();
            for (int i = 0; i < list.size(); i++) {
                String[] cells = mapper.row(list.get(i));
                // Bounded by both lengths, so a short row leaves the remaining header columns
                // empty and a long row is cut.
                for (int col = 0; col < columns && col < cells.length; col++) {
                    // Row i + 1 keeps row 0 for the titles, so item 0 lands in row 1; rows are
                    // placed from row 1 whatever the sheet already holds there.
                    sheet.addCell(new Label(col, i + 1, cells[col] == null ? "" : cells[col]));
                }
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The writable copy is closed first, then the source it was built from.
            close(workbook);
            if (source != null) {
                source.close();
            }
        }
    }

    /**
     * Null when creation failed; exceptions from close are only printed.
     */
    private static void close(WritableWorkbook workbook) {
        if (workbook == null) return;
        try {
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
