/*
 * String extension helpers that parse numbers leniently, format numbers and prices with
 * DecimalFormat, split phone numbers into groups and check phone, ID, email, code and password
 * input. The parse functions first test input against INT_OR_DECIMAL_REGEX, return zero rather
 * than throw, and report rejected values through Bugly's CrashReport. parseInt and parseLong fall
 * back to formatNumber(0) to round decimal strings. The formatNumber(dot) overload builds a
 * pattern and hands it to formatNumber(pattern). verifyPassword returns one yes/no answer for its
 * rules, while verifyPasswordStr checks similar rules one at a time and returns the message for
 * the first one that fails, or an empty string.
 */
@file:JvmName("StringEKt")
package com.tortarel.jht.basemodule.utils.kotlin

import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tencent.bugly.crashreport.CrashReport
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * 字符串扩展类
 */

//判断是否是整数或浮点型的正则表达式<br>
private val INT_OR_DECIMAL_REGEX: Regex = Regex("^-?\\d+(\\.\\d+)?$")

/**
 * @Description:字符串转换为int
 */
fun String?.parseInt(): Int {
    // Null or empty input gives 0 without a report.
    if (this.isNullOrEmpty()) {
        return 0
    }
    // Text such as "12a", "1e5" or "+3" fails the regex, so it is reported and gives 0.
    if (!isIntOrDecimal()) {
        CrashReport.postCatchedException(Throwable("数据转换成Int报错，当前数据是：${this}======"))
        return 0
    }
    // Plain integers like "42" return here; "3.7" or values beyond Int range throw and fall
    // through.
    try {
        return this.toInt()
    } catch (e: Exception) {
    }
    try {
        // Rounds with pattern "0" and HALF_UP: "3.7" becomes "4" and then 4, and "-2.5" becomes
        // -3. An out-of-range integer comes back as the same digits, fails again and is reported.
        return this.formatNumber(0).toInt()
    } catch (e: Exception) {
        CrashReport.postCatchedException(Throwable("数据转换成Int报错，当前数据是：${this}======", e))
        return 0
    }
}

/**
 * @Description:字符串转换为Long
 */

fun String?.parseLong(): Long {
    if (this.isNullOrEmpty()) {
        return 0L
    }
    if (!isIntOrDecimal()) {
        CrashReport.postCatchedException(Throwable("数据转换成Long报错，当前数据是：${this}======"))
        return 0L
    }
    try {
        return this.toLong()
    } catch (e: Exception) {
    }
    // Same fallback as parseInt, but a failure here also shows a toast.
    try {
        return this.formatNumber(0).toLong()
    } catch (e: Exception) {
        ToastUtil.getInstance().showToast("请输入正确数字")
        CrashReport.postCatchedException(Throwable("数据转换成Long报错，当前数据是：${this}======", e))
        return 0L
    }
}

fun String?.parseDouble(): Double {
    if (this.isNullOrEmpty()) {
        return 0.0
    }
    if (!isIntOrDecimal()) {
        CrashReport.postCatchedException(Throwable("数据转换成Double报错，当前数据是：${this}======"))
        return 0.00
    }
    // The regex has already passed, so this normally succeeds; the final return only covers a
    // throw.
    try {
        return this.toDouble()
    } catch (e: Exception) {
    }

    return 0.00
}

private fun String?.isIntOrDecimal(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // matches needs the whole string: an optional leading minus, digits, and an optional fraction
    // with at least one digit, so ".5", "1." and spaces are rejected.
    return INT_OR_DECIMAL_REGEX.matches(this)
}

/**
 * @Description:字符串转换为Boolean
 */
fun String?.parseBoolean(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    try {
        // Kotlin's toBoolean is true only for "true" in any letter case; every other text gives
        // false.
        return this.toBoolean()
    } catch (e: Exception) {
    }
    return false
}

/**
 * 字符串格式化正则表达式
 * @param dot 小数点位数
 * @param roundingMode 保留规则
 */
@JvmOverloads
fun String?.formatNumber(dot: Int, isShowEnd0: Boolean = false, roundingMode: RoundingMode = RoundingMode.HALF_UP): String {
    // With dot=2 the pattern is "0.##", or "0.00" when isShowEnd0 is set; with dot 0 or below it
    // is just "0", which rounds to an integer.
    val builder = StringBuilder("0")
    for (i in 0 until dot) {
        if (i == 0) {
            builder.append(".")
        }
        if (isShowEnd0) {
            builder.append("0")
        } else {
            builder.append("#")
        }
    }
    return this.formatNumber(builder.toString(), roundingMode)
}

/**
 * 字符串格式化正则表达式
 * @param formatStr 每位数字出现的是显示还是不显示，不足的0显示固定百位数的逗号
 * @param roundingMode 保留规则
 */
