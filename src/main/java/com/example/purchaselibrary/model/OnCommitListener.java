/*
 * Callback interface that hands one committed item, of any type, to its listener.
 */
package com.example.purchaselibrary.model;

public interface OnCommitListener {
    void onCommit(Object item);
}
