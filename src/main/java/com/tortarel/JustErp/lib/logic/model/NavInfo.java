/*
 * Serializable description of one menu entry. It carries display text, value, link, an optional
 * sku id and a background colour. It also carries flags for sub-menu, separator, info-only and
 * selection state, plus the JSONObject it was built from. The flags start false and the other
 * fields null.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 菜单信息
 * 
 */
public class NavInfo implements Serializable {
	private boolean isNav = false; // 是否有子菜分类
	private boolean isSpt = false; // 是否是分隔符
	private String value; // 子菜单
	private String text; // 显示菜单
	private String href; // 点击菜单
	private String skuId; // 商品Id（可空）

	private String bgColor; // 背景颜色
	private boolean isInfo = false; // 是否是信息列表（不选择事件）
	private boolean isSelected = false; // 是否被选择中

	private JSONObject jsonObj; // 数据源

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Boolean accessors keep the "is" form for reading but drop it for writing: setInfo,
	 * setSelected, setNav and setSpt.
	 */
	public boolean isInfo() {
		return isInfo;
	}

	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Returns the stored JSONObject itself, so edits through it change this entry's source data.
	 */
	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public boolean isNav() {
		return isNav;
	}

	public void setNav(boolean isNav) {
		this.isNav = isNav;
	}

	public boolean isSpt() {
		return isSpt;
	}

	public void setSpt(boolean isSpt) {
		this.isSpt = isSpt;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
}
