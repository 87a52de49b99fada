package com.tortarel.JustErp.lib.logic.model;

/**
 * 公司类型
 * 
 */
public enum CompanyType {
	/**
	 * Two kinds of company, used to tell the supplier side from the buyer side.
	 */
	SUPPLIER, // 供应商
	PURCHASER; // 采购商
}
