/*
 * Turns decimal-number strings and floating values into money and quantity text, working in
 * BigDecimal so no binary rounding is added along the way. Most string helpers treat input that
 * StringUtil.isEmpty reports as empty as zero, and catch parse failures, returning a fixed
 * fallback that differs by method: "0", "", or the input itself. Rounding helpers, and the price
 * and quantity scaling, all go through div with divisor "1" or a power of ten.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.utils.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CurrencyUtil {

	/**
	 * 获得金额格式Str 小数点2位 、显示符号¥
	 */
	public static String getCurrencyFormat(String strvalue) {
		// Rounds half up to two places through div, so "3.456" becomes "¥3.46", "*" becomes "¥*"
		// and unparsable text becomes "¥0".
		return "¥" + div(strvalue, "1", 2);
	}

	public static String getCurrencyFormat2(String num) {
		return "¥" + div(num, "1", 2);
	}

	/**
	 * 获得金额格式的Str 显示符号¥
	 * 
	 * @param strvalue
	 * @return
	 */
	public static String getCurrencyFormatCn(String strvalue) {
		// Keeps the input's own scale with no rounding, so "1.5" gives "¥1.5"; on failure the
		// result is "" with no symbol.
		try {
			if (StringUtil.isEmpty(strvalue)) {
				strvalue = "0";
			}
			BigDecimal value = new BigDecimal(strvalue);
			return "¥" + value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 货品成本价 去掉小数末尾多余的0，小数至少保留2位
	 * 
	 * @param num
	 * @return
	 */
	public static String getPurchasePriceFormat(String num) {
		// Works on the text only and never parses it: trailing zeros are cut only while more than
		// two decimals remain, so "12.3400" gives "12.34", "12.3450" gives "12.345" and "12.5" is
		// left as is.
		if (StringUtil.isEmpty(num)) {
			num = "0.00";
		}
		String pattern = ".";
		if (num.contains(pattern)) {
			String[] numarr = num.split("\\.");
			if (numarr.length == 2) {
				String originNum = numarr[1];
				if (originNum != null && originNum.length() > 2) {
					boolean isBack = true;
					String changeNum = numarr[1];
					while (isBack) {
						if (changeNum.length() > 2
								&& changeNum.endsWith("0"))
							changeNum = changeNum.substring(0,
									changeNum.length() - 1);
						else
							isBack = false;
					}
					num = numarr[0] + pattern + changeNum;
				}
			}
		}
		return num;
	}

	/**
	 * 获得金额格式 获得两位小数 前面加￥符号 中间用逗号分隔 有千分号
	 * 
	 * @param value
	 * @return
	 */
	public static String getCurrencyFormat(float value) {
		if (value == 0) {
			return "¥" + "0.00";
		}
		// The pattern's 0 keeps the integer digit, so values under 1 format as "0.50".
		DecimalFormat nf = new DecimalFormat("#,##0.00");
		// The float widens to double and keeps its exact binary value; DecimalFormat then rounds
		// with its default HALF_EVEN mode, e.g. 1234.5f gives "¥1,234.50".
		BigDecimal bigdecimal = new BigDecimal(value);
		return "¥" + nf.format(bigdecimal);
	}

	/**
	 * 获得金额格式num 获得两位小数 前面加￥符号 中间用逗号分隔 有千分号
	 * 
	 * @param value
	 * @return
	 */
	public static String getCurrencyFormat(double value) {
		if (value == 0) {
			return "¥" + "0.00";
		}
		DecimalFormat nf = new DecimalFormat("#,##0.00");
		BigDecimal bigdecimal = new BigDecimal(value);
		return "¥" + nf.format(bigdecimal);
	}

	/**
	 * 获取bigdecimal中的相乘结果
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static String multiplyBigDecimal(String num1, String num2) {
		try {
			// No empty check here, so null or empty input lands in the catch and yields "0"; the
			// result scale is the sum of the input scales, e.g. "1.5" times "2.25" gives "3.375".
			BigDecimal bd = new BigDecimal(num1);
			bd = bd.multiply(new BigDecimal(num2));
			return bd.toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 获取bigdecimal中的相加结果
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static String addBigDecimal(String num1, String num2) {
		if (StringUtil.isEmpty(num1)) {
			num1 = "0";
		}
		if (StringUtil.isEmpty(num2))
			num2 = "0";
		try {
			BigDecimal bigDecimal = new BigDecimal(num1);
			// Unlike multiplyBigDecimal, a parse failure here returns "" rather than "0".
			BigDecimal bigDecimal2 = bigDecimal.add(new BigDecimal(num2));
			return bigDecimal2.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取bigdecimal中的减法结果 num1-num2
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static String subtractBigDecimal(String num1, String num2) {
		try {
			if (StringUtil.isEmpty(num1)) {
				num1 = "0";
			}
			if (StringUtil.isEmpty(num2))
				num2 = "0";
			BigDecimal bigDecimal = new BigDecimal(num1);
			BigDecimal bigDecimal2 = bigDecimal.subtract(new BigDecimal(num2));
			return bigDecimal2.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 减法
	 * 
	 * @param num1
	 * @param nums
	 * @return
	 */
	public static String subtractBigDecimal(String num1, String... nums) {
		// Subtracts each of nums from num1 in order, and an empty vararg array returns num1 as
		// parsed; a call with exactly two strings picks the two-argument overload, because Java
		// prefers it over the varargs form.
		try {
			if (StringUtil.isEmpty(num1)) {
				num1 = "0";
			}
			BigDecimal bd1 = new BigDecimal(num1);
			for (String num : nums) {
				if (StringUtil.isEmpty(num)) {
					num = "0";
				}
				bd1 = bd1.subtract(new BigDecimal(num));
			}
			return bd1.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 除法
	 * 
	 * @param value1
	 * @param value2
	 * @param scele
	 *            小数点保留位数
	 * @return
	 */
	public static String div(String value1, String value2, int scele) {
		try {
			// Only a "*" dividend passes straight through; an empty divisor becomes "1", and a
			// zero divisor throws ArithmeticException, which the catch turns into "0". For
			// example, div("10", "3", 2) gives "3.33".
			if (value1 != null && value1.equals("*")) {
				return value1;
			}
			String strvalue1 = value1;
			String strvalue2 = value2;
			if (StringUtil.isEmpty(value1)) {
				strvalue1 = "0";
			}
			if (StringUtil.isEmpty(value2)) {
				strvalue2 = "1";
			}
			BigDecimal bigvalue = new BigDecimal(strvalue1);
			BigDecimal bigvalue2 = new BigDecimal(strvalue2);
			return bigvalue.divide(bigvalue2, scele, BigDecimal.ROUND_HALF_UP)
					.toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * bigdecimal格式化 保留2位小数
	 * 
	 * @param str_num
	 * @return
	 */
	public static String getAmountFormat(String str_num) {
		String strvalue;
		try {
			if (StringUtil.isEmpty(str_num)) {
				str_num = "0";
			}
			strvalue = new BigDecimal(str_num).divide(new BigDecimal("1"), 2,
					BigDecimal.ROUND_HALF_UP).toString();
		} catch (Exception e) {
			// Text that cannot be parsed comes back unchanged rather than as a fallback number.
			strvalue = str_num;
		}
		return strvalue;
	}

	/**
	 * 价格可能很大 按整数位数缩减为万、亿单位
	 * 
	 * @param num
	 * @return
	 */
	public static String getScalePrice(String num) {
		if (num == null || num.equals(""))
			return "";
		// j is the text before the first dot, so len counts integer digits plus any sign.
		String j = num;
		if (num.contains(".")) {
			j = num.substring(0, num.indexOf('.'));
		}
		int len = j.length();
		// num.length() - len > 2 means the text has the dot and at least two decimals: "12.345"
		// rounds to "12.35", while "12.3" is returned as given.
		if (len <= 5 && (num.length() - len) > 2) {
			num = CurrencyUtil.div(num, "1", 2);
		} else if (len > 5 && len < 9) {
			// Only the integer part is divided, so decimals are dropped: "1234567.89" becomes
			// 123.4567 and then "123.46 万".
			num = CurrencyUtil.div(j, "10000", 2) + " 万";
		} else if (len >= 9) {
			num = CurrencyUtil.div(j, "100000000", 2) + " 亿";
		}
		return num;
	}

	/**
	 * 获取缩放数量单位
	 * 
	 * @param num
	 * @return
	 */
	public static String getScaleQty(String num) {
		if (num == null || num.equals(""))
			return "";
		// len is the whole string length, so any dot or sign counts; with scale 0 the division
		// rounds half up, e.g. "12345678" gives "12百万" and "123456789" gives "1亿".
		int len = num.length();
		if (len > 6 && len < 9) {
			num = CurrencyUtil.div(num, "1000000", 0) + "百万";
		} else if (len >= 9) {
			num = CurrencyUtil.div(num, "100000000", 0) + "亿";
		}
		return num;
	}

}
