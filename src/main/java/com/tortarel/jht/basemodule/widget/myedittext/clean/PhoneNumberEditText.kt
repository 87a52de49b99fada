/*
 * Formats phone-number input as a group of 3 digits, then 4, then all remaining digits, with
 * single spaces between groups. By default it also rejects any edit that leaves characters other
 * than digits and spaces. Every constructor installs a TextWatcher that snapshots the text before
 * each change. In onTextChanged the watcher either restores that snapshot or rewrites the text
 * through getAddSpaceEditTextStrSb and moves the cursor, detaching itself around each rewrite.
 * string returns the value with spaces stripped.
 */
package com.tortarel.jht.basemodule.widget.myedittext.clean

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

class PhoneNumberEditText : CleanEditText {

    /**
     * When false (the default), an edit whose space-stripped text is not all digits is rolled
     * back; when true, other characters are kept and still grouped.
     */
    private var isInputOther: Boolean = false
    private val inputRule = " "

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initEt()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initEt()
    }

    /**
     * Only affects later edits; text already in the field is not rechecked.
     */
    fun isInputOther(isInputOther: Boolean) {
        this.isInputOther = isInputOther
    }

    /**
     * For example, "138 1234 5678" gives "13812345678".
     */
    val string: String
        get() = text.toString().replace(inputRule, "")

    private fun initEt() {
        // Holds the whole text as it was before the current change, so a rejected edit can be
        // undone.
        var beforeSb = StringBuilder()

        addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                    beforeSb.clear()
                    beforeSb.append(s.toString())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s ?: return
                    if (s.toString().isEmpty()) return
                    //true 表示修改发生在中间，false 表示修改发生在末尾
                    val isInput = start + count < s.length
                    // An all-space text gives an empty string here, which fails the digit match
                    // and is rolled back.
                    val str = s.toString().replace(inputRule, "")
                    if (!isInputOther && !str.matches("\\d+".toRegex())) {
                        //不允许输入其他内容时，输入内容不能为任何数字以外的其他值
                        removeTextChangedListener(this)
                        text?.replace(0, text!!.length, beforeSb.toString())
                        //本次不生效
                        setSelection(beforeSb.toString().length)
                        addTextChangedListener(this)
                    } else {
                        //当里面的文本内容变化的时候，会自动添加空格
                        if (isInput || s.length > 0 && (s.length == 4 || s.length == 9 || s.length > 3 && !s.toString()
                                .contains(inputRule))
                            || s.toString().startsWith("-")
                            || s.toString().endsWith("-") || Regex("-{2,}")
                                .containsMatchIn(s.toString())
                        ) {
                            // Regrouping runs for mid-text edits, for length 4 or 9, and for text
                            // longer than 3 with no space, such as pasted digits. Length 4 or 9
                            // means a group just filled without its space: typing a fourth digit
                            // turns "1234" into "123 4", and deleting the "4" of "123 4" leaves
                            // "123 ", which becomes "123". The dash patterns also trigger it.
                            // Other edits at the end already sit in correct groups.
                            val content = getAddSpaceEditTextStrSb(str)
                            removeTextChangedListener(this)
                            text?.replace(0, text!!.length, content.toString())
                            //修改光标的位置
                            //在末尾添加，光标在尾部
                            if (!isInput) {
                                setSelection(text!!.length)
                            } else if (isInput) {
                                //根据删除或新增的字符个数，处理光标的位置
                                if (before > count) {
                                    //说明是删除
                                    setSelection(
                                        if (start < 0) 0 else if (start > text!!.length) text!!.length else start
                                    )
                                } else {
                                    // For an insertion, start + count is the caret after the new
                                    // text. At 4 or 9 a space now precedes it, so the caret moves
                                    // one further, capped at the length. For example, inserting
                                    // "9" at start 3 of "123 4567" gives "123 9456 7" with the
                                    // caret at 5.
                                    val selectionIndex = start + count
                                    if (selectionIndex == 4 || selectionIndex == 9) {
                                        setSelection(if (start + count + 1 >= text!!.length) text!!.length else start + count + 1)
                                    } else {
                                        setSelection(start + count)
                                    }
                                }
                            }
                            // Reattached only once text and cursor are final.
                            addTextChangedListener(this)
                        }
                    }
                }

                override fun afterTextChanged(editText: Editable?) {

                }
            }
        )
    }


    /**
     * 将字符串最多分割为 3-4-4 三段，段与段之间插入分隔符
     */
    internal fun getAddSpaceEditTextStrSb(newStr: String): StringBuilder {
        val sbBanDian = StringBuilder()
        var start = 3
        var i = 0
        // Group starts are 0, 3 and 7. A string too short for a full group, or whatever remains at
        // 7, is appended whole before breaking. For example, "12345678" gives "123 4567 8", "1234"
        // gives "123 4", and "123" stays "123". More than 11 digits all go into the third group.
        while (i < newStr.length) {
            if (i == 3) {
                // From the second group on, the step to the next group is 4 instead of 3.
                start = 4
            }
            if (i == 0 && newStr.length > 3) {
                val subStr = newStr.substring(0, 3)
                sbBanDian.append(subStr)
            } else if (i == 3 && newStr.length > 7) {
                val subStr = newStr.substring(3, 7)
                sbBanDian.append(subStr)
            } else {
                val subStr = newStr.substring(i, newStr.length)
                sbBanDian.append(subStr)
                break
            }
            if (newStr.length - 1 == i || newStr.length - 2 == i || newStr.length - 3 == i || (newStr.length > 4 && newStr.length - 4 == i)) {
                //已到最后一段，末尾不再添加分隔符
                break
            }
            if (i == 3) {
                sbBanDian.append(inputRule)
                i += start
                continue
            }
            sbBanDian.append(inputRule)
            i += start
        }
        return sbBanDian
    }

}
