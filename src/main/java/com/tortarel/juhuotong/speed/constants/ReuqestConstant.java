/*
 * Request codes for the address-selection and goods-selection activity results.
 */
package com.tortarel.juhuotong.speed.constants;

public class ReuqestConstant {
    final static public int SELECT_ADDRES_LIST_REQUEST_CODE = 100;
    final static public int SELECT_GOODS = 105;
}
