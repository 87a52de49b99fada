/*
 * Shows the app's standard pop-ups for an Activity: level-based error dialogs and toasts handed to
 * ErrorInfoUtil, confirm dialogs that tell callers which button was pressed by sending an empty
 * Message to a Handler, and one shared loading spinner. Each error call builds a fresh
 * ErrorInfoUtil through getError, after initialising the SoundUtil singleton with the application
 * context. The spinner lives in the static prosDialog field, so startLoading and stopLoading act
 * on whichever dialog was started last, whatever activity started it.
 */
package com.tortarel.jht.basemodule.old.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.ActivityUtil;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class DialogJst {

	/**
	 * Returns null for a null activity, which turns every showError overload into a silent no-op;
	 * otherwise SoundUtil.init is called again on each call, with the application rather than the
	 * activity.
	 */
	private static ErrorInfoUtil getError(Activity mActivity){
		if(mActivity == null){
			return null;
		}
		SoundUtil soundUtil = SoundUtil.getInstance();
		soundUtil.init(mActivity.getApplication());
		return new ErrorInfoUtil(mActivity,soundUtil);
	}

	/**
	 * Without a level the message is shown at ErrorInfoUtil.LEVEL_WARN, which is the "温馨提示" dialog
	 * with the tip sound.
	 */
	public static void showError(Activity mActivity, Object message) {
		ErrorInfoUtil errorInfoUtil = getError(mActivity);
		if (errorInfoUtil == null) {
			return;
		}
		errorInfoUtil.showError(message);
	}

	/**
	 * Level 1 gives a toast, level 5 the registration dialog, and any other value a level dialog;
	 * for example, level 3 shows the "错误" title with the air sound.
	 */
	public static void showError(Activity mActivity, Object message, int level) {
		ErrorInfoUtil errorInfoUtil = getError(mActivity);
		if (errorInfoUtil == null) {
			return;
		}
		errorInfoUtil.showError(message, level);
	}

	public static void dismissError(Activity mActivity) {
		ErrorInfoUtil errorInfoUtil = getError(mActivity);
		if (errorInfoUtil == null) {
			return;
		}
		errorInfoUtil.dismissToast();
	}

	public static void showError(Activity mActivity, Object message, int level,
			EditText edit) {
		ErrorInfoUtil errorInfoUtil = getError(mActivity);
		if (errorInfoUtil == null) {
			return;
		}
		errorInfoUtil.showError(message, level);
	}

	/**
	 * The handler receives an empty Message when the level dialog's confirm button is pressed.
	 * With level 1 a toast is shown and the handler is never called. Level 5 is not special-cased
	 * on this path, so it falls through to the "严重错误" dialog.
	 */
	public static void showError(Activity mActivity, Object message, int level,
			Handler hander) {
		ErrorInfoUtil errorInfoUtil = getError(mActivity);
		if (errorInfoUtil == null) {
			return;
		}
		errorInfoUtil.showError(message, level, hander);
	}

	/**
	 * mActivity must not be null, because isFinishing is called outside the try. A finishing
	 * activity gets no dialog, and failures while showing the dialog are only printed. AlertDialog
	 * closes itself after the button click, so the handler only serves as a notification.
	 */
	public static void sendShowMessage(Activity mActivity, String message,
			final Handler exHandle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity).setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (exHandle != null) {
											exHandle.sendMessage(new Message());
										}
									}
								}).create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancel only closes the dialog and sends nothing; the back key also closes it without a
	 * message, because the builder leaves it cancelable.
	 */
	public static void sendConfrimMessage(Activity mActivity, String message,
			final Handler exHandle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage(message)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (exHandle != null) {
											exHandle.sendMessage(new Message());
										}
									}
								}).create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as sendConfrimMessage with the cancel label "取消重拣"; only confirm reaches the
	 * handler.
	 */
	public static void sendConfrimPickSeedMessage(Activity mActivity, String message,
			final Handler exHandle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage(message)
						.setNegativeButton("取消重拣",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										if (exHandle != null) {
											exHandle.sendMessage(new Message());
										}
									}
								}).create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the single-handler version, cancel also notifies cancelHandle; closing with back
	 * still sends to neither handler.
	 */
	public static void sendConfrimMessage(Activity mActivity, String message,
			final Handler commitHandle, final Handler cancelHandle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage(message)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (cancelHandle != null) {
											cancelHandle.sendMessage(new Message());
										}
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (commitHandle != null) {
											commitHandle.sendMessage(new Message());
										}
									}
								}).create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "开启" posts to yesHandle and "关闭" to noHandle; a null handler leaves that button simply
	 * closing the dialog.
	 */
	public static void sendConfrimOpenMessage(Activity mActivity,
			String message, final Handler yesHandle, final Handler noHandle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity)
						.setTitle("选择确认")
						.setMessage(message)
						.setPositiveButton("开启",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (yesHandle != null) {
											yesHandle.sendMessage(new Message());
										}
									}
								})
						.setNegativeButton("关闭",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (noHandle != null) {
											noHandle.sendMessage(new Message());
										}
									}
								}).create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The caller's listeners are attached as given; a null listener leaves that button closing the
	 * dialog with no other effect.
	 */
	public static void sendConfrimOpenMessageWithAction(Activity activity,
																  String message, android.content.DialogInterface.OnClickListener postive,
																  android.content.DialogInterface.OnClickListener negative) {
		if(!activity.isFinishing()){
			try {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage(message)
						.setNegativeButton("取消",negative)
						.setPositiveButton("确认",postive).create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same as the four-argument sendConfrimOpenMessage, except that the caller supplies the button
	 * labels.
	 */
	public static void sendConfrimOpenMessage(Activity mActivity,
			String message, final Handler yesHandle, final Handler noHandle,
			String yesTitle, String noTitle) {
		if (!mActivity.isFinishing()) {
			try {
				new AlertDialog.Builder(mActivity)
						.setTitle("选择确认")
						.setMessage(message)
						.setPositiveButton(yesTitle,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (yesHandle != null) {
											yesHandle.sendMessage(new Message());
										}
									}
								})
						.setNegativeButton(noTitle,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (noHandle != null) {
											noHandle.sendMessage(new Message());
										}
									}
								}).create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载数据动画
	 */
	public static Dialog createLoadingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_new, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

		// The dialog is returned unshown, with the animation already started on its image.
		return loadingDialog;
	}

	/**
	 * The one loading dialog shared by all callers; null means none is tracked. It is written by
	 * startLoading and stopLoading and cleared by onDismissListener.
	 */
	private static Dialog prosDialog;

	public static void startLoading(Activity mActivity) {
		// Only a live activity gets a spinner; any previous spinner is dismissed and forgotten
		// first, so at most one is tracked.
		if (ActivityUtil.validateActivityAlive(mActivity)) {
            try {
                // The field is cleared before the replacement is stored. If the old dialog's
                // dismiss callback arrives after the new one is assigned, onDismissListener sees a
                // different instance and leaves prosDialog pointing at the new dialog.
                if(prosDialog != null){
                    prosDialog.dismiss();
                    prosDialog = null;
                }
                WeakReference<Context> weakReference = new WeakReference<Context>(mActivity);
                prosDialog = createLoadingDialog(weakReference.get());
                prosDialog.setCanceledOnTouchOutside(false);
                // Overrides the non-cancelable setting from createLoadingDialog, so back closes
                // the spinner; outside touches still do not.
                prosDialog.setCancelable(true);
                prosDialog.setOnDismissListener(onDismissListener);
                prosDialog.show();
            }catch(Exception ex){
                ex.printStackTrace();
            }
		}
	}

	/**
	 * startLoading attaches this so the shared reference is cleared when back closes the dialog;
	 * a dialog that has already been replaced leaves the reference alone.
	 */
	public static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dialog == prosDialog) {
				prosDialog = null;
			}
		}
	};

	/**
	 * Repeated calls, or calls with no spinner, only set the field to null; the field is cleared
	 * even when the dialog was not showing.
	 */
	public static void stopLoading() {
		try {
			if (prosDialog != null && prosDialog.isShowing()) {
				prosDialog.dismiss();
			}
			prosDialog = null;
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the text straight to the shared ToastUtil instance, without the tip sound that
	 * ErrorInfoUtil.showToast plays.
	 */
	public static void showToast(Activity mActivity, String message, int type){
		ToastUtil.getInstance().showToast(message);
	}
}
