/*
 * Holds the details collected to open an account, either for an individual or a company, as a
 * mutable data class of 31 nullable string properties that all default to empty strings. The
 * companion factories return a blank instance preset with the matching account-type and
 * bank-account-type codes, and callers fill in the rest.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.payment

/**
 * All properties are nullable vars, so a caller or deserializer can still set null despite the
 * empty defaults, and copy, equals and hashCode compare across all 31 fields.
 */
data class HFOpenInfoModel (

    /*开户类型 * （person-个人开通，company-企业开通）*/
    var type: String? = "",

    /*店铺名称,企业选填*/
    var merShortname: String? = "",

    /*  邮箱 */
    var email: String? = "",

    /*  门头照片 */
    var doorHeadPhoto: String? = "",

    /*  经营场所照片 */
    var businessScenePhoto: String? = "",

    /*联系地址省份编码 */
    var provinceCode: String? = "",

    /*联系地址市编码*/
    var cityCode: String? = "",

    /*联系地址县区编码*/
    var districtCode: String? = "",

    /*联系地址*/
    var address: String? = "",

    /*  法人姓名/商户姓名 */
    var identityName: String? = "",

    /*   法人身份证号/商户身份证号 */
    var identityNo: String? = "",

    /*   身份证有效期开始 */
    var identityBeginDate: String? = "",

    /*   身份证有效期结束 */
    var identityEndDate: String? = "",

    /*   身份证人像面照片 */
    var identityRightPhoto: String? = "",

    /*   身份证国徽面照片 */
    var identityBackPhoto: String? = "",

    /*   联系手机号码（选填） */
    var mobile: String? = "",

    /*   绑定的银行卡标识 * （1-对公，2-对私） */
    var bankAcctType: String? = "",

    /*   银行卡户名/银行卡所属人姓名 */
    var bankCardName: String? = "",

    /*   银行卡号 */
    var bankCardNo: String? = "",

    /*   银行卡照片 */
    var bankCardRightPhoto: String? = "",

    /*   开户许可证照片（选填） */
    var openAccountPhoto: String? = "",

    /*    公账开户银行 code */
    var bankCode: String? = "",

    /*    公账开户行省市编码*/
    var bankProvCode: String? = "",

    /*    公账开户省市 */
    var bankProvText: String? = "",

    /*    公账开户行城市编码*/
    var bankCityCode: String? = "",

    /*    公账开户行城市 */
    var bankCityText: String? = "",

    /*企业名称*/
    var merName: String? = "",

    /*企业营业执照注册号*/
    var licenseCode: String? = "",

    /*企业营业执照开始时间*/
    var licenseBeginDate: String? = "",

    /*企业营业执照结束时间*/
    var licenseEndDate: String? = "",

    /*企业营业执照照片*/
    var licensePhoto: String? = ""


){
    companion object{

        /**
         * Returns a blank individual form. Arguments are positional: the first fills type and the
         * seventeenth fills bankAcctType, so reordering the constructor properties would silently
         * move these codes into other fields. The other 29 empty strings match the defaults.
         */
        fun createPerson(): HFOpenInfoModel {
            return HFOpenInfoModel(
                TYPE_PERSON,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                BANK_TYPE_PERSON,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        }

        /**
         * Mirrors createPerson with the company codes: type becomes "company" and bankAcctType
         * becomes "1", again by position, with every other field left empty.
         */
        fun createBusiness(): HFOpenInfoModel {
            return HFOpenInfoModel(
                TYPE_COMPANY,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                BANK_TYPE_COMPANY,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        }

        /**
         * Values for type, matching the person and company options listed in that field's comment.
         */
        const val TYPE_PERSON = "person"
        const val TYPE_COMPANY = "company"
        /**
         * Values for bankAcctType: "1" is the corporate account and "2" the personal one, so the
         * company constant holds the lower number.
         */
        const val BANK_TYPE_COMPANY = "1"
        const val BANK_TYPE_PERSON = "2"
    }
}
