/*
 * Edits one short text value of at most four characters, starting from the "text" extra if given.
 * The title-bar save action returns the value to the caller under the same "text" extra with
 * RESULT_OK and finishes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;

public class InputSetActivity extends BaseActivity {

    private EditText mInputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_set);
        initView();
    }

    private void initView(){
        initTitleLayout("设置前缀");
        mInputEdit = (EditText) findViewById(R.id.ed_input);
        // The length filter also applies to setText below, so a longer incoming extra is cut to
        // four characters.
        mInputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        String text = getIntent().getStringExtra("text");
        if(text != null){
            mInputEdit.setText(text);
        }
        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever is in the box, including an empty string; nothing is checked
                // before finishing.
                String text = mInputEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("text",text);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