@JvmOverloads
fun String?.formatNumber(formatStr: String = "#,##0.####", roundingMode: RoundingMode = RoundingMode.HALF_UP): String {
    // The default pattern groups thousands and keeps up to four decimals: "1234567.891" gives
    // "1,234,567.891".
    val decimalFormat = DecimalFormat(formatStr)
    decimalFormat.roundingMode = roundingMode
    if (this == null || this.isEmpty()) {
        return decimalFormat.format(0)
    }
    try {
        //当数据以*开头的时候不格式化
        if (this?.startsWith("*") == true) {
            // Values starting with "*" are returned unchanged.
            return this
        }
        // Non-numeric text such as "abc" throws here, and the catch formats zero instead.
        return decimalFormat.format(this.toDouble())
    } catch (e: Exception) {
        //解析失败时按0格式化
        return decimalFormat.format(0)
    }
}

/**
 * 带2位小数的金额格式化
 * 如果当前已经输入小数位的话，则自动展示当前小数点后的位数
 * 默认情况下，会带上千分位的逗号
 * @param isNeedComma 千分位逗号分割
 * @param isShowEnd0 小数点后保留的位数
 * -1：为智能，如果有小数点后的位数就展示，没有该为2
 * 0：不保留小数
 * 正整数：小数点后保留对应位数
 */
@JvmOverloads
fun String?.formatNumberPrice(isNeedComma: Boolean = true,isShowEnd0: Int = -1): String {
    if (this == null || this.isEmpty()) {
        // Empty input skips DecimalFormat: isShowEnd0 3 gives "0.000", and -1 or any other
        // negative value gives "0.00".
        return when {
            isShowEnd0 == 0 -> "0"
            isShowEnd0 > 0 -> {
                val builder = StringBuilder("0.")
                for (i in 0 until isShowEnd0){
                    builder.append("0")
                }
                builder.toString()
            }
            else -> "0.00"
        }
    }
    //当数据以*开头的时候不格式化
    if (this?.startsWith("*") == true) {
        return this
    }
    val builder = StringBuilder(if (isNeedComma) "#,##0" else "##0")
    // In mode -1 the decimal places follow the input, with at least two: "12.5" gives "12.50",
    // "1234.5678" gives "1,234.5678", and "1234" uses "00##" to give "1,234.00". Negatives other
    // than -1 add no fraction, so the value is rounded to an integer.
    if (isShowEnd0 == -1) {
        builder.append(".")
        if (this.contains(".")) {
            val split = this.split(".")
            //获取小数点后的位数
            val count = split[1].length
            //当小数点后的数据的位数大于2的时候，以小数点的位数为准
            val dot = if (count < 2) 2 else count
            for (i in 0 until dot) {
                builder.append("0")
            }
        } else {
            builder.append("00##")
        }
    } else if (isShowEnd0 > 0) {
        builder.append(".")
        for (i in 0 until isShowEnd0) {
            builder.append("0")
        }
    }
    val decimalFormat = DecimalFormat(builder.toString())
    decimalFormat.roundingMode = RoundingMode.HALF_UP
    try {
        return decimalFormat.format(this.toDouble())
    } catch (e: Exception) {
        return decimalFormat.format(0)
    }
}

/**
 * @description: 通过“，”分割，查看是否包含版本号15
 */
fun String?.isJhtVersion(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    var arrayList = this.split(",")
    // Only exact comma-separated items match: "3,15" is true, but "3, 15" is false.
    return arrayList.contains("15")
}

/**
 * 是否为简单密码
 *
 * (数值小于2时为简单密码)
 */
fun String?.isEasyPwd(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // "1" is easy, and "1.6" rounds to 2 and is not. Non-numeric text parses to 0 and so counts as
    // easy.
    return  this.parseInt() < 2
}


/**
 * 格式化手机号
 *
 * @param inputRule 中间的间隔符号,默认为空格 , " "
 */
@JvmOverloads
fun String?.formatPhoneNumber(inputRule: String = " "): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    //3 4 4的形式
    val builder = StringBuilder()
    // For "13812345678" the loop adds "138", then "1234" at i=3, then the rest at i=7, and stops
    // there, giving "138 1234 5678". "13812" gives "138 12", and "138" stays as it is.
    var step = 3
    var i = 0
    while (i < this.length) {
        //从第4位开始按4位分割
        if (i == 3) {
            step = 4
        }
        if (i == 0 && this.length > 3) {
            builder.append(this.substring(0, 3))
        } else if (i == 3 && this.length > 7) {
            builder.append(this.substring(3, 7))
        } else {
            builder.append(this.substring(i, this.length))
        }
        // Stops once i is within the last three characters, or the last four when the length is
        // above 4, so no separator is added after the last group.
        if (this.length - 1 == i || this.length - 2 == i || this.length - 3 == i || (this.length > 4 && this.length - 4 == i)) {
            break
        }
        builder.append(inputRule)
        i += step
    }
    return builder.toString()
}

/**
 * 验证手机号是否正确
 */
fun String?.verifyPhoneNumber(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // Exactly 11 digits starting with 1, since matches needs the whole string.
    val regex = Regex("1\\d{10}")
    return regex.matches(this)
}

/**
 * 验证码
 */
fun String?.verifyMsgCode(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    return this.length == 6
}

/**
 * 验证身份证号是否正确
 */
fun String?.verifyId(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // Seventeen digits and then one check character; a lowercase x is not accepted.
    val regex = Regex("\\d{17}[\\d|X]")
    return regex.matches(this)
}

