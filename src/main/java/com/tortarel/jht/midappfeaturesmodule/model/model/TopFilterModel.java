/*
 * Describes one top filter: its title, option texts, selection mode, flag, default and current
 * choices, lock state and an optional custom-click callback. Instances come only from
 * TopFilterBuilder, whose chained build methods set builder fields that build() then copies into a
 * new model. The builder can also prefill preset date option lists. Fields stay public and mutable
 * after building, so callers write checkItem or checkArray back as the user chooses.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model;

import java.util.ArrayList;

/**
 * 将popu中的选择底层抽象出一个单独的model以重用
 */
public class TopFilterModel {
//    对应popu标题
    public String titleText;

//    对应popu需要展示的数据信息
    public ArrayList<String> itemArray;

    /**
     * Option texts checked by default in a multi-select; the builder fills it through
     * buildCheckArray.
     */
    public ArrayList<String> defaultCheckArray;

//    表明选择的类型
    public TopFilterEnum filterEnum;

//    具体对应的上层重新加载，或者逻辑对应的标记
    public String flag;

//    用户选择的Item
    public String checkItem;

    /**
     * Texts checked in a multi-select; null until something is chosen.
     */
    public ArrayList<String> checkArray;

//    默认选择的Item
    public String defaultCheckItem;

    /**
     * Receives the flag when a caller invokes it; set only through buildCustomClickListener.
     */
    public OnCustomClickListener onCustomClickListener;

//    是否已经锁定
    public boolean localIsLock;

//    显示锁定的理由
    public String localLockDetail = "";

//    是否展示StoreFilter
    public boolean showFilter = false;

    /**
     * Holds the same settings as the model except checkArray; each build method assigns one field
     * and returns this for chaining.
     */
    public static class TopFilterBuilder{

        //    对应popu标题
        public String titleText;

        //    对应popu需要展示的数据信息
        public ArrayList<String> itemArray;
        //    表明选择的类型
        public TopFilterEnum filterEnum;

        //    具体对应的上层重新加载，或者逻辑对应的标记
        public String flag;

        //    用户选择的Item
        public String checkItem;

        public ArrayList<String> defaultCheckArray;

        //    默认选择的Item
        public String defaultCheckItem;
        //    是否已经锁定
        public boolean localIsLock;

        //    显示锁定的理由
        public String localLockDetail = "";
        //    是否展示StoreFilter
        public boolean showFilter = false;

        public OnCustomClickListener onCustomClickListener;


        public TopFilterBuilder buildFlag(String flag){
            this.flag = flag;
            return this;
        }
        public TopFilterBuilder buildTitleText(String titleText){
            this.titleText = titleText;
            return this;
        }
        public TopFilterBuilder buildCheckItem(String checkItem){
            this.checkItem = checkItem;
            return this;
        }
        public TopFilterBuilder buildDefaultCheckItem(String defaultCheckItem){
            this.defaultCheckItem = defaultCheckItem;
            return this;
        }
        public TopFilterBuilder buildItemArray(ArrayList<String> itemArray){
            this.itemArray = itemArray;
            return this;
        }
        /**
         * Sets defaultCheckArray; checkArray has no builder method and starts null in every built
         * model.
         */
        public TopFilterBuilder buildCheckArray(ArrayList<String> defaultCheckArray){
            this.defaultCheckArray = defaultCheckArray;
            return this;
        }

        public TopFilterBuilder buildFilterEnum(TopFilterEnum filterEnum){
            this.filterEnum = filterEnum;
            return this;
        }

        public TopFilterBuilder buildLock(boolean isLock){
            localIsLock = isLock;
            return this;
        }
        /**
         * A null argument replaces the empty-string default, so localLockDetail can end up null.
         */
        public TopFilterBuilder buildLockDetail(String lockDetail){
            localLockDetail = lockDetail;
            return this;
        }
        public TopFilterBuilder buildShowFilter(boolean show){
            showFilter = show;
            return this;
        }
        public TopFilterBuilder buildCustomClickListener(OnCustomClickListener listener){
            onCustomClickListener = listener;
            return this;
        }

        /**
         * Each call makes a new model that shares the builder's lists by reference rather than
         * copying them.
         */
        public TopFilterModel build(){
            return new TopFilterModel(this);
        }

        /**
         * Replaces itemArray with six fixed date option strings; a later call to buildItemArray
         * overrides it, and the reverse also holds.
         */
        public TopFilterBuilder buildDateArray(){
            ArrayList<String> itemArray = new ArrayList<>();
            itemArray.add("今天");
            itemArray.add("昨天");
            itemArray.add("近7天");
            itemArray.add("近30天");
            itemArray.add("本月");
            itemArray.add("自定义");
            return buildItemArray(itemArray);
        }
        /**
         * Same as buildDateArray but with five entries, leaving out the fifth string of that list.
         */
        public TopFilterBuilder buildCommonDateArray(){
            ArrayList<String> itemArray = new ArrayList<>();
            itemArray.add("今天");
            itemArray.add("昨天");
            itemArray.add("近7天");
            itemArray.add("近30天");
            itemArray.add("自定义");
            return buildItemArray(itemArray);
        }

    }

    /**
     * Private, so models are made only through build(); every builder field is copied by
     * reference.
     */
    private TopFilterModel(TopFilterBuilder builder){
        itemArray = builder.itemArray;
        defaultCheckArray = builder.defaultCheckArray;
        titleText = builder.titleText;
        filterEnum = builder.filterEnum;
        flag = builder.flag;
        checkItem = builder.checkItem;
        defaultCheckItem = builder.defaultCheckItem;
        localIsLock = builder.localIsLock;
        localLockDetail = builder.localLockDetail;
        showFilter = builder.showFilter;
        onCustomClickListener = builder.onCustomClickListener;
    }

    public interface OnCustomClickListener{
        void onCustomClick(String flag);
    }

    /**
     * Selection type a filter uses: date, single, multiple or custom.
     */
    public enum TopFilterEnum{
        CHOOSE_DATE,SINGE_CHOOSE,MUL_CHOOSE,CUSTOM
    }
}
