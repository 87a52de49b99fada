/*
 * Lists size specifications loaded from the server, lets the user add, copy, edit or delete them,
 * and saves the whole color and size lists back together. handleDefaulProperties(false) fetches
 * both lists into colorList and sizeList. Each change edits sizeList locally, then
 * handleDefaulProperties(true) posts both lists and, on success, reloads them, so the rows shown
 * are the server's sorted copy. The add/copy/edit dialog checks input through handleSizeOk before
 * any save. When started with the extra Action set to "Select", tapping a size returns it to the
 * caller.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.SizeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsSizeGroupSetActivity extends BaseActivity {

    private SizeAdapter mSizeAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Never edited here; it is kept only so that a save, which stores colors and sizes in one
     * request, sends the loaded colors back with the sizes.
     */
    private ArrayList<String> colorList=new ArrayList<>();
    /**
     * Size entries with combos joined by ASCII commas; adapter positions are used directly as
     * indexes into this list for delete and edit.
     */
    private ArrayList<String> sizeList=new ArrayList<>();
    private ImageView btn_add;
    /**
     * True when the caller asked to pick a size; only then does a tap on the size text finish with
     * that size as the result.
     */
    private boolean isSelect=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_size_group_set);
        initView();
        // Loads the stored lists on start; until the response arrives the adapter has no data and
        // shows the empty view set in initView.
        handleDefaulProperties(false);
    }

    private void initView() {
        initTitleLayout("规格列表");
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandleSizePopu(Type.ADD,"",-1);
            }
        });
        if(getIntent().hasExtra("Action") && getIntent().getStringExtra("Action").equals("Select")){
            isSelect=true;
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSizeAdapter = new SizeAdapter();
        mSizeAdapter.bindToRecyclerView(mRecyclerView);
        mSizeAdapter.setHeaderFooterEmpty(false,true);
        mSizeAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mSizeAdapter.setEmptyView(R.layout.layout_empty);
        mSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Edit, copy and delete fall through to the swipe-menu reset below so the opened
                // row closes, while the size-text tap returns early and skips it.
                switch (view.getId()) {
                    case R.id.btn_edit:
                        showHandleSizePopu(Type.EDIT,mSizeAdapter.getData().get(position),position);
                        break;
                    case R.id.btn_copy:
                        showHandleSizePopu(Type.COPY,mSizeAdapter.getData().get(position),position);
                        break;
                    case R.id.btn_del:
                        JhtDialog.showConfirm(GoodsSizeGroupSetActivity.this, "确定删除【" + mSizeAdapter.getData().get(position) + "】？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the tapped position and then saves; the save's
                                // success path reloads and re-sorts the list.
                                sizeList.remove(position);
                                handleDefaulProperties(true);
                            }
                        });
                        break;
                    case R.id.tv_size:
                        // Outside select mode, tapping the size text does nothing.
                        if(isSelect){
                            Intent intent=new Intent();
                            intent.putExtra("size",mSizeAdapter.getData().get(position));
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        }
                        return;
                }
                EasySwipeMenuLayout contentView = EasySwipeMenuLayout.getViewCache();
                if(null != contentView){
                    contentView.resetStatus();
                }
            }
        });
    }
    /**
     * 读取或保存颜色、尺码属性
     */
    private void handleDefaulProperties(final boolean isSave){
        // Empty for a load; for a save it holds one JSON string with the keys color and size, e.g.
        // {"color":[...],"size":["S,M,L","XL"]}.
        ArrayList postData = new ArrayList();
        if(isSave){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("color",colorList);
            jsonObject.put("size",sizeList);
            postData.add(jsonObject.toJSONString());
        }
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", isSave ? "SaveItemProperties" :"GetItemProperties", postData, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String msg) {
                DialogJst.stopLoading();
                if(isSave){
                    showToast("操作成功");
                    // Reloads after saving so the adapter shows the stored, sorted list rather
                    // than the locally appended order.
                    handleDefaulProperties(false);
                }else{
                    JSONObject jsonObject = (JSONObject) data;
                    if(jsonObject != null){
                        if(jsonObject.containsKey("color")){
                            JSONArray colorArray = jsonObject.getJSONArray("color");
                            colorList = (ArrayList<String>) JSONObject.parseArray(colorArray.toJSONString(),String.class);
                        }
                        if(jsonObject.containsKey("size")){
                            JSONArray sizeArray = jsonObject.getJSONArray("size");
                            // 存在尺寸包含 “/”的情况, 需要进行处理
                            sizeList = (ArrayList<String>) JSONObject.parseArray(sizeArray.toJSONString().replace(" / ",",").replace("，",","),String.class);
                            // Plain case-sensitive String ordering, e.g. "L" sorts before "M" and
                            // "XL", and uppercase letters sort before lowercase ones.
                            Collections.sort(sizeList, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareTo(o2);
                                }
                            });
                            // New data reaches the adapter only when the response has a size key;
                            // otherwise the previous rows stay.
                            mSizeAdapter.setNewData(sizeList);
                        }
                    }

                }
            }
            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSizeGroupSetActivity.this,msg);
                if(isSave){
                    // Shows the unsaved local change, then reloads the stored list from the server.
                    mSizeAdapter.notifyDataSetChanged();
                    handleDefaulProperties(false);
                }
                return;
            }
        });
    }
    public enum Type{
        ADD,COPY,EDIT
    }
    /**
     * Created on first use and then reused, so the input filter is installed once; each call
     * changes only the title, text and confirm listener.
     */
    JhtDialog mHandleSizeDialog;
    private void showHandleSizePopu(final Type type, String value,final int position){
        if(mHandleSizeDialog==null){
            mHandleSizeDialog=new JhtDialog(this).setType(JhtDialog.TYPE.INPUT_TEXT);
            // Returning "" drops the typed text and null keeps it. Only an insert of exactly one
            // space or one comma (ASCII or full-width) is checked: a space is refused at the
            // start, at the end or next to a comma, and a comma is refused at the start or next to
            // another comma, e.g. typing "," after "S," is dropped.
            mHandleSizeDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String dest_string = dest.toString();
                    if (source.toString().equals(" ")) {
                        if (dstart == 0)
                            return "";
                        else if (dstart == dest_string.length())
                            return "";
                        else if (dstart - 1 > -1 && (dest_string.substring(dstart - 1, dstart).equals(",") || dest_string.substring(dstart - 1, dstart).equals("，")))
                            return "";
                        else if (dstart + 1 <= dest_string.length() && (dest_string.substring(dstart, dstart + 1).equals(",") || dest_string.substring(dstart, dstart + 1).equals("，")))
                            return "";
                    }
                    if (source.toString().equals(",") || source.toString().equals("，")) {
                        if (dstart == 0)
                            return "";
                        else if (dstart - 1 > -1 && (dest_string.substring(dstart - 1, dstart).equals(",") || dest_string.substring(dstart - 1, dstart).equals("，")))
                            return "";
                        else if (dstart + 1 <= dest_string.length() && (dest_string.substring(dstart, dstart + 1).equals(",") || dest_string.substring(dstart, dstart + 1).equals("，")))
                            return "";
                    }
                    return null;
                }
            }});
        }
        if(type == Type.ADD){
            // Only the add case sets the hint, which asks for several sizes separated by commas;
            // copy keeps the add title because it saves the prefilled text as a new entry.
            mHandleSizeDialog.setTitle("添加规格").setHint("请输入规格，多个规格之间用逗号隔开").setText("");
        }
        else if(type == Type.COPY){
            mHandleSizeDialog.setTitle("添加规格").setText(value);
        }else if(type == Type.EDIT){
            mHandleSizeDialog.setTitle("编辑规格").setText(value);
        }
        // Set again on every call so the listener captures this call's type and position.
        mHandleSizeDialog.setOnSureClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hands its input box over as the clicked view's tag.
                EditText inputEdit = (EditText) v.getTag();
                String newValue = inputEdit.getText().toString();
                // Drops one trailing comma, e.g. "S,M," becomes "S,M".
                if (newValue.endsWith(",") || newValue.endsWith("，")) {
                    newValue = newValue.substring(0, newValue.length() - 1);
                }
                // On empty input or a failed check the dialog stays open so the text can be
                // corrected.
                if(!StringUtil.isEmpty(newValue) && handleSizeOk(type,newValue,position)){
                    handleDefaulProperties(true);
                    mHandleSizeDialog.dismiss();
                    hideInputSoft(inputEdit);
                }

            }
        });
        mHandleSizeDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }
    /**
     * Returns true and shows a toast when newValue equals an existing entry, ignoring case and
     * ASCII/full-width comma differences, or when both are combos holding the same sizes in any
     * order.
     */
    private boolean hasSameSize(String newValue){
        // Normalized once here: full-width commas become ASCII and letters lowercase, so every
        // later comparison uses this form.
        String regex=newValue.replace("，",",").toLowerCase();
        if(sizeList.contains(regex)){
            showToast("尺码【"+regex+"】已存在，请重新输入");
            return true;
        }
        //新的值里边 逗号，文字可以颠倒的，只要是 逗号 文字的组合 ，都算重复
        for (String existSize:sizeList){
            if (existSize.toLowerCase().equals(regex.toLowerCase())){
                showToast("尺码【"+regex+"】已存在，请重新输入");
                return true;
            }
            // Two combos count as the same group when they have equal item counts and removing the
            // new sizes from the existing ones leaves nothing, e.g. existing "S,M,L" against new
            // "l,s,m" gives three items each and nothing remains.
            if (existSize.contains(",") && regex.contains(",")){
                List<String> existSizes=StringUtil.stringToList(existSize.toLowerCase(),",");
                List<String> newSizes=StringUtil.stringToList(regex.toLowerCase(),",");
                // Different counts are never treated as the same group, e.g. "S,M" against
                // "S,M,L".
                if (existSizes.size()!=newSizes.size()){
                    continue;
                }else {
                    existSizes.removeAll(newSizes);
                    if (existSizes.isEmpty()){
                        showToast("尺码组【"+regex+"】已存在，请重新输入");
                        return true;
                    }
                }
            }
        }
        return false;
    }
    //处理尺码
    private boolean handleSizeOk(Type type,String newValue,int position){
        //先判断自身是否有 重复的
      String editedSize = type == Type.EDIT ? sizeList.remove(position) : null;
      boolean hasSame = hasSameSize(newValue);
      if (editedSize != null){
          sizeList.add(position, editedSize);
      }
      if (hasSame){
          return false;
      }

        // Also rejects a combo that repeats a size within itself, e.g. "S,M,S".
        ArrayList<String>  sameSize=getSameSizeList(newValue);
        if (sameSize.size()>0){
            showToast("存在重复的尺码，"+sameSize.toString()+",不能保存，请重新输入");
            return false;
        }
       if(type == Type.ADD || type == Type.COPY){
            // New entries are appended with ASCII commas; their final order comes from the sort
            // after the save reloads the list.
            sizeList.add(newValue.replace("，",","));
        }else if(type == Type.EDIT){
            // Replaces the entry in place, keeping its index.
            sizeList.remove(position);
            sizeList.add(position,newValue.replace("，",","));
        }
        return true;
    }

    /**
     * Splits on commas after normalizing full-width ones and collects each size that occurs more
     * than once, listing it once, e.g. "S,M,S,S" gives [S]. The comparison is case-sensitive, so
     * "S,s" reports nothing here.
     */
    private ArrayList<String> getSameSizeList(String newValue) {
        ArrayList<String> sameList=new ArrayList<>();
        newValue=newValue.replace("，",",");
        String[] size=newValue.split(",");
        // A single element is a plain size rather than a combo, so it cannot repeat within itself.
        if (size==null || size.length<=1){
            //说明不是组合
            return sameList;
        }else {
            ArrayList<String> list = new ArrayList<>();
            for (String sizeStr : size) {
                if (!list.contains(sizeStr)) {
                    list.add(sizeStr);
                } else {
                    if (!sameList.contains(sizeStr)) {
                        //有重复
                        sameList.add(sizeStr);
                    }
                }
            }
            return sameList;
        }
    }
}
