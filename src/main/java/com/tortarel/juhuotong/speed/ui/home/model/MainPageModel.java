/*
 * Model layer of the inventory main menu; its only method, requestMenuData, has an empty body, so
 * calling it has no effect here.
 */
package com.tortarel.juhuotong.speed.ui.home.model;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.speed.ui.home.contract.MainPageContract;

/**
 * 进销存主菜单：model层
 */
public class MainPageModel extends BaseModel implements MainPageContract.IMainPageModel {


    @Override
    public void requestMenuData() {
    }
}
