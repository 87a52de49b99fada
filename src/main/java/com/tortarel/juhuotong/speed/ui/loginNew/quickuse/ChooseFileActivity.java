/*
 * Searches the device folder tree from FileUtils.getRootDir for .xls and .xlsx files on a
 * background thread and returns the file the user picks. Matching files are added to the list one
 * by one on the UI thread while the scan runs. A tip dialog shows the folder being scanned, and
 * its button sets forbidSearch so the walk stops listing folders and adding files. The dialog is
 * dismissed once the walk returns. A tap confirms the chosen file and sends its name and path back
 * as the activity result, and a long press offers to delete it.
 */
package com.tortarel.juhuotong.speed.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.utils.customservice.FileUtils;
import com.tortarel.juhuotong.speed.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChooseFileActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private Madapter mAdapter;
    Thread thread;
    /**
     * Set to true on the UI thread by the dialog's stop button and read by the scanning thread in
     * recursionFile; once set, no further folder is listed and no file is added, though the loop
     * over the current array still runs to its end.
     */
    private boolean forbidSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        initView();
    }

    private void initView() {
        initTitleLayout("选择文件");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Madapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                List<File> list = mAdapter.getData();
                // The position is checked against the adapter's current data, so an out-of-range
                // index opens no dialog.
                if (list == null || position<=-1||position>=list.size()) {
                    return;
                }
                final File file = list.get(position);
                JhtDialog.showConfirm(ChooseFileActivity.this, "确认选择【" + file.getName() + "】?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The keys "name" and "path" are the extras ImportGoodsActivity reads when
                        // it gets RESULT_OK.
                        intent.putExtra("name", file.getName());
                        intent.putExtra("path", file.getPath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                List<File> list = mAdapter.getData();
                if (list == null || position<=-1||position>=list.size()) {
                    return false;
                }
                final File file = list.get(position);
                JhtDialog.showConfirm(ChooseFileActivity.this, "确认删除【" + file.getName() + "】？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is deleted from storage, then the row at the position captured
                        // when the long press happened is removed.
                        file.delete();
                        mAdapter.remove(position);
                    }
                });
                return false;
            }
        });

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> result = new ArrayList<>();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Timber.d("time=s %s", DateUtil.getNowTime(DateUtil.YMDHMS));
                // The walk runs on this worker thread; every view change it causes is posted with
                // runOnUiThread.
                recursionFile(new File(FileUtils.getRootDir(ChooseFileActivity.this)), result);
                Timber.d("time=e %s", DateUtil.getNowTime(DateUtil.YMDHMS));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // jhtDialog is created only when the walk reaches its first subfolder, so
                        // it can still be null if the root has no subfolders.
                        if (jhtDialog!=null){
                            jhtDialog.dismiss();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    JhtDialog jhtDialog;


    String path;
    /**
     * Reads the shared field path when it runs rather than when it is posted, so a queued run can
     * show a later folder than the one that posted it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showDialog(path);
        }
    };

    private void showDialog(String path) {
        String content = "正在检索目录" + path + "...";


        // The dialog is built and shown once; later calls only replace its text.
        if (jhtDialog==null){
            jhtDialog= new JhtDialog(this).setType(JhtDialog.TYPE.TIP).setContent(content)
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forbidSearch=true;
                            try {
                                thread.interrupt();
                            }catch (Exception e){}
                        }
                    }).setSureText("停止检索").hideCloseBtn();
            jhtDialog.show();
        }
        // setHeight fixes the content box at 150dp on every call, so the dialog keeps the same
        // size whatever the length of the path.
        jhtDialog.getContentText().setHeight(ViewUtil.dp2px(this,150));
        jhtDialog.setContent(content);
    }

    /**
     * Depth-first walk: each subfolder first posts its path to the dialog and is then searched.
     * The suffix test is case-sensitive, so "a.xlsx" matches but "a.XLSX" does not.
     */
    public void recursionFile(File f, List<String> list) {
        // listFiles returns null when the folder can't be read, and that folder is then skipped.
        File[] files = f.listFiles();// 列出所有文件
        if (files != null&&!forbidSearch) {
            for (final File file : files) {
                if (file.isDirectory()) {// 如果是文件夹
                    path = file.getPath();
                    runOnUiThread(runnable);
                    recursionFile(file, list);
                } else {
                    if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
                        // The flag is checked again here because the stop button can be pressed
                        // while this loop is still running.
                        if (!forbidSearch) {
                            list.add(file.getAbsolutePath());
                            // Adapter data is changed only on the UI thread; file is final so the
                            // posted task can capture it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.addData(file);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row uses item_file and shows the file name and its full path.
     */
    class Madapter extends BaseQuickAdapter<File, BaseViewHolder> {

        public Madapter() {
            super(R.layout.item_file);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            helper.setText(R.id.tv_name, item.getName());
            long len = item.length();
            helper.setText(R.id.tv_summary, item.getPath());
        }
    }
}
