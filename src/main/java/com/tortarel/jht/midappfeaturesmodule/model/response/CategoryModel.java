/*
 * A category node; childs holds nested nodes of the same type, forming a tree.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.ArrayList;

/**
 * Description :类目
 */
public class CategoryModel {
    public String name;
    public String id;
    public String pId;
    public ArrayList<CategoryModel> childs;
}
