/*
 * Serializable data holder pairing a label name with an enabled flag.
 */
package com.tortarel.juhuotong.speed.ui.mine.bean;

import java.io.Serializable;

public class ClientLabelModel implements Serializable {
    public String name;
    public boolean enable;
}
