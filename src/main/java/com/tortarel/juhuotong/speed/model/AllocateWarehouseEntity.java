/*
 * Serializable record of string ids that pairs a warehouse side with its linked side, plus a
 * creation time.
 */
package com.tortarel.juhuotong.speed.model;

import java.io.Serializable;

public class AllocateWarehouseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String created;
    public String hangId;
    public String wmsCoId;
    public String linkCoId;
    public String wmsWhId;
    public String linkWhId;
}
