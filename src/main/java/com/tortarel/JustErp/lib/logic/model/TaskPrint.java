/*
 * Print job holder that defaults to one copy, an empty ip, port 0 and an empty data list.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印任务
 * 
 */
public class TaskPrint {

	/** URL或编号 */
	public String printCode = null;
	public String ip = "";
	public int port = 0;
	/** 打印份数 **/
	public int fillQty = 1;

	public List<String> dataList = new ArrayList<>();

}
