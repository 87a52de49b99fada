/*
 * Serializable holder for a warehouse's co_id and name, with a clone that copies both fields into
 * a new instance.
 */
package com.tortarel.juhuotong.speed.warehouse.model;

import java.io.Serializable;

public class WareHouseModifyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String co_id;
    public String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        WareHouseModifyEntity entity = new WareHouseModifyEntity();
        try {
            entity.co_id = this.co_id;
            entity.name = this.name;
        } catch (Throwable e) {
        }
        return entity;
    }
}
