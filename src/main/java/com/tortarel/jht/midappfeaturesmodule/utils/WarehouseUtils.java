/*
 * Shows a warehouse picker dialog for a list of WareHouseEntity items. Before showing, it flags as
 * selected each entry whose wmsCoId equals the current id, then forwards a chosen entity to an
 * ISelectWareHouseListener. The two overloads differ only in that the second sets a dialog title.
 * The live selector is held in the static mWareHouseSelector until a click clears it.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.widget.warehouse.WareHouseSelector;

import java.util.List;

import timber.log.Timber;

public class WarehouseUtils {

    /**
     * Shared across calls: each show replaces it, and any dialog click resets it to null, whether
     * or not an entity was chosen.
     */
    public static  WareHouseSelector mWareHouseSelector;

    public static void showWareHouseDialog(String currentWareHouseId, List<WareHouseEntity> wareHouseEntity, Activity act, ISelectWareHouseListener listener) {
        // Nothing is shown unless Lists.notEmpty accepts the list. Null entries are skipped.
        // TextUtils.equals treats two nulls as equal, so a null current id selects entries with a
        // null wmsCoId, and entries with duplicate matching ids are all selected.
        if (Lists.notEmpty(wareHouseEntity)) {
            for(WareHouseEntity h:wareHouseEntity){
                if(h==null)continue;
                if(TextUtils.equals(currentWareHouseId,h.wmsCoId)) {
                    Timber.tag("showWareHouseDialog").d("test");
                    h.isSelect = true;
                }else{
                    h.isSelect = false;
                }
            }
            mWareHouseSelector = new WareHouseSelector(act, wareHouseEntity);
            mWareHouseSelector.showDialog();

            // The click listener is attached after showDialog, and it calls the listener only for
            // WareHouseEntity payloads.
            mWareHouseSelector.setOnBottomDialogClickListener(new WareHouseSelector.OnBottomDialogClickListener() {
                @Override
                public void dialogClick(Object o) {
                    if (o instanceof WareHouseEntity) {
                        if (listener != null)
                            listener.selectWarehouse((WareHouseEntity) o);
                    }

                    mWareHouseSelector = null;
                }
            });
        }
    }

    public interface ISelectWareHouseListener {
        void selectWarehouse(WareHouseEntity result);
    }

    public static void showWareHouseDialog(String currentWareHouseId, List<WareHouseEntity> wareHouseEntity, String title, Activity act, ISelectWareHouseListener listener) {
        if (Lists.notEmpty(wareHouseEntity)) {
            for(WareHouseEntity h:wareHouseEntity){
                if(h==null)continue;
                if(TextUtils.equals(currentWareHouseId,h.wmsCoId)) {
                    Timber.tag("showWareHouseDialog").d("test");
                    h.isSelect = true;
                }else{
                    h.isSelect = false;
                }
            }
            mWareHouseSelector = new WareHouseSelector(act, wareHouseEntity);
            mWareHouseSelector.showDialog();
            // The title is applied after the dialog has already been shown.
            mWareHouseSelector.setTitleText(title);

            mWareHouseSelector.setOnBottomDialogClickListener(new WareHouseSelector.OnBottomDialogClickListener() {
                @Override
                public void dialogClick(Object o) {
                    if (o instanceof WareHouseEntity) {
                        if (listener != null)
                            listener.selectWarehouse((WareHouseEntity) o);
                    }

                    mWareHouseSelector = null;
                }
            });

        }
    }
}
