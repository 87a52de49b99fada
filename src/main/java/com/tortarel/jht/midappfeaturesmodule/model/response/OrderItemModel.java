/*
 * Represents one row of an order list and works out the short tag strings shown for it. labels
 * holds comma-separated text that getLabels2List parses once into a cached list. isSplit, isMerged
 * and initSystemLabelArray all read that cache, and initSystemLabelArray also reads labelsMap,
 * confirmName and the status enum looked up from statusText. Because the cache is filled only
 * once, changing labels after the first parse does not change later results.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.text.TextUtils;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.contract.OrderStatusEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderItemModel implements Serializable {
    public String oId = "";
    public String type = "";
    public String status;
    public String wmsCoId;
    public int saleQty;
    public String orderDate = "";
    public String cusName = "";
    public String remark = "";
    public String cusId;

    public String lId = "";
    public String lcId = "";
    public String logisticsCompany = "";
    public String receiverNameEn = "";
    public String payAmount = "";
    public String paidAmount = "";
    public String waitPayAmount = "";
    public ArrayList<String> systemLabelArray;
    /**
     * Parsed form of labels; null means it has not been parsed yet.
     */
    private List<String> localLabels2List = null;
    public boolean isSelected = false;
    public String confirmName = "";
    public String labels;
    public String statusText;
    public String creatorName;
    public String wmsCoName;
    public int backQty;
    public int arrearsQty;
    public String ioId = "";
    public boolean isEdit = true;
    public List<String> labelsBtn;
    public List<String> labelsMap;//状态
    public String ioQty;

    /**
     * 获取标签集合
     */
    public List<String> getLabels2List() {
        // Returns the cached list when one exists. Otherwise, empty or null labels give a new
        // empty ArrayList, and any other text is split on commas into a fixed-size Arrays.asList
        // list. For example, "a,b" gives [a, b]. Calling add or remove on that split result
        // throws.
        if (this.localLabels2List != null) {
            return this.localLabels2List;
        } else {
            if (TextUtils.isEmpty(this.labels)) {
                this.localLabels2List = new ArrayList();
                return localLabels2List;
            } else {
                this.localLabels2List = Arrays.asList(this.labels.split(","));
                return localLabels2List;
            }
        }
    }

    public boolean isSplit(){
        // True when statusText equals the SPLIT constant's type, or when the parsed labels contain
        // that same type string.
        return (OrderStatusEnum.SPLIT.getType().equals(statusText) || getLabels2List().contains(OrderStatusEnum.SPLIT.getType()));

    }

    public boolean isMerged(){
        // Mirrors isSplit using the MERGED constant's type.
        return (OrderStatusEnum.MERGED.getType().equals(statusText) || getLabels2List().contains(OrderStatusEnum.MERGED.getType()));
    }

    public OrderStatusEnum getOrderStatusEnum() {
       return OrderStatusEnum.getEnum(statusText);
    }

    /**
     * Rebuilds systemLabelArray from scratch on each call, so repeated calls do not pile up
     * duplicates. Tags are appended in a fixed order: labelsMap matches first, then the "享" entry
     * from labels, then "领" when confirmName is non-empty and the status is one of the four listed
     * enum values, then the merge and split tags. A null labelsMap just skips the first group.
     */
    public void initSystemLabelArray() {
        systemLabelArray = new ArrayList<>();
        if (labelsMap != null) {
            // Some labelsMap entries are shortened before being added, such as 单件 becoming 单,
            // while others are copied unchanged.
            if (labelsMap.contains("单件")) {
                systemLabelArray.add("单");
            }
            if (labelsMap.contains("多件")) {
                systemLabelArray.add("多");
            }
            if (labelsMap.contains("印")) {
                systemLabelArray.add("印");
            }
            if (labelsMap.contains("自助")) {
                systemLabelArray.add("自助");
            }
            if (labelsMap.contains("推单")) {
                systemLabelArray.add("推单");
            }
            if (labelsMap.contains("供销+")) {
                systemLabelArray.add("供销+");
            }
        }
        if (getLabels2List().contains("享")) {
            systemLabelArray.add("享");
        }
        OrderStatusEnum orderStatusEnum = getOrderStatusEnum();
        //显示领
        if (!StringUtil.isEmpty(confirmName) && (orderStatusEnum==OrderStatusEnum.NO_SENT||orderStatusEnum==OrderStatusEnum.PARTIAL||orderStatusEnum==OrderStatusEnum.SENDING_NO_SENT||orderStatusEnum==OrderStatusEnum.SENDING_PARTIAL)) {
            systemLabelArray.add("领");
        }
        //显示合并
        if (isMerged()) {
            systemLabelArray.add("合");
        }
        //显示拆分
        if (isSplit()) {
            systemLabelArray.add("分");
        }
    }
}
