package com.tortarel.JustErp.lib.logic.model;

/**
 * 用户信息
 * 
 */
public class UserInfo {
}
