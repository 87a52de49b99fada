/*
 * Shows setting labels and marks some of them locked depending on the account version read from
 * UserConfigManager. The constructor builds two lookup tables once, and convert only checks a
 * label against them. Callers can read both tables through the getters to decide what to do when a
 * locked row is tapped.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Labels that are locked outright when the version is not the super version.
     */
    private ArrayList<String> superLockArray = null;
    /**
     * Maps a locked label to a second label, which callers read through getLockMap.
     */
    private HashMap<String, String> lockMap = null;

    /**
     * The version is checked only here, so a version change after construction is not reflected
     * until a new adapter is built.
     */
    public SettingAdapter() {
        super(R.layout.item_setting_new);

        superLockArray = new ArrayList<>();
        lockMap = new HashMap<>();

        //免费版加锁
        if (UserConfigManager.getVersionIsFree()) {
            lockMap.put("进货时更新商品价格", "采购进货");
            lockMap.put("销售对账单导出内容", "流水账单");

        }
        // This branch adds five list entries and eight map entries. A free version that is also
        // not super ends up with all ten map keys, because none of them repeat.
        if (!UserConfigManager.getVersionIsSupper()) {
            superLockArray.add("采购报单");
            superLockArray.add("配发货强制验货模式");
            superLockArray.add("账期管理");
            superLockArray.add("开启快递模式下支持配发货");
            superLockArray.add("其他价格显示名称设置");
            lockMap.put("<自助下单>类单据默认店铺设置", "多店铺");
            lockMap.put("<采购推单>类单据默认店铺设置", "多店铺");
            lockMap.put("清账模式", "发货清账");
            lockMap.put("允许整手拿货", "整手拿货");
            lockMap.put("配发货改码", "改码发货");
            lockMap.put("发货对账单导出内容", "发货清账");
            lockMap.put("台账对账单导出内容", "发货清账");

            lockMap.put("分批发货", "分批发货");

        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        SettingItemView setting_view = helper.getView(R.id.settingView);
        setting_view.setItemText(item);
        helper.addOnClickListener(R.id.layout_item);

        // Matching is exact string equality, so a label with extra spaces or different wording is
        // not locked. A label found in either table gets the lock.
        setting_view.setLock(superLockArray.contains(item) || lockMap.containsKey(item));
    }

    public ArrayList<String> getSuperLockArray() {
        return superLockArray;
    }

    public HashMap<String, String> getLockMap() {
        return lockMap;
    }
}
