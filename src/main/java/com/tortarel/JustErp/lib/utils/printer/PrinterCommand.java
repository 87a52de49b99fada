package com.tortarel.JustErp.lib.utils.printer;

/**
 * 打印机使用的指令集：ESC(票据)、TSC(标签)
 */
public enum PrinterCommand {
    ESC,
    TSC
}
