/*
 * Builds and shows a modal Android dialog from one inflated layout, configurable as a tip,
 * warning, error, confirmation or text/number input prompt. An instance inflates its views once;
 * chained setters then switch visibility, titles, icons and listeners, and static helpers wrap
 * common combinations and show the dialog at once. The sure button's view tag holds whichever
 * EditText is currently the active input. setType, setInputType, setHint, setText and the commit
 * callbacks all read or rewrite that tag, so the order of these calls decides which field gets the
 * hint and whose text is committed. Input dialogs cast the host activity to BaseActivity to open
 * and close the soft keyboard.
 */
package com.tortarel.jht.basemodule.old.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.view.TextLengthFilter;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ImageViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance owns one Dialog and its views, is configured through setters that return this, and
 * is displayed through show, show(TYPE) or showIme. When the constructor receives a null,
 * destroyed or finishing activity, no views are created and activity is cleared. In that state the
 * setters that test activity or their own view for null do nothing, and no show method displays
 * anything.
 */
public class JhtDialog {
    /**
     * Dialog created in init with a custom window-focus check; it stays null when init stops
     * early.
     */
    private Dialog mEasyPopup;
    private View contentView;
    private ImageView statuImg;
    private TextView titleText;
    private TextView subTitleText;//标题下面提示
    private TextView contentText;
    private TextView contentSummaryText;
    private TextView sureBtn;
    private TextView cancelBtn;
    private CheckBox mCheckBox;
    private CheckBox mCheckBox2;
    private View closeBtn;
    private LinearLayout mCenterBtnLayout;
    /**
     * Default active input. setType INPUT and INPUT_TEXT and setInputType FLOAT_SYSTEM make it
     * visible, and the cancel and close handlers test its visibility before hiding the keyboard.
     */
    private EditText inputEdit;
    /**
     * Numeric field used by the NUMBER, NUMBER_SINGLE, FLOAT and FLOAT_FIX input types.
     */
    private EditText inputEditNum;
    /**
     * Content field of the prefixed row; TYPE.INPUT_PREFIX_TEXT makes it the active input and
     * setEdContent fills it.
     */
    private EditText mEdInputContent;
    private TextView  mCenterBtn;
    private LinearLayout  mLlPrefixLayout;
    private TextView  prefixText;

    private Activity activity;
    /**
     * Static and shared by all instances. It is created and initialised with the application
     * context on the first showError or showWarmTip, then reused.
     */
    static SoundUtil mSoundUtil;

    /**
     * Chooses which EditText receives input and which key listener and watcher it gets (see
     * setInputType); showIme also uses it to pick the field to focus.
     */
    public enum INPUT_TYPE {
        NUMBER,
        NUMBER_SINGLE,
        FLOAT,
        FLOAT_FIX,
        TEXT,
        FLOAT_SYSTEM,
    }

    /**
     * Chooses the title, the status icon and whether the cancel button and its divider are shown;
     * see setType.
     */
    public enum TYPE {
        CONFIRM,
        TIP,
        WARN,
        ERROR,
        INPUT,
        INPUT_TEXT,
        INPUT_PREFIX_TEXT,
    }

    public interface OnInputCommitListener {
        void onInputCommit(String text);
    }


    /**
     * Unlike View.OnClickListener, this also receives the Dialog, so the callback can close it
     * itself when the sure button is set not to dismiss.
     */
    public interface OnClickListener {
        void onClick(View view, Dialog dialog);
    }