/**
 * 验证邮箱是否正确
 */
fun String?.verifyEmail(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // The domain must end in a dot followed by at least two letters.
    val regex = Regex("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}\$")
    return regex.matches(this)
}


/**
 * 验证密码的长度
 */
fun String?.verifyPasswordLength(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    return this.length >= 8
}

/**
 * 验证密码
 */
fun String?.verifyPassword(): Boolean {
    //连续的个数
    val sameLength = 2
    var isPower = false
    // This also returns false for null, so the "!!" below never sees null.
    if (!this.verifyPasswordLength()) {
        return isPower;
    }
    val RESERVE_PHONE_REGEX = "1\\d{10}"
    // Any run of 11 digits starting with 1, anywhere in the password, rejects it.
    if (".*$RESERVE_PHONE_REGEX.*".toRegex().matches(this!!)) {
        //包含手机号，不通过
        return isPower;
    }
    val alphabet = listOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z")
    var regexStr = StringBuilder()
    var index = 0
    // Builds "abc|ABC|bcd|BCD|...|xyz|XYZ". It stops at "x" because "y" would need index 26.
    // Mixed-case runs such as "aBc" are not listed.
    for (item in alphabet) {
        regexStr.append(item + alphabet[(index + 1)] + alphabet[index + 2])
        regexStr.append("|")
        regexStr.append(item.uppercase(Locale.ROOT) + alphabet[(index + 1)].uppercase(Locale.ROOT) + alphabet[index + 2].uppercase(Locale.ROOT))
        if (item == "x") break
        regexStr.append("|")
        index++
    }
    //密码不能包含
    var PASSWORD_REGULAR = "(?=[\\D]*[\\d])(?=[^a-z]*[a-z])(?=[^A-Z]*[A-Z])(?=.*[^a-zA-Z\\d])(?=.{8,})(?!.*(\\d)(?:.*\\1){$sameLength,})(?!.*(012|123|234|345|456|567|678|789).*)(?!.*([a-zA-Z])(?:.*\\3){$sameLength,})(?!.*(${regexStr}).*)(?!.*([^a-zA-Z\\d])(?:.*\\5){$sameLength,}).*$"
    // Lookaheads need a digit, a lowercase letter, an uppercase letter, a symbol and 8+
    // characters. They reject ascending digit or letter triples, and any single digit, letter or
    // symbol that appears three or more times anywhere in the string, not only side by side.
    isPower = PASSWORD_REGULAR.toRegex().matches(this)
    return isPower
}

/**
 * 验证密码
 */
fun String?.verifyPasswordStr(): String {
    if (this.isNullOrEmpty()) {
        return "密码不能为空";
    } else {
        if (!this.verifyPasswordLength()) {
            return "密码至少8位"
        }
        // Same phone rule as in verifyPassword.
        if (".*1\\d{10}.*".toRegex().matches(this)) {
            //包含手机号，不通过
            return "密码不能包含手机号"
        }
        // Each lookahead needs one character of its class: a digit, a lowercase letter, an
        // uppercase letter and a non-alphanumeric symbol.
        val PASSWORD_REGEX = "(?=[\\D]*[\\d])(?=[^a-z]*[a-z])(?=[^A-Z]*[A-Z])(?=.*[^a-zA-Z\\d]).*$"
        if (!PASSWORD_REGEX.toRegex().matches(this)) {
            return "密码必须同时包含大小写字母、数字、特殊字符"
        }
        val alphabet = listOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z")
        var regexStr = StringBuilder()
        var index = 0
        for (item in alphabet) {
            regexStr.append(item + alphabet[(index + 1)] + alphabet[index + 2])
            regexStr.append("|")
            regexStr.append(item.uppercase(Locale.ROOT) + alphabet[(index + 1)].uppercase(Locale.ROOT) + alphabet[index + 2].uppercase(Locale.ROOT))
            if (item == "x") break
            regexStr.append("|")
            index++
        }
        // Only ascending runs of three are caught: "123" and "abc" fail, while "321" and "aBc"
        // pass.
        if ("(?=.*(012|123|234|345|456|567|678|789).*).*$".toRegex().matches(this) || "(?=.*($regexStr).*).*$".toRegex().matches(this)) {
            //包含连续的字母或数字，不通过
            return "连续的字母、数字、字符不能超过2位"
        }
        val sameLength = 2
        // {2,} after a captured character means two more copies anywhere, so "Aa1!a2@a" fails
        // because "a" appears three times. Letter case matters: "A" and "a" are different
        // characters.
        if ("(?=.*(\\d)(?:.*\\1){$sameLength,}).*$".toRegex().matches(this)
                ||
                "(?=.*([a-zA-Z])(?:.*\\1){$sameLength,}).*$".toRegex().matches(this)
                ||
                "(?=.*([^a-zA-Z\\d])(?:.*\\1){$sameLength,}).*$".toRegex().matches(this)
        ) {
            //包含重复的字符，不通过
            return "重复的字母、数字、字符不能超过2位"
        }
    }
    // An empty string means every check passed.
    return ""
}
