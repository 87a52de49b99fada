/*
 * Request parameters for a message list query, with default filters set when each instance is
 * built.
 */
package com.tortarel.juhuotong.speed.ui.mine.bean;

import com.tortarel.jht.basemodule.utils.DateUtil;

public class MsgListRequestBean {
	/**
	 * Both dates are computed once, at construction, from DateUtil.getNextDay with offsets -6 and
	 * 0, so a long-lived instance keeps its original range.
	 */
	public String begin_date = DateUtil.getNextDay(DateUtil.YMD , -6);
	public String end_date = DateUtil.getNextDay(DateUtil.YMD , 0) ;
	public int status = 0 ;
	public String mobile ;
	public int page_index = 1 ;
	public int page_size = 40 ;
	public String msg ;
	
}
