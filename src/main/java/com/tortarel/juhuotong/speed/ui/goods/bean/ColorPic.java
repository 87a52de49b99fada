/*
 * Holds a color string paired with a picture string, set together.
 */
package com.tortarel.juhuotong.speed.ui.goods.bean;

public class ColorPic {
    public String color;
    public String pic;
    public ColorPic(String color,String pic){
        this.color=color;
        this.pic=pic;
    }
}
