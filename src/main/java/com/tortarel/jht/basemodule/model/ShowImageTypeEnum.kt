/*
 * Image kinds for ShowImageModel, parcelled by constant name.
 */
package com.tortarel.jht.basemodule.model

enum class ShowImageTypeEnum {
    PIC,
    URL_2QR_CODE
}
