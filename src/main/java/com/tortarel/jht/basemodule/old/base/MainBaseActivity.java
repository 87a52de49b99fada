/*
 * Base activity that controls how its screen's EditText fields take input. A top-right button
 * switches whether focusing a field may raise a soft keyboard. The setFocus overloads and
 * setFocusList restyle fields, their delete buttons and their labels as focus moves. onResume
 * looks the button up once and setInputMethod wires its click handler; each click flips
 * inputIsUseFlag, then reSetInputMethod applies the flag to the fields in mListEditTextList
 * through a reflective setShowSoftInputOnFocus call. When the layout has an R.id.keyboard_view,
 * showInputSoft sends fields of two numeric input types to a JstKeyboardNumView instead of the
 * system keyboard. Sibling views are paired by tag: a field tagged "edit_x" goes with a delete
 * button tagged "x" and a label tagged "label_x".
 */
package com.tortarel.jht.basemodule.old.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardNumView;
import com.tortarel.jht.basemodule.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主界面父类
 * 
 */
public class MainBaseActivity extends BaseActivity {

	/**
	 * Set to this in onCreate only on a fresh start; when the activity is recreated from saved
	 * state, onCreate returns early and this field stays null.
	 */
	public MainBaseActivity mBaseActivity;

	// 默认:输入按钮是否显示
	public boolean isShowInputBtn = true;
	/**
	 * Chooses between the bg_edittext_new* and the bg_edittext* drawables whenever a field's
	 * focused or unfocused background is set.
	 */
	public boolean newStyle = false;

	/**
	 * Holds the number keyboard most recently created by showNumKeyBoard; each call replaces it.
	 */
	public JstKeyboardNumView keyView;
	/**
	 * Fields walked by reSetInputMethod and setFocusList; they are matched against the focused
	 * field by view id, so fields that share an id are treated alike.
	 */
	private final List<EditText> mListEditTextList = new ArrayList<EditText>();
	// 默认:初始输入模式 关闭 即 不能通过软键盘输入信息
	// 返回值 false -- 关闭
	public boolean inputIsUseFlag = false;
	/**
	 * 输入模式右上角按钮
	 */
	public ImageView inputBtn;

	/**
	 * Overwritten by getMethodName before every reflective call, so a value assigned from outside
	 * is replaced.
	 */
	public String methodName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		mBaseActivity = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * 清空文本
	 * 
	 * @param imgBtn
	 */
	public void clearEditTxt(View imgBtn) {

		// The button's tag holds only the suffix, so the field is found by prepending "edit_", the
		// reverse of the derivation in setFocus; a non-String tag or a field that is not under the
		// same parent throws.
		String extData = (String) imgBtn.getTag();
		View vGroup = (View) imgBtn.getParent();
		EditText editText = (EditText) vGroup.findViewWithTag("edit_" + extData);
		editText.setText("");
		imgBtn.setVisibility(View.INVISIBLE);
	}


