/*
 * Pairs a brand name with the boolean isBind, which starts false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

/**
 * description : 品牌实体类
 */
public class BrandModel {
    public String brand;
    public boolean isBind;
}
