/*
 * Tree node for categories; items holds the child nodes and is null until assigned.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

/**
 * 品类类
 * 
 */
public class Category {
	public String name;
	public int sort;
	public String type;
	public int c_id;
	public int parentId;
	public String parentIds;
	public int level;
	public List<Category> items;
}
