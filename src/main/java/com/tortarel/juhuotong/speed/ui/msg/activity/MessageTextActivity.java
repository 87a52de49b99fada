/*
 * Shows one message's text and sending time, both read from the launching intent's extras "txt"
 * and "time". MsgActivity.pageChange supplies these for its "text" case. The back button closes
 * the screen with a slide animation.
 */
package com.tortarel.juhuotong.speed.ui.msg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;

public class MessageTextActivity extends BaseActivity{
	 private View backBtn; 
	 private TextView infoText ; 
	 private TextView timeText ; 
	 private TextView titleTxt;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_text) ; 
		this.initComponse();
		// initComponse must run first, because initValue writes into the views it binds.
		this.initValue() ; 
	}
	private void initComponse(){
		backBtn = findViewById(R.id.top_back_btn) ; 
		titleTxt = (TextView) findViewById(R.id.top_title) ; 
		infoText = (TextView) findViewById(R.id.message_info_text) ; 
		timeText = (TextView) findViewById(R.id.msessage_time_text) ; 
		backBtn.setOnClickListener(btnClick) ; 
	}
	/**
	 * Sets the same title on the top_title view and through BaseActivity.initTitleLayout.
	 */
	private void initValue(){
		titleTxt.setText("消息详情") ; 
		this.initTitleLayout("消息详情");
		Bundle extras = this.getIntent().getExtras();
		// With no extras, the two text views keep their layout defaults.
		if(extras != null){
			infoText.setText(extras.getString("txt" )) ; 
			// A missing "time" extra is concatenated as the text "null" inside the brackets.
			timeText.setText("发送时间：["+extras.getString("time" )+"]") ; 
		}
	}
	View.OnClickListener btnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == backBtn ){
				MessageTextActivity.this.finish() ; 
				// Uses the left/right pair, which mirrors the right/left pair MsgActivity uses
				// when opening this screen.
				MessageTextActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};
}
