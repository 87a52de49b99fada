/*
 * Presents a message at a severity level in one of three ways: a toast, a level dialog with its
 * own icon, title and sound, or a registration dialog that accepts keyboard input. showError picks
 * the path from the level, and showLevel234 shows exception-like messages by their getMessage
 * text. The last level dialog is kept in adb and mDialog so that dismissToast can close it. Its
 * confirm button clears adb and then either refocuses an EditText or sends an empty Message to a
 * Handler.
 */
package com.tortarel.jht.basemodule.old.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ErrorInfoUtil{
	/**
	 * Levels 0 to 4 choose the dialog's title, icon and sound, except 1, which gives a toast.
	 * Level 5 opens the registration dialog, and only the two-argument showError handles it.
	 */
	final static public int LEVEL_INFO = 0;
	final static public int LEVEL_TOAST = 1;
	final static public int LEVEL_WARN = 2;
	final static public int LEVEL_ERROR = 3;
	final static public int LEVEL_FATAL = 4;
	final static public int REG_PHONE = 5;
	private Activity mContext;
	private WeakReference<Activity> mWeakReference;
	private SoundUtil mSoundUtil;
	private AlertDialog.Builder adb;
	private AlertDialog mDialog;
	private LayoutInflater inflater;

	/**
	 * The activity must be non-null, since its layout inflater is fetched here.
	 */
	public ErrorInfoUtil(Activity text,SoundUtil soundUtil){
		mWeakReference = new WeakReference<Activity>(text);
		mContext = mWeakReference.get();
		mSoundUtil = soundUtil;
		inflater = mContext.getLayoutInflater();
	}

	public void showError(Object message) {
		showError(message, LEVEL_WARN);
	}

	public void showError(Object message, int level){
		if(level==LEVEL_TOAST){
			showToast(message);
		}else if(level==REG_PHONE){
			show_reg(message,null);
		}else {
			// Exceptions are recognised by a class name containing "ception". An
			// IllegalStateException message is therefore printed here and logged again through
			// Timber in showLevel234.
			if (message != null && message.getClass().getName().indexOf("ception") >= 0) {
				((Exception) message).printStackTrace();
			}
			showLevel234(message,level,null,null);
		}
	}

	public void showError(Object message, int level, EditText edit) {
		if (level == LEVEL_TOAST) {
			showToast(message);
		} else{
			showLevel234(message,level,edit,null);
		}
	}

	public void showError(Object message, int level, Handler hander) {
		if(level==LEVEL_TOAST){
			showToast(message);
		}else{
			showLevel234(message,level,null,hander);
		}
	}

	/**
	 * Any level other than 0, 2 and 3 reaches the last branch. For example, level 4, or level 5
	 * passed through the EditText or Handler overload, shows "严重错误" with the danger icon and the
	 * air sound.
	 */
	private void showLevel234(Object message, int level, final EditText mEditText, final Handler mHandler){
		try{
			adb = new android.app.AlertDialog.Builder(mContext);
			final View view = inflater.inflate(R.layout.customer_dialog, null);
			TextView mTextView = (TextView) view.findViewById(R.id.dialog_mesage_txt);
			ImageView mImageView = (ImageView) view.findViewById(R.id.dialog_icon_img);
			// For a String message the class name is java.lang.String, so its toString text is
			// shown; for new IllegalStateException("x") the name contains "ception" and "x" is
			// shown.
			String type = message == null ? "" : message.getClass().getName();
			if(message==null){
				mTextView.setText("系统错误");
			}else if (type.indexOf("ception") >= 0) {
				Exception ex = (Exception) message;
				mTextView.setText(ex.getMessage());
				Timber.e(ex);
			} else {
				mTextView.setText(message.toString());
			}

			if (level == LEVEL_INFO) {
				mSoundUtil.playEnd();
				adb.setTitle("操作提示");
				mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_succes));
			} else if (level == LEVEL_WARN) {
				mSoundUtil.playTip();
				adb.setTitle("温馨提示");
				mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
			} else{
				mSoundUtil.playAir();
				if (level == LEVEL_ERROR){
					adb.setTitle("错误");
					mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_careful));
				} else {
					adb.setTitle("严重错误");
					mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_danger));
				}
			}
			adb.setView(view);
			adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// adb is set to null so that dismissToast no longer acts on this dialog. When
					// an EditText is given it takes focus and the Handler is not notified.
					dialog.cancel();
					adb = null;
					if (mEditText != null) {
						mEditText.requestFocus();
					} else {
						if (mHandler != null){
							mHandler.sendMessage(new Message());
						}
					}
				}
			});
			// Back cannot close the dialog; only the confirm button or dismissToast does.
			adb.setCancelable(false);
			mDialog = adb.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	private void show_reg(Object message,final Handler mHandler) {
		try{
			// show() runs before setContentView because AlertDialog installs its own layout when
			// first shown; setting the view afterwards keeps alert_dialog_reg in place. Both
			// buttons only cancel.
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// 设置窗口的内容页面,alert_dialog_reg.xml文件中定义view内容
			window.setContentView(R.layout.alert_dialog_reg);

			TextView txtView = (TextView) window.findViewById(R.id.tv_message_1);
			// A null message shows the fixed system-error text, as in the level dialog.
			txtView.setText(message == null ? "系统错误" : message.toString());
			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});

			Button ok = (Button) window.findViewById(R.id.btn_confirm);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			// AlertDialog marks its window as not needing the keyboard; clearing these flags and
			// asking for a visible soft input lets text fields in the layout take typing.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	public void showToast(Object message) {
		// Toasts get the same tip sound as a LEVEL_WARN dialog.
		mSoundUtil.playTip();
		// A null message shows the fixed system-error text, as in the level dialog.
		ToastUtil.getInstance().showToast(message == null ? "系统错误" : message.toString());
	}

	/**
	 * Only dialogs from showLevel234 on this same instance are reached; registration dialogs and
	 * toasts are not tracked.
	 */
	public void dismissToast() {
		// Closes the dialog last shown, unless the user has confirmed it already.
		if(adb!=null && mDialog!=null)
			mDialog.dismiss();
	}
}