    /**
     * Commit callback that also receives the Dialog, used by the prefixed-input helper so the
     * caller decides when to close it.
     */
    public interface OnInputCommitListenerAndDialog {
        void onInputCommit(String text, Dialog dialog);
    }
    /**
     * Everything is built eagerly, so the activity must be alive here; a dead or finishing one
     * leaves the instance inert.
     */
    public JhtDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        // Stops before creating anything when the activity is missing, destroyed or finishing;
        // setting activity to null is what the later activity checks look for.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            activity = null;
            return;
        }
        mEasyPopup = new Dialog(activity, R.style.AlertDialogStyle) {
            // 获得焦点时若窗口尺寸为0则重新布局
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                Window window = getWindow();
                if (hasFocus && window != null) {
                    View decorView = window.getDecorView();
                    if (decorView == null) {
                        return;
                    }
                    if (decorView.getWidth() == 0 || decorView.getHeight() == 0) {
                        decorView.requestLayout();
                    }
                }
            }
        };
        // Inflated with a null parent, so the layout params of the XML root are not applied; the
        // explicit params below make the view fill the width and wrap its height.
        contentView = LayoutInflater.from(activity).inflate(R.layout.popu_dialog,
                null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        mEasyPopup.setContentView(contentView);
        // Not cancelable: the back key and touches outside do not close it, so only the buttons,
        // their listeners or dismiss() end it.
        mEasyPopup.setCancelable(false);
        WindowManager.LayoutParams lp = mEasyPopup.getWindow()
                .getAttributes();
        // dimAmount only takes effect together with FLAG_DIM_BEHIND, added next; 0.35 darkens the
        // activity behind by 35 percent.
        lp.dimAmount = 0.35f;
        mEasyPopup.getWindow().setAttributes(lp);
        mEasyPopup.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //输入前缀
        mLlPrefixLayout = (LinearLayout) contentView.findViewById(R.id.ll_prefix_layout);
        prefixText = (TextView) contentView.findViewById(R.id.tv_prefix);
        mEdInputContent = (EditText) contentView.findViewById(R.id.ed_input_content);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        contentSummaryText = (TextView) contentView.findViewById(R.id.tv_content_summary);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        subTitleText = (TextView) contentView.findViewById(R.id.tv_sub_title);
        sureBtn = (TextView) contentView.findViewById(R.id.btn_sure);
        cancelBtn = (TextView) contentView.findViewById(R.id.btn_cancel);
        statuImg = (ImageView) contentView.findViewById(R.id.iv_statu);
        inputEditNum = (EditText) contentView.findViewById(R.id.ed_input_num);
        // Input type 0 is InputType.TYPE_NULL, leaving the numeric field without an input class
        // until setInputType assigns TYPE_CLASS_NUMBER.
        inputEditNum.setInputType(0);
        inputEdit = (EditText) contentView.findViewById(R.id.ed_input);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Editor actions accepted by isKeyEnter act as a press of the sure button, so
                // whatever click listener sureBtn holds at that moment runs, including one set
                // after init. Returning false lets the editor also apply its default handling.
                if (isKeyEnter(i, keyEvent)) {
                    sureBtn.callOnClick();
                }
                return false;
            }
        });

        // Same forwarding for the prefixed content field.
        mEdInputContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (isKeyEnter(i, keyEvent)) {
                    sureBtn.callOnClick();
                }
                return false;
            }
        });

        // Default cancel handling. setOnCancelClickListener replaces this whole listener, so the
        // keyboard-hiding step is lost once a custom cancel listener is set.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of the instanceof check, hosts that are not BaseActivity simply skip
                // hiding the keyboard.
                if (inputEdit.getVisibility() == View.VISIBLE && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideIme2();
                }
                mEasyPopup.dismiss();
            }
        });
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the cancel handler, this cast has no instanceof check, so it relies on
                // the host being a BaseActivity whenever inputEdit is visible.
                if (inputEdit.getVisibility() == View.VISIBLE) {
                    ((BaseActivity) activity).hideIme2();
                }
                mEasyPopup.dismiss();
            }
        });
        mEasyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (inputEditNum.getVisibility() == View.VISIBLE) {

                }
            }
        });
        // The tag starts as inputEdit. setType and setInputType may replace it, and every reader
        // of sureBtn.getTag() casts it to EditText.
        sureBtn.setTag(inputEdit);
        // The default sure action only closes the dialog; each setOnSureClickListener variant
        // replaces it.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        // Applies the TIP layout as the starting state, so cancel and its divider begin hidden.
        // Later setType calls change only what their own case touches and do not undo earlier
        // ones; for example, TIP after INPUT does not bring the message text back.
        setType(JhtDialog.TYPE.TIP);

        // These four views keep the layout's default visibility until setCheckBoxText,
        // setCheckBoxText2 or showCenterBtn show them.
        mCheckBox = (CheckBox) contentView.findViewById(R.id.check_btn);
        mCheckBox2 = (CheckBox) contentView.findViewById(R.id.check_btn2);
        mCenterBtn= (TextView) contentView.findViewById(R.id.btn_center);
        mCenterBtnLayout= (LinearLayout) contentView.findViewById(R.id.layout_center);
    }

    /**
     * Rewrites the title, the icon and the visibility of cancel and its divider for the chosen
     * kind. Input kinds also swap the message for an editor. INPUT_PREFIX_TEXT moves the
     * sure-button tag to mEdInputContent, so setHint and setText called afterwards target that
     * field.
     */
    public JhtDialog setType(TYPE titleType) {
        if (activity == null) {
            return this;
        }
        if (titleText == null || contentView == null) {
            return this;
        }
        switch (titleType) {
            case CONFIRM://确认提示
                titleText.setText("温馨提示");
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                statuImg.setImageResource(R.drawable.icon_deng);
                break;
            case TIP://友情提示
                titleText.setText("温馨提示");
                statuImg.setImageResource(R.drawable.icon_deng);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            case WARN://警告
                titleText.setText("警示");
                statuImg.setImageResource(R.drawable.icon_warn);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            case ERROR://错误
                titleText.setText("错误");
                statuImg.setImageResource(R.drawable.vector_close_line);
                ImageViewEKt.setTint(statuImg, Color.BLACK);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            // INPUT keeps inputEdit's existing input type; INPUT_TEXT below also forces a
            // plain-text class.
            case INPUT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
            case INPUT_TEXT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
            // This case neither shows inputEdit nor hides the message or icon; it only reveals the
            // prefix row and redirects the sure-button tag.
            case INPUT_PREFIX_TEXT:
                titleText.setText("温馨提示");
                sureBtn.setTag(mEdInputContent);
                mLlPrefixLayout.setVisibility(View.VISIBLE);
                mEdInputContent.setInputType(InputType.TYPE_CLASS_TEXT);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public EditText getInputEditNum() {
        return inputEditNum;
    }

    /**
     * Every case except TEXT points the sure-button tag at the field it makes visible, so call
     * this before setHint or setText. Every case except TEXT also adds a new text watcher;
     * watchers from earlier calls stay attached to the same field.
     */
    public JhtDialog setInputType(INPUT_TYPE inputType) {
        if (activity == null) return this;
        switch (inputType) {
            case NUMBER:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Only digits and minus are accepted. The watcher below deletes a minus sign that
                // is not in the first position before FloatTextWatcher sees the text.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789"));
                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String string = s.toString();
                        int lastIndex = string.lastIndexOf("-");
                        // Example: "12-" has its last minus at index 2, which is deleted, giving
                        // "12"; "-5" has it at index 0 and is kept; "--5" loses the minus at index
                        // 1 and becomes "-5". Only the last minus is examined in this pass.
                        if (lastIndex > 0) {
                            s.delete(lastIndex, lastIndex + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;
            case NUMBER_SINGLE:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The key listener allows no minus here, yet the same minus-stripping watcher with
                // arguments 50, 50 is kept as in NUMBER.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String string = s.toString();
                        int lastIndex = string.lastIndexOf("-");
                        if (lastIndex > 0) {
                            s.delete(lastIndex, lastIndex + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;
            case FLOAT:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                inputEditNum.addTextChangedListener(new FloatTextWatcher(9, 4) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        int selectionStart = inputEditNum.getSelectionStart();
                        int selectionEnd = inputEditNum.getSelectionEnd();
                        // Rejected text loses the range from one before the selection start to the
                        // selection end, which with a collapsed caret is the character just typed.
                        // Example: typing "6" after "1.2345" gives "1.23456" with the caret at 7.
                        // That fails the four-decimal rule, delete(6, 7) restores "1.2345", and
                        // the caret moves to the end. A lone "." typed into an empty field is
                        // removed the same way.
                        if (!isOnlyPointNumber(s.toString())) {
                            // An empty field fails the pattern as well, but this length check
                            // leaves it alone so the input can be cleared.
                            if (s.length() > 0) {
                                s.delete(selectionStart - 1, selectionEnd);
                                inputEditNum.setText(s);
                                inputEditNum.setSelection(s.length());
                            }
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;
            case FLOAT_FIX:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Minus, digits and a point are allowed. Only the minus position is corrected
                // here; any further limits come from FloatTextWatcher(50, 4).
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789."));
                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 4) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String string = s.toString();
                        int lastIndex = string.lastIndexOf("-");
                        if (lastIndex > 0) {
                            s.delete(lastIndex, lastIndex + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;
            // TEXT changes only inputEdit's input class and hides the numeric field; it leaves the
            // sure-button tag and inputEdit's visibility as they were.
            case TEXT:
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                inputEditNum.setVisibility(View.GONE);
                break;
            // Same decimal check as FLOAT, but on inputEdit rather than the numeric field, and
            // inputEdit becomes the active input again.
            case FLOAT_SYSTEM:
                sureBtn.setTag(inputEdit);
                inputEdit.setVisibility(View.VISIBLE);
                inputEditNum.setVisibility(View.GONE);
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                inputEdit.addTextChangedListener(new FloatTextWatcher(9, 4) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        int selectionStart = inputEdit.getSelectionStart();
                        int selectionEnd = inputEdit.getSelectionEnd();
                        if (!isOnlyPointNumber(s.toString())) {
                            if (s.length() > 0) {
                                s.delete(selectionStart - 1, selectionEnd);
                                inputEdit.setText(s);
                                inputEdit.setSelection(s.length());
                            }
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;
        }
        return this;
    }

    //仅仅只允许数字和小数点出现,且小数点只能出现一个，小数点后面只能是数字
    public boolean isOnlyPointNumber(String number) {
        // Requires one or more leading digits, an optional point and at most four digits after it,
        // so the integer part has no length limit. "123456", "1." and "0.1234" match; ".5",
        // "1.23456", "1.2.3" and "" do not. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^\\d+\\.?\\d{0,4}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * Sets the hint on whichever EditText the sure-button tag names at this moment, so it must
     * come after any setType or setInputType call that changes the active field.
     */
    public JhtDialog setHint(String hint) {
        if (sureBtn == null) {
            return this;
        }
        ((EditText) sureBtn.getTag()).setHint(hint);
        return this;
    }

    /**
     * Targets the same field as setHint. The text must not be null, because its length is used to
     * place the caret at the end.
     */
    public JhtDialog setText(String text) {
        if (sureBtn == null) {
            return this;
        }
        EditText editText = (EditText) sureBtn.getTag();
        editText.setText(text);
        editText.setSelection(text.length());
        return this;
    }

    public JhtDialog setSureText(String text) {
        if (sureBtn == null) {
            return this;
        }
        sureBtn.setText(text);
        return this;
    }

    public JhtDialog setSureTextColor(int color) {
        if (sureBtn == null) {
            return this;
        }
        sureBtn.setTextColor(color);
        return this;
    }

    /**
     * Giving the first checkbox text also makes it visible.
     */
    public JhtDialog setCheckBoxText(String text) {
        if (mCheckBox == null) {
            return this;
        }
        mCheckBox.setText(text);
        mCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This has no guard, so it needs an instance whose init completed; the same holds for
     * setSubTitle, setPrefixTitle and setContentSummary.
     */
    public JhtDialog setCheckBoxText2(String text) {
        mCheckBox2.setText(text);
        mCheckBox2.setVisibility(View.VISIBLE);
        return this;
    }

    public JhtDialog setCancelText(String text) {
        if (cancelBtn == null) {
            return this;
        }
        cancelBtn.setText(text);
        return this;
    }

    public JhtDialog setTitle(String title) {
        if (titleText == null) {
            return this;
        }
        titleText.setText(title);
        return this;
    }

    /**
     * isShow is unboxed, so passing null throws a NullPointerException.
     */
    public JhtDialog setShowTitle(Boolean isShow) {
        if (titleText == null) {
            return this;
        }
        ViewEKt.setNewVisibility(titleText, isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public JhtDialog setSubTitle(String title) {
        subTitleText.setText(title);
        return this;
    }

    public JhtDialog setPrefixTitle(String title) {
        prefixText.setText(title);
        return this;
    }

    /**
     * Leaves the current content unchanged when StringUtil.isNotEmpty rejects the value; otherwise
     * it fills mEdInputContent and moves the caret to the end.
     */
    public JhtDialog setEdContent(String strValue) {
       if(StringUtil.isNotEmpty(strValue)){
           mEdInputContent.setText(strValue);
           mEdInputContent.setSelection(strValue.length());
       }
        return this;
    }

    /**
     * Sets only the message text; INPUT and INPUT_TEXT hide contentText, so the message is not
     * visible in those kinds.
     */
    public JhtDialog setContent(String content) {
        if (activity == null) {
            return this;
        }
        if (contentText == null) {
            return this;
        }
        contentText.setText(content);
        return this;
    }

    /**
     * Any call reveals the summary line, even with an empty string.
     */
    public JhtDialog setContentSummary(String summary) {
        contentSummaryText.setVisibility(View.VISIBLE);
        contentSummaryText.setText(summary);
        return this;
    }

    public TextView getCenterBtn() {
        return mCenterBtn;
    }

    /**
     * Also hides both divider lines; a visible cancel button stays.
     */
    public void hideSureBtn() {
        sureBtn.setVisibility(View.GONE);
        contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
        contentView.findViewById(R.id.line_shu2).setVisibility(View.GONE);
    }

    public TextView getContentText() {
        return contentText;
    }

    public void showCenterBtn() {
        mCenterBtnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 点击确定后执行回调并关闭dialog
     */
    public JhtDialog setOnSureClickListener(final View.OnClickListener listener) {
        // Runs the caller's listener first and then dismisses, so the callback can still read the
        // active EditText through v.getTag(), since v is sureBtn. It replaces the previous sure
        // listener, including the default dismiss-only one; on an inert instance nothing is set.
        if (activity != null) {
            if (sureBtn != null) {
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                        mEasyPopup.dismiss();
                    }
                });
            }
        }
        return this;
    }

    /**
     * 覆盖默认的点击dialog消失的方法，自定义关闭dialog
     */
    public JhtDialog setOnSureClickListener(final OnClickListener listener, final boolean isDismiss) {
        // The dialog itself is passed to the callback. With isDismiss false it stays open until
        // the callback or other code calls dismiss.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, mEasyPopup);
                if (isDismiss) {
                    mEasyPopup.dismiss();
                }
            }
        });
        return this;
    }


    /**
     * 默认是false，需要开发人员手动关闭dialog
     */
    public JhtDialog setOnSureClickListener2(View.OnClickListener lister) {
        // Installs the caller's listener as is, with no wrapper, so nothing closes the dialog
        // unless that listener does.
        sureBtn.setOnClickListener(lister);
        return this;
    }

    /**
     * Replaces init's cancel handler entirely, so this class no longer hides the keyboard on
     * cancel; the caller's listener runs before the dialog closes.
     */
    public JhtDialog setOnCancelClickListener(final View.OnClickListener listener) {
        if (cancelBtn == null) {
            return this;
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    /**
     * Replaces any earlier listener on the first checkbox; the wrapper just forwards each change.
     */
    public JhtDialog setCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onCheckedChanged(compoundButton, b);
            }
        });
        return this;
    }

    public JhtDialog setCheckedChangeListener2(final CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onCheckedChanged(compoundButton, b);
            }
        });
        return this;
    }

    /**
     * Removes the close button; because the dialog is not cancelable, only sure, cancel or a
     * dismiss() call can close it afterwards.
     */
    public JhtDialog hideCloseBtn() {
        if (activity == null) {
            return this;
        }
        closeBtn.setVisibility(View.GONE);
        return this;
    }

    /**
     * Displays nothing when init found the activity unusable or when the activity has started
     * finishing since.
     */
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            mEasyPopup.show();
        }
    }

    /**
     * Shows the dialog, then asks the host BaseActivity to open the keyboard 250 ms later on a
     * field chosen from inputType. The four numeric types use the numeric field; any other type
     * uses inputEdit if it is visible, else mEdInputContent. The host must be a BaseActivity.
     */
    public void showIme(INPUT_TYPE inputType) {
        if (activity != null && !activity.isFinishing()) {
            mEasyPopup.show();
            if (inputType == INPUT_TYPE.NUMBER || inputType == INPUT_TYPE.NUMBER_SINGLE || inputType == INPUT_TYPE.FLOAT || inputType == INPUT_TYPE.FLOAT_FIX) {
                inputEditNum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showIme(inputEditNum);
                    }
                }, 250);
            } else {
                // This listener targets inputEdit whichever field is visible; the delayed request
                // below chooses its field by visibility.
                mEasyPopup.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((BaseActivity) activity).showIme(inputEdit);
                    }
                });
                final EditText editText;
                if (inputEdit.getVisibility() == View.VISIBLE) {
                    editText = inputEdit;
                } else {
                    editText = mEdInputContent;
                }
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showIme(editText);
                    }
                }, 250);
            }
        }
    }


    /**
     * Applies the type right before showing, so for the title, icon and cancel button it overrides
     * any earlier setType call.
     */
    public void show(TYPE type) {
        if (activity != null && !activity.isFinishing()) {
            setType(type);
            mEasyPopup.show();
        }
    }

    /**
     * Returns early, showing and playing nothing, when checkIsShowMsg rejects the message. The
     * error sound is played after show() regardless of whether the dialog could be displayed.
     */
    public static void showError(Activity activity, String msg) {
        if (checkIsShowMsg(msg)) return;
        new JhtDialog(activity).setType(TYPE.ERROR).setContent(msg).show();
        if (mSoundUtil == null) {
            mSoundUtil = SoundUtil.getInstance();
            mSoundUtil.init(BaseApplication.getAppContext());
        }
        mSoundUtil.playAir();
    }

    /**
     * True means suppress. TextUtils.isEmpty covers null and "", and the second test is an exact
     * string match, so any variant of that fixed message is still shown.
     */
    private static boolean checkIsShowMsg(String msg) {
        return TextUtils.isEmpty(msg) || "用户登录信息已失效，请重新登录".equals(msg);
    }

    /**
     * Same lazy sound setup as showError, but with the tip sound and no message filtering.
     */
    public static void showWarmTip(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).show();
        if (mSoundUtil == null) {
            mSoundUtil = SoundUtil.getInstance();
            mSoundUtil.init(BaseApplication.getAppContext());
        }
        mSoundUtil.playTip();
    }

    public static void showTip(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).show();
    }

    public static void showTip(Activity activity, String msg, String sureText) {
        new JhtDialog(activity).setType(TYPE.TIP).setSureText(sureText).setContent(msg).show();
    }

    /**
     * TIP hides the cancel button, so sure is the only button; it runs the listener and then
     * closes.
     */
    public static void showTipConfirm(Activity activity, String msg, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).setOnSureClickListener(listener).show();
    }

    public static void showTipConfirmNoCloseBtn(Activity activity, String msg, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).setOnSureClickListener(listener).hideCloseBtn().show();
    }

    public static void showWarn(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.WARN).setContent(msg).show();
    }

    /**
     * CONFIRM shows the cancel button. With no cancel listener given, init's handler stays and
     * just closes the dialog.
     */
    public static void showConfirm(Activity activity, String msg, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setOnSureClickListener(listener).setContent(msg).show();
    }

    /**
     * Each button runs its listener and then closes the dialog.
     */
    public static void showConfirm(Activity activity, String msg, View.OnClickListener cancelListener, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setContent(msg).setOnCancelClickListener(cancelListener).setOnSureClickListener(listener).show();
    }

    public static void showConfirmNoCloseBtn(Activity activity, String msg, View.OnClickListener cancelListener, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setContent(msg).setOnCancelClickListener(cancelListener).setOnSureClickListener(listener).hideCloseBtn().show();
    }


    /**
     * The commit reads the text of the tagged EditText (inputEdit here), hands it to the listener
     * and asks the BaseActivity host to hide the keyboard. The setOnSureClickListener wrapper then
     * closes the dialog.
     */
    public static void showInput(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }

    public static void showInput(final Activity activity, ViewGroup dimView, final INPUT_TYPE inputType, String title, String hint, final OnInputCommitListener listener) {
        // setInputType runs before setHint and before any commit, so for numeric types both the
        // hint and the committed text use inputEditNum.
        new JhtDialog(activity).setType(TYPE.INPUT).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(inputType);
    }

    /**
     * Like the previous overload, except that a custom cancel listener replaces init's handler,
     * which also drops the keyboard hiding on cancel.
     */
    public static void showInput(final Activity activity, ViewGroup dimView, final INPUT_TYPE inputType, String title, String hint, final OnInputCommitListener listener, final View.OnClickListener cancelListener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setOnCancelClickListener(cancelListener).setTitle(title).setHint(hint).showIme(inputType);
    }

    public static void showInput(final Activity activity, ViewGroup dimView, final INPUT_TYPE inputType, String title, String hint, String sureText, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setSureText(sureText).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(inputType);
    }

    /**
     * INPUT_TEXT forces a plain-text class on inputEdit before showing.
     */
    public static void showInputText(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * mEdInputContent of the prefixed row is the active field, so the callback receives its text
     * together with the dialog, and isDismiss decides whether sure closes the dialog
     * automatically. showIme(TEXT) focuses mEdInputContent whenever inputEdit is not visible.
     */
    public static void showInputText(final Activity activity, String title, String prefix, final String _content, boolean isDismiss, final OnInputCommitListenerAndDialog listener) {
        new JhtDialog(activity).setType(TYPE.INPUT_PREFIX_TEXT).setOnSureClickListener(new OnClickListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text, dialog);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }, isDismiss).setEdContent(_content).setPrefixTitle(prefix).setTitle(title).showIme(INPUT_TYPE.TEXT);
    }

    public static void showHighInputText(final Activity activity, String title, final String _content, final OnInputCommitListener listener) {
        // Turns inputEdit into a multi-line, start-aligned box 120 dp high with 15 dp padding and
        // a single TextLengthFilter with 500. setFilters replaces any earlier filters on the
        // field, and no hint is set.
        JhtDialog jhtDialog = new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title);
        EditText editText = jhtDialog.getInputEdit();
        // When init stopped early the field is null and nothing is shown.
        if (editText == null) return;
        editText.setBackgroundResource(R.drawable.shape_roundconer_graybg_2px);
        editText.setSingleLine(false);
        if (StringUtil.isNotEmpty(_content)) {
            editText.setText(_content);
            editText.setSelection(_content.length());
        }
        editText.setGravity(Gravity.START);
        editText.setFilters(new InputFilter[]{new TextLengthFilter(activity, 500)});
        editText.setPadding(ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15));
        // The field already has layout params from its parent in the inflated layout; only their
        // height is changed.
        ViewGroup.LayoutParams params = editText.getLayoutParams();
        params.height = ViewUtil.dp2px(activity, 120);
        editText.setLayoutParams(params);
        jhtDialog.showIme(INPUT_TYPE.TEXT);
    }


    /**
     * Same as the previous overload, except that maxInputLength replaces the fixed 500 in
     * TextLengthFilter.
     */
    public static void showHighInputText(final Activity activity, String title, final String _content, final int maxInputLength, final OnInputCommitListener listener) {
        JhtDialog jhtDialog = new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title);
        EditText editText = jhtDialog.getInputEdit();
        if (editText == null) return;
        editText.setBackgroundResource(R.drawable.shape_roundconer_graybg_2px);
        editText.setSingleLine(false);
        if (StringUtil.isNotEmpty(_content)) {
            editText.setText(_content);
            editText.setSelection(_content.length());
        }
        editText.setGravity(Gravity.START);
        editText.setFilters(new InputFilter[]{new TextLengthFilter(activity, maxInputLength)});
        editText.setPadding(ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15), ViewUtil.dp2px(activity, 15));
        ViewGroup.LayoutParams params = editText.getLayoutParams();
        params.height = ViewUtil.dp2px(activity, 120);
        editText.setLayoutParams(params);
        jhtDialog.showIme(INPUT_TYPE.TEXT);
    }

    public static void showInputText2(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        // Uses setOnSureClickListener2, so a commit hands the text on and hides the keyboard but
        // leaves the dialog open; cancel, close or other code must end it.
        new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }


    /**
     * A positive length installs a LengthFilter that replaces inputEdit's filters and limits input
     * to that many characters; zero or negative skips the filter. The watcher is added either way
     * and shows a toast when the text length equals length exactly, for example on the tenth
     * character when length is 10. With zero or negative length it never matches non-empty text.
     */
    public JhtDialog setEtCoustomLength(final int length) {
        if (length > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(length)};
            inputEdit.setFilters(filters);
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() == length) {
                    ToastUtil.getInstance().showToast("最多" + length + "个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return this;
    }


    private JhtDialog setDimView(ViewGroup view) {
        return this;
    }

    /**
     * Exposes the underlying Dialog; it is null when init stopped early.
     */
    public Dialog getmEasyPopup() {
        return mEasyPopup;
    }

    /**
     * True when actionId equals IME_ACTION_DONE or one of the KeyEvent codes for search, D-pad
     * center, enter or unknown, and the event is either absent or a key-down. That way the key-up
     * of the same hardware key does not fire a second click. The non-short-circuit | evaluates all
     * five comparisons every time.
     */
    public boolean isKeyEnter(int actionId, KeyEvent keyEvent) {
        boolean isAction = actionId == EditorInfo.IME_ACTION_DONE;
        boolean isKeySearch = actionId == KeyEvent.KEYCODE_SEARCH;
        boolean isKeyDirBig = actionId == KeyEvent.KEYCODE_DPAD_CENTER;
        boolean isKeyEnter = actionId == KeyEvent.KEYCODE_ENTER;
        boolean isUnKnow = actionId == KeyEvent.KEYCODE_UNKNOWN;
        return (isAction | isKeySearch | isKeyDirBig | isKeyEnter | isUnKnow) && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN);
    }
}
