/*
 * Holds a list of CommonFucModel behind a BaseAdapter for list-style views. An unset list makes
 * getCount return 0 and getItem return null, and item ids equal positions.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortarel.juhuotong.speed.ui.home.model.bean.CommonFucModel;

import java.util.ArrayList;

/**
 * 应用列表
 */
public class CommonFunAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CommonFucModel> mApps;
    private LayoutInflater mLayoutInflater;

    public CommonFunAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setAdapterData(ArrayList<CommonFucModel> apps) {
        // Only the reference is kept and no notify call is made, so the caller must refresh the
        // view after setting data.
        this.mApps = apps;
    }

    @Override
    public int getCount() {
        if (null == mApps) {
            return 0;
        }
        return mApps.size();
    }

    @Override
    public CommonFucModel getItem(int position) {
        if (null == mApps) {
            return null;
        }
        // The position must lie within the list, or ArrayList.get throws.
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        return convertView;
    }
}
