/*
 * Decimal arithmetic on numeric strings via BigDecimal, returning plain-notation strings. Any
 * operand that is null, empty or unparsable counts as 0, except divisors, which count as 1 when
 * zero, blank or unparsable. add, sub and mul fold the varargs left to right onto the first value.
 * div rounds to the scale after each step and throws only when it is given no divisors.
 */
package com.tortarel.jht.basemodule.utils.kotlin

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {
    @JvmStatic
    fun abs(v1: String?): String {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        val bigDecimal1: BigDecimal = try {
            // BigDecimal does not trim its input, so " 5" fails to parse and counts as 0.
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        // toPlainString avoids exponent notation, so "1E+3" gives "1000".
        return bigDecimal1.abs().toPlainString()
    }

    @JvmStatic
    fun compareTo(v1: String?, v2: String?): Int {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        @Suppress("NAME_SHADOWING") val v2 = if (v2.isNullOrEmpty()) "0" else v2
        val bigDecimal1: BigDecimal = try {
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        val bigDecimal2: BigDecimal = try {
            BigDecimal(v2)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        // compareTo ignores scale, so "2.0" and "2" compare equal. It returns -1, 0 or 1.
        return bigDecimal1.compareTo(bigDecimal2)
    }

    /**
     * 加法运算
     */
    @JvmStatic
    fun add(v1: String?, vararg v2: String?): String {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        var bigDecimal1: BigDecimal = try {
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        // With no varargs, the first value is returned normalised, so "abc" alone gives "0".
        for (v in v2) {
            //没有数值看作0
            @Suppress("NAME_SHADOWING") val v = if (v.isNullOrEmpty()) "0" else v
            val bigDecimal2: BigDecimal = try {
                BigDecimal(v)
            } catch (e: Exception) {
                BigDecimal("0")
            }
            // The sum keeps the larger operand scale, so "1.50" plus "1" gives "2.50".
            bigDecimal1 = bigDecimal1.add(bigDecimal2)
        }
        return bigDecimal1.toPlainString()
    }

    /**
     * 减法运算
     */
    @JvmStatic
    fun sub(v1: String?, vararg v2: String?): String {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        var bigDecimal1: BigDecimal = try {
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        for (v in v2) {
            //没有数值看作0
            @Suppress("NAME_SHADOWING") val v = if (v.isNullOrEmpty()) "0" else v
            val bigDecimal2: BigDecimal = try {
                BigDecimal(v)
            } catch (e: Exception) {
                BigDecimal("0")
            }
            // Each vararg is subtracted in turn, so sub("10", "3", "2") gives "5".
            bigDecimal1 = bigDecimal1.subtract(bigDecimal2)
        }
        return bigDecimal1.toPlainString()
    }

    /**
     * 乘法运算
     */
    @JvmStatic
    fun mul(v1: String?, vararg v2: String?): String {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        var bigDecimal1: BigDecimal = try {
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        for (v in v2) {
            //没有数值看作0
            @Suppress("NAME_SHADOWING") val v = if (v.isNullOrEmpty()) "0" else v
            val bigDecimal2: BigDecimal = try {
                BigDecimal(v)
            } catch (e: Exception) {
                BigDecimal("0")
            }
            // The product scale is the sum of the operand scales, so "1.5" times "2.0" gives
            // "3.00". An unparsable factor counts as 0 and makes the result zero.
            bigDecimal1 = bigDecimal1.multiply(bigDecimal2)
        }
        return bigDecimal1.toPlainString()
    }

    /**
     * 除法运算
     * @param v1     被除数，无数、字符非法看作0
     * @param scale  商的精确位数，默认2,负数为2
     * @param v2     除数
     * @param roundingMode     舍入模式，默认HALF_UP（四舍五入）
     */
    @JvmStatic
    fun div(v1: String?, vararg v2: String): String = div(v1, 2, RoundingMode.HALF_UP, *v2)

    @JvmStatic
    fun div(v1: String?, scale: Int, vararg v2: String): String = div(v1, scale, RoundingMode.HALF_UP, *v2)

    /**
     * A negative scale is replaced by 2, and the result always has exactly scale digits after the
     * point, so div("1", "3") gives "0.33".
     */
    @JvmStatic
    fun div(v1: String?, scale: Int = 2, roundingMode: RoundingMode = RoundingMode.HALF_UP, vararg v2: String): String {
        //没有数值看作0
        @Suppress("NAME_SHADOWING") val v1 = if (v1.isNullOrEmpty()) "0" else v1
        //精确位数，负数为2
        @Suppress("NAME_SHADOWING") val scale = if (scale < 0) 2 else scale
        // Passing no divisors is the only input here that throws, with an
        // IllegalArgumentException.
        if(v2.isEmpty()) throw IllegalArgumentException("除数不能没传")
        var bigDecimal1: BigDecimal = try {
            BigDecimal(v1)
        } catch (e: Exception) {
            BigDecimal("0")
        }
        for (v in v2) {
            //除数为0或空，看作1
            @Suppress("NAME_SHADOWING") val v = if (v == "0" || v.trim().isEmpty()) "1" else v
            val bigDecimal2: BigDecimal = try {
                BigDecimal(v).let { if (it.signum() == 0) BigDecimal("1") else it }
            } catch (e: Exception) {
                BigDecimal("1")
            }
            // Rounding happens at every step, not once at the end. At scale 0, 10/4 rounds to 3
            // and 3/2 rounds to 2, whereas 10/8 computed at once would round to 1.
            bigDecimal1 = bigDecimal1.divide(bigDecimal2, scale, roundingMode)
        }
        return bigDecimal1.toPlainString()
    }
}
