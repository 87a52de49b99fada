package com.tortarel.juhuotong.speed.model;

public enum PAGE_TYPE {
    /**
     * The constant names and ordinals identify the page; renaming or reordering them changes that
     * identity.
     */
    PWD_LOGIN,//账号密码登陆
    CODE_LOGIN,//手机验证码登陆
    REGISTER,//注册
}
