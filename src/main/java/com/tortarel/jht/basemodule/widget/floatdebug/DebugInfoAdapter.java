/*
 * Renders each NetWorkEvent as a numbered header plus pretty-printed request arguments and
 * response, with tap and long-press actions on the text views. convert fills the row and registers
 * its child views. The constructor's listeners then copy a long-pressed TextView's text to the
 * clipboard, or switch a tapped one between one line and unlimited lines. Payloads go through
 * getJsonStr, which indents JSON, and then through logContent, which puts a newline before every
 * line.
 */
package com.tortarel.jht.basemodule.widget.floatdebug;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class DebugInfoAdapter extends BaseQuickAdapter<NetWorkEvent, BaseViewHolder> {
    public DebugInfoAdapter() {
        super(R.layout.item_debug_info);
        this.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    copy(textView.getText().toString());
                }
                // Returning true consumes the long press so no further handling runs.
                return true;
            }
        });
        this.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView textView = (TextView) view;
                // A view limited to one line expands to unlimited lines; any other limit collapses
                // it to one line.
                if (textView.getMaxLines() > 1) {
                    textView.setMaxLines(1);
                } else {
                    textView.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }


    private void copy(String text) {
        CopyUtil.copyLabel(mContext, text, "已复制到剪切板");
    }

    @Override
    protected void convert(BaseViewHolder helper, NetWorkEvent item) {

        // The number counts down from the list size: with 5 items, position 0 shows 5 and position
        // 4 shows 1, so the newest entry at the top carries the highest number.
        helper.setText(R.id.tv_header, (getData().size() - helper.getAbsoluteAdapterPosition() + "") + "   " + item.getUrl() + "   " + item.getMethod());
        TextView requestTv = helper.getView(R.id.tv_args);

        Timber.tag("123===").d("requestTv 行数：" + requestTv.getMaxLines());
        helper.setText(R.id.tv_args, "请求参数：\n" + prettyFormatJson(item.getArgs()));
        TextView responseTv = helper.getView(R.id.tv_content);
        Timber.tag("123===").d("responseTv 行数：" + responseTv.getMaxLines());
        helper.setText(R.id.tv_content, "返回参数：\n" + prettyFormatJson(item.getResponse()));
        // Only the argument and response views toggle on tap, while all three text views copy on
        // long press.
        helper.addOnClickListener(R.id.tv_content);
        helper.addOnClickListener(R.id.tv_args);
        helper.addOnLongClickListener(R.id.tv_header);
        helper.addOnLongClickListener(R.id.tv_content);
        helper.addOnLongClickListener(R.id.tv_args);
    }

    private String prettyFormatJson(String json) {
        return logContent(getJsonStr(json));
    }

    /**
     * Trimmed text starting with { or [ is parsed and reindented by two spaces; other text is
     * returned trimmed and unchanged, and empty input or JSON that fails to parse yields an empty
     * string.
     */
    private String getJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            String message = json.trim();

            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                message = jsonObject.toString(2);
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                message = jsonArray.toString(2);
            }
            return message;
        } catch (Exception e) {
            return "";
        }
    }

    private String logContent(String json) {
        // Prepending "\n" to every piece makes the result start on a fresh line after the label;
        // "a\nb" becomes "\na\nb", and empty input becomes "\n".
        String[] lines = json.split(System.getProperty("line.separator"));
        StringBuilder jsonContent = new StringBuilder();
        for (String line : lines) {
            jsonContent.append("\n").append(line);
        }
        return jsonContent.toString();
    }
}
