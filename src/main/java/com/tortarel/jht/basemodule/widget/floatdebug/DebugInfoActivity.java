/*
 * Lists the captured network events while the floating debug button is hidden. onCreate hides the
 * button through FloatActionController before initView binds a DebugInfoAdapter to the
 * RecyclerView. onDestroy shows the button again, so each hide is paired with a show over the
 * screen's life.
 */
package com.tortarel.jht.basemodule.widget.floatdebug;

import android.os.Bundle;

import java.util.ArrayList;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.old.base.BaseActivity;

public class DebugInfoActivity extends BaseActivity {
    private DebugInfoAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_httppack_layout);
        FloatActionController.getInstance().hide();
        initView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DebugInfoAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Binds a snapshot of the shared list, so events added later do not change the adapter's data.
        mAdapter.setNewData(new ArrayList<>(FloatWindowManager.mDataList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatActionController.getInstance().show();
    }
}
