package com.tortarel.JustErp.lib.logic.model;

/**
 * 打印信息
 * 
 */
public class PrintInfo {
	/** 服务Id **/
	public int ServiseKey;
	/** 服务IP */
	public String Ip;
	/** 服务端口 */
	public int Port;
	/**
	 * ServiseKey, Ip and Port locate the print service; Text holds the content to print.
	 */
	public String PrintType;
	/** 字符串 */
	public String Text;
}
