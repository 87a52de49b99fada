/*
 * Pairs one color with its SKUs; skuModels starts as an empty list, not null, whichever color is
 * passed.
 */
package com.example.purchaselibrary.model;

import java.util.ArrayList;

public class ColorSkusModel {
    public String color;
    public ArrayList<SkuModel> skuModels = new ArrayList<>();

    public ColorSkusModel(String color) {
        this.color = color;
    }
}
