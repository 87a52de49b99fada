/*
 * Shows a vertical list backed by a freshly created BinAdapter. No data is handed to the adapter
 * here, and this class sets no title and handles no clicks.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BinAdapter;

/**
 * 仓位设置（BasicSettingActivity 打开）：仓位列表，每行一个 BinAdapter 的勾选项。
 * 取仓位的接口在代码里没有出现，列表从空开始。
 */
public class BinSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bin_setting);
        RecyclerView rv = findViewById(R.id.rv_bin);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new BinAdapter());
    }
}
