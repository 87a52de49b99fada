/*
 * Plain holder for a warehouse's id, name and index.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 仓库信息
 * 
 */
public class WarehouseInfo {
	public int Wh_id;
	public String Name;
	public int Index;
}
