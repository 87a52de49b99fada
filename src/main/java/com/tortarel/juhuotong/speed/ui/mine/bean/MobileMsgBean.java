/*
 * Plain data holder for one mobile message record and its display state.
 */
package com.tortarel.juhuotong.speed.ui.mine.bean;

public class MobileMsgBean {
	public String created;
	public String mobile;
	public String msg;
	public String status;

	//中转展示bean
	public boolean isSingleLine = true;
}
