package com.tortarel.JustErp.lib.utils.com;

/**
 * 网页数字键盘的按键："0"~"9"、"."、"-"、"enter"(确定)、"sys_imm"(换系统键盘)；删除键走 onKeyBack
 */
public interface OnKeyboardDownListenter {
    void onKeyValue(String keyVal);

    void onKeyBack();
}
