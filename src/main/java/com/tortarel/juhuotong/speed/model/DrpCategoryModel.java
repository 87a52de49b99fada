/*
 * Category tree node with ids and names for itself and its parent, two counts, three flags and a
 * child list that may be null.
 */
package com.tortarel.juhuotong.speed.model;

import java.util.ArrayList;

public class DrpCategoryModel {
    public String id;
    public String name;
    public String parentId;
    public String parentName;
    public int qty_1;
    public int qty_2;
    public boolean open;
    public boolean no_action;
    public boolean extras;
    public ArrayList<DrpCategoryModel> children;
}