	/**
	 * 切换输入模式
	 */
	public void setInputMethod() {

		// Without the button there is nothing to toggle, and the fields keep whatever input
		// setting they already have.
		if (inputBtn == null)
			return;

		if (!isShowInputBtn) {
			inputBtn.setVisibility(View.GONE);
			return;
		}
		// The button is hidden even when isShowInputBtn is true, but the listener is still
		// attached and reSetInputMethod still runs below, so the fields still receive the initial
		// flag.
		inputBtn.setVisibility(View.GONE);// 输入模式默认关闭

		inputBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 默认输入模式,默认:输入方式 关闭 即 不能通过软键盘输入信息
				if (inputIsUseFlag) {
					// The flag must change before reSetInputMethod runs, because that method reads
					// it; the gray icon marks off and the white icon marks on.
					inputIsUseFlag = false;
					inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));

				} else {
					// 改变输入模式
					inputIsUseFlag = true;
					inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));

				}

				// 输入模式,重新设置
				reSetInputMethod();
			}
		});
		// Applies the starting flag, false by default, to every listed field once, before any
		// click.
		reSetInputMethod();

	}

	/**
	 * 改变输入模式后,重新设置
	 */
	public void reSetInputMethod() {

		// For each field, passes inputIsUseFlag to setShowSoftInputOnFocus by reflection, then
		// requests focus and shows or hides the keyboard; an exception from the lookup or the
		// invoke is printed and the loop goes on to the next field.
		Iterator<EditText> it = mListEditTextList.iterator();
		while (it.hasNext()) {
			EditText editText = it.next();

			if (inputIsUseFlag) {
				methodName = getMethodName(methodName);
				if(methodName==null){
					editText.setInputType(0);
					continue;
				}

				try {
					// getMethod also searches inherited public methods, so the method is found
					// through the EditText class.
					Method method = EditText.class.getMethod(methodName, boolean.class);
					method.setAccessible(true);
					method.invoke(editText, true);

					if (editText.requestFocus()) {
						// edittext需要请求焦点,若不加上，在实际执行的时候其实软键盘并没有被弹出来,这样却会导致并无法关闭
						// 软键盘到时会出现怎么关也关不了的问题.
						showInputSoft(editText);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				methodName = getMethodName(methodName);
				if(methodName==null){
					editText.setInputType(0);
					continue;
				}
				try {

					Method method = EditText.class.getMethod(methodName, boolean.class);
					method.setAccessible(true);

					method.invoke(editText, false);

					if (editText.requestFocus()) {
						hideInputSoft(editText);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param mEditText
	 */
	@Override
	public void hideInputSoft(EditText mEditText) {

		// When SystemUtil.isNotMeizu() returns false, nothing is hidden.
		if (SystemUtil.isNotMeizu()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
		}

	}

	/**
	 * 显示软键盘，需要获取焦点后执行
	 * 
	 * @param mEditText
	 */
	public void showInputSoft(final EditText mEditText) {

		// The work runs 200 ms later on a Handler bound to the calling thread's Looper, so the
		// caller needs such a thread, for example the UI thread; the input type is read when the
		// task runs, not when it is posted.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// A layout without a keyboard_view view always gets the system keyboard, whatever
				// the input type.
				View parent = findViewById(R.id.keyboard_view);
				if (parent == null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditText, 2);
					}
					return;
				}

				// 数字输入类型时使用自定义数字键盘
				int inputType = mEditText.getInputType();

				// Only the two input-type values tested here switch to the number keyboard; every
				// other value falls through to the system keyboard.
				if ((inputType == 2 || inputType == 0x1002) && inputType != 1) {

					// The system keyboard is hidden first so that it does not stay up beside the
					// number keyboard.
					hideInputSoft(mEditText);
					showNumKeyBoard(mEditText);

				} else {
					// 普通正常系统
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditText, 2);
					}
				}

			}
		}, 200);
	}

	/**
	 * 数字键盘
	 * 
	 * @param mEditText
	 */
	public void showNumKeyBoard(EditText mEditText) {

		if (SystemUtil.isNotMeizu()) {

			// The field's parent must carry a Handler or nothing as its tag, or the cast throws;
			// that Handler is passed to the keyboard view.
			Handler mKeyHandler = (Handler) ((View) mEditText.getParent()).getTag();
			mEditText.setSingleLine(false);
			int inputType = mEditText.getInputType();
			// Input type 0 and multi-line mode last only while the keyboard view is created and
			// shown; both are restored right after, so the field keeps its own settings.
			mEditText.setInputType(0);

			keyView = new JstKeyboardNumView(this, this, mEditText, mKeyHandler);
			keyView.showKeyboard();

			mEditText.setSingleLine(true);
			mEditText.setInputType(inputType);

			try {
				// Puts the cursor after the last character; a failure here is ignored.
				mEditText.setSelection(mEditText.getText().length());
			} catch (Exception e) {

			}

		}

	}

	/**
	 * setText后,设置焦点
	 * 
	 * @param edittext
	 */
	public void setFocus(EditText edittext,EditText[] edittexts) {

		if(edittext==null)
			return;

		if(edittexts!=null){
			for (EditText editText : edittexts) {
				// Each other field, compared by id, loses focusability so that only the target can
				// take focus; the target's text is then cleared.
				if (editText.getId() != edittext.getId()) {
					editText.setFocusable(false);
					editText.setFocusableInTouchMode(false);
				}
			}
		}

		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		edittext.setText("");
	}

	public void setFocus(EditText edittext) {

		// Resolves to the more specific setFocus(EditText, boolean), not to the View overload.
		setFocus(edittext, true);
	}

	/**
	 * @param edittext
	 * @param focus
	 */
	public void setFocus(View edittext,boolean focus) {

		// Only switches focusability, without the background, label and delete-button updates of
		// the EditText overload.
		if (edittext != null) {
				edittext.setFocusable(focus);
				edittext.setFocusableInTouchMode(focus);
		}
	}

	public void setFocus(final EditText edittext, boolean focus) {

		if(edittext==null)
			return;

		try {
			// Focusability is set first because requestFocus fails on a view that is not
			// focusable.
			edittext.setFocusable(focus);
			edittext.setFocusableInTouchMode(focus);// edittext焦点
			try {// 如果报错,则不影响处理
				// 点击获取焦点 时
				if (focus) {

					// EditText点击获取焦点时的效果.
					if (newStyle) {
						edittext.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
					} else {
						edittext.setBackground(
								getResources().getDrawable(R.drawable.bg_edittext));
					}

					edittext.requestFocus();// 文本获取焦点 不在EditText内部获取焦点

				} else {

					// Losing focus also stops the field from raising the soft keyboard the next
					// time it is focused, through the same reflective call that reSetInputMethod
					// uses.
					methodName = getMethodName(methodName);

					if(methodName==null){
						edittext.setInputType(0);
					}else{
						try {

							Method method = EditText.class.getMethod(methodName, boolean.class);
							method.setAccessible(true);

							method.invoke(edittext, false);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// EditText未获取焦点时的效果.
					if (newStyle) {
						edittext.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
					} else {
						edittext.setBackground(
								getResources().getDrawable(R.drawable.bg_edittext_off));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Sibling tags come from the field's own tag: "edit_qty" (length 8, more than 5) gives
			// the substring "qty", so the delete button is tagged "qty" and the label "label_qty".
			// A tag of 5 characters or fewer skips this block; a non-String tag throws, the outer
			// catch takes it, and setFocusList is skipped too.
			View vGroup = (View) edittext.getParent();
			String tag = (String) edittext.getTag();
			if (!StringUtil.isEmpty(tag)) {
				if (tag.length() > 5) {
					String targetStr = tag.substring(5);
					View imgBtnDelete = vGroup.findViewWithTag(targetStr);
					View label = vGroup.findViewWithTag("label_" + targetStr);
					if (imgBtnDelete != null) {
						// 是否包含字符串
						if (focus) {
							// The delete button shows only on a focused field whose text is not
							// blank; text of "  " trims to empty and keeps the button hidden.
							if (StringUtil.isEmpty(edittext.getText().toString().trim())) {
								imgBtnDelete.setVisibility(View.INVISIBLE);
							} else {
								imgBtnDelete.setVisibility(View.VISIBLE);
							}
						} else {
							imgBtnDelete.setVisibility(View.INVISIBLE);
						}
					}

					if (label != null) {
						// A focused label grows to size 16 in black; an unfocused one goes back to
						// 14 in black_text.
						if (focus) {
							((TextView) label).setTextSize(16);
							((TextView) label).setTextColor(getResources().getColor(R.color.black));
						} else {
							((TextView) label).setTextSize(14);
							((TextView) label).setTextColor(getResources().getColor(R.color.black_text));
						}
					}
				}
			}

			if (focus) {
				edittext.requestFocus();
				try {
					// Makes the other listed fields unfocusable and restyles them; an exception is
					// printed and does not undo the focus already given.
					setFocusList(edittext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 焦点样式
	 * 
	 * @param edittext
	 */
	private void setFocusList(EditText edittext) {

		Iterator<EditText> it = mListEditTextList.iterator();
		while (it.hasNext()) {
			EditText editText = it.next();

			// The field with the same id gets the focused background; every other listed field
			// loses focusability and gets the off background.
			if (editText.getId() == edittext.getId()) {
				if (newStyle) {
					editText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
				} else {
					editText.setBackground(
							getResources().getDrawable(R.drawable.bg_edittext));
				}
			} else {
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				if (newStyle) {
					editText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
				} else {
					editText.setBackground(
							getResources().getDrawable(R.drawable.bg_edittext_off));
				}
			}
		}

	}

	@Override
	protected void onResume() {

		// The button is looked up only while inputBtn is null, so setInputMethod wires the
		// listener once per instance, before super.onResume runs.
		if (inputBtn == null && isShowInputBtn) {
			inputBtn = (ImageView) findViewById(R.id.top_right_btn1);
			setInputMethod();
		}

		super.onResume();
	}

	/**
	 * 
	 * 功能说明：1.新扫码枪是keycode是66 2.老扫码枪和菜串键盘是keycode是 23
	 * 
	 * @param keycode
	 * @param event
	 * @return
	 */
	public boolean isKeyEnterNew(int keycode, KeyEvent event) {
		// KEYCODE_UNKNOWN and EditorInfo.IME_ACTION_DONE are accepted as well, so an editor action
		// id can be passed as keycode. With a non-null event only ACTION_DOWN counts: ENTER with
		// ACTION_UP returns false, so one press is handled once.
		if (keycode == KeyEvent.KEYCODE_UNKNOWN || keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == EditorInfo.IME_ACTION_DONE) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		try {
			Iterator<EditText> it = mListEditTextList.iterator();
			while (it.hasNext()) {
				it.next();
			}
			// Hides the soft keyboard from whichever view still has focus; a failure anywhere in
			// the try block is printed, and the catch still calls super.onDestroy.
			View localView = getCurrentFocus();
			if (localView != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null && inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
				}
			}

			System.gc();

			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
			super.onDestroy();
		}

	}

	private String getMethodName(String methodName) {

		// Ignores its argument and always returns the name of the TextView method that sets
		// whether focus raises the soft keyboard.
		return "setShowSoftInputOnFocus";
	}


	public void setTextApperance(TextView textview, String first, String second, String colorFirst, String colorSecond) {
		SpannableStringBuilder style = new SpannableStringBuilder(first + second);
		// Colors [0, first.length()) with colorFirst and the rest with colorSecond, so "Qty: "
		// plus "12" gives spans 0–5 and 5–7; Color.parseColor throws IllegalArgumentException on a
		// color string it does not recognize.
		style.setSpan(new ForegroundColorSpan(Color.parseColor(colorFirst)), 0, first.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor(colorSecond)), first.length(), style.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textview.setText(style);
	}
	
}
