/*
 * Holds the integer codes shared by the web-page screens. The AT_* values are entry modes that say
 * how a page was opened. The 888xx values are message codes for title, loading, exit, back,
 * location, menu, keyboard, header, image and jump actions, and the 890xx values report download
 * status. Callers only compare against these constants. The one mutable field, AT_FROM_MAIN, is
 * static, so every screen in the process shares it.
 */
package com.tortarel.JustErp.lib.logic.config;

/**
 * 
 * 一些网页及页面控制参数
 * 
 */
public class WebConfig {
	/**
	 * 进入模式
	 */
	public static final int AT_EMPTY = 1;
	/**
	 * Entry modes run from 1 to 10 and then start again at 100.
	 */
	public static final int AT_EXIST_APP = 2;
	public static final int AT_LOGIN_SUCCESS = 3;
	public static final int AT_REG_SUCCESS = 4;
	public static final int AT_REG_CANCEL = 5;
	public static final int AT_QR_FINISEHD = 6;
	public static final int AT_QR_FINISEHD_JS = 7;
	public static final int AT_MSG = 8;
	public static final int AT_WEB2BACK = 9;
	public static final int AT_BLUETOOTH = 10;
	/**
	 * AT_DEFAULT and AT_SELECT both equal 100, so a caller comparing against one also matches the
	 * other, and one switch cannot carry case labels for both.
	 */
	public static final int AT_DEFAULT = 100;
	public static final int AT_SELECT = 100;
	public static final int AT_STOCK_REPORT = 101;

	/**
	 * 判断是否从主页跳入的标记
	 */
	public static boolean AT_FROM_MAIN = false;

	/** 系统控制 */
	public static final int UI_SETTITLE = 88801; // 设置Title
	/**
	 * System control codes step by one from 88801 up to 88838; a new code must not reuse a value
	 * already in this block, or two actions would be indistinguishable.
	 */
	public static final int WEB_RELOADHOME = 88802; // 重新加载首页
	public static final int WEB_ERROR = 88803; // 加载失败
	public static final int WEB_UNLOAD = 88804; // 退出
	public static final int WEB_UNLOAD_ASK = 88805; // 退出,需要询问
	public static final int WEB_UNLOAD_CLEAR = 88806; // 退出,并清除登录信息
	public static final int WEB_LOAD = 88807; // 载入链接
	public static final int WEB_NEW = 88808; // 新建一个WEB窗口
	/** 按钮控制 */
	public static final int WEB_BACK = 88809; // 返回
	public static final int WEB_BACK_DO = 88810; // 执行返回
	public static final int WEB_BACK_DO_FINISH = 88811; // 返回,并关闭
	/** 选择经纬度 */
	public static final int LOCATION_START = 88812; // 启动定位事件
	public static final int LOCATION_INFO = 88813; // 返回选中经纬度信息
	/** 子菜单 */
	public static final int WEBMENU_SHOW = 88814; // 显示菜单
	public static final int WEBMENU_CLICK = 88815; // 交给Js执行菜单点击事件
	/** 消息提醒数 **/
	public static final int WEB_MSG_COUNT = 88816;
	/** 关闭Web */
	public static final int WEB_CLOSE = 88817;
	/** 返回 */
	public static final int WEB_RETURN = 88818;
	/**
	 * WEB_RETURN_DO is the next value after WEB_RETURN, matching the WEB_BACK and WEB_BACK_DO
	 * pair.
	 */
	public static final int WEB_RETURN_DO = 88819;
	/** 弹出消息框 */
	public static final int WEB_ALERT = 88820;
	public static final int WEB_CFM = 88821;
	public static final int WEB_SELECT = 88822;
	/** 运行JS */
	public static final int WEB_JS = 88823;
	/** 系列号完成扫描 */
	public static final int WEB_FINISH_SERIAL = 88824;
	/** web的键盘显示 */
	public static final int WEB_KEY_SHOW = 88825;
	/** web的键盘隐藏 */
	public static final int WEB_KEY_HIDE = 88826;
	/** web的小键盘隐藏/显示 */
	public static final int WEB_KEYPAD_HIDE = 88827;
	public static final int WEB_KEYPAD_SHOW = 88828;
	/** 切换横竖屏 */
	public static final int WEB_LANDSCAPE = 88829;
	public static final int WEB_TOWDA = 88830;
	/** 系统键盘显示/隐藏 */
	public static final int WEB_KEYPAD_SYS_SHOW = 88831;
	public static final int WEB_KEYPAD_SYS_HIDE = 88832;
	public static final int SHOW_HEADER = 88833;
	public static final int HIDE_HEADER = 88834;
	public static final int WEB_IMAGE = 88835;
	public static final int WEB_SAVE_IMAGE = 88836;
	public static final int WEB_JUMP = 88837;
	/**
	 * Highest web code in this block; the next unused value is 88839.
	 */
	public static final int WEB_JUMP_ORDER = 88838;



	/** 其他系统设置 */
	public static final int DOWN_FINSH = 89001; // 下载完成
	/**
	 * Shares the comment of DOWN_FINSH but has its own value, 89002, so the two stay
	 * distinguishable.
	 */
	public static final int DOWN_FINSH_ALL = 89002; // 下载完成
	public static final int DOWN_SIZE_COUNT = 89003; // 下载任务大小
	public static final int DOWN_SIZE_COUNT_IND = 89004; // 修改下载任务大小
	public static final int DOWN_COUNT = 89005;
	public static final int DOWN_ERROR = 89006; // 下载失败
}
