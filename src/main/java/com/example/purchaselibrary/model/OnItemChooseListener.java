/*
 * Callback interface that hands one chosen item, as a string, to its listener.
 */
package com.example.purchaselibrary.model;

public interface OnItemChooseListener {
    void onItemChoose(String item);
}
