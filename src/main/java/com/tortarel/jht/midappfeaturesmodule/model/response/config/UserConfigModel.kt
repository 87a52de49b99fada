package com.tortarel.jht.midappfeaturesmodule.model.response.config

import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CompanyConfigModel

/**
 * 公司基本信息
 */
data class UserConfigModel(
    var busNo: String? = "",//消息推送的busNo
    var chooseCusType:String="",//客户类型（零售客户，单位客户）
    var jhtV:String="", //passport接口获取到的user_info/version/jht_v字段
    val versionOverTip:VersionOverTip?=null,//APP版本超过一定时间提示用户升级弹窗数据
    var isMainWareHouse:Boolean?=true,//是否为大型仓库集团账号:true(连锁)、false(非连锁)
    var allowLoginJht:Boolean?=true,//是否支持登录：true（支持）、false（不支持）
    var isInviteCompany:Boolean=false,//是否是邀请版公司;true是;false不是
    var isInviteFirstLogin:Boolean=false,//是否是邀请版第一次进入;true是;false不是
    var packActivated:Boolean=false,//包版功能是否激活;true: 激活了;false: 没激活
    var companyMinStock:String?="",//包版下-公司版本对应的原始最小库存是多少(原始最小库存是多少, 针对多仓详情有影响)
    var isSaveHisCostPrice: Int =0,  // 按版本规则控制，使用显示成本价的配置交易单据是否支持使用自定义成本价, 0不支持，1支持 从：内部点餐-快速下单访问列表 中属性配置
    var skuPriceFourDecimal:String?="", // 分享报表价格是否四位小数位显示（√ 四位小数位，× 二位小数位）
    var showWindowSkuName:Boolean?=false, // 是否显示商品名称，显示的话，弹窗标题不予显示：（√显示,x不显示）
    var isShowGiftBtn:Boolean?=false, // 是否显示赠品按钮（√ 显示，× 不显示）
    var takeAll:Boolean=true, //是否过滤一次转化方案(true 不过滤，false 过滤）
    var searchInputIsEmpty:Boolean=false,//控制搜索框是否清空combineFragment和orderFragment（普通模式-下单台：输入框文字没删除完，改颜色筛选结果后，自动删除数量，‘0’值）
    var showCostPrice:Boolean=true,//控制是否显示成本价（用作专卖店使用，是否显示warehouseLocationSearch的costPrice）
    var showSalePrice:Boolean=true,//控制是否显示售价
    var isUseOrderQtyDecimal:Boolean=false,//是否支持下单数量输入小数
    var openOrderSameSkuNotMerge:Boolean=false,//默认false：合并处理。true：开启专属版或者简版公司级别配置，开关打开，则同一个商品编码则不合并处理
    var showCusMobile:Boolean=false,//控制客户手机号：true显示，false不显示
    var isShowPromotionBanner: Boolean = false, // 控制是否我的现金豆弹窗
    var isOpenProductPromotion: Boolean = false, // 是否在活动期限内，限时推广“商详页开关”-买立减
    var jumpPage:String?="SuccessPage",//下单交易单支付成功之后的跳转页(FastOrderHomeFragment/SuccessPage)
    var enablePickChangesku:Boolean=false,//修改采购单/专卖店访问/专卖店采购单--,true可点击修改规格，false不可点击
    var isPurchasePushCalcAr:Boolean=true,//收款单关联批发销售退货单,是否统计已退款金额 true不统计，false是统计
    var contractEDate:String="",//套餐到期时间格式为yyyy-MM-dd
    var enableMobileMessage:Boolean=false,//控制模块“短信”显示：true可看没开通短信模块，false（无开通短信权限）
    var isShowShop:Boolean=false,//是否展示点餐菜单（根据商品的fullname属性设置是否能点餐）
    var companyPaymentCode:String="",//公司下单付款二维码,付二维码不确定用户活跃度
    var itemDisplayRule:UserConfigItemDisplayRuleModel?=null,//相关规则显示配置：是否开启多规格|多颜色商品
    var giftDays:Int=0,//商品上架时长，大于此值展示“上新”
    var companyCreated:String?="",//公司的注册时间
    var createPurchaseType:String?="",//控制新建采购单选择创建方式(1创建采购单，2创建采购入库单)
    var isSplitDeliveries:Boolean=false,//控制下单界面是否展示所有分批
    var receiveMiniShop:Boolean?=false,//控制【采购收货】是否展示收货小店tab
    var isStandingBookSettlement:Boolean?=false,//控制【采购收货头部TabLayout】是否展示收货小店
    var isOnlyUseArrears:Boolean=false,//控制采购收货是否只用按欠货比例收货
    var isOpenWs:Boolean?=false,//控制打印面单代码类型
    var enableOrderDate:Boolean=false,//控制发货时间是否显示
    var isCustomPayDate:Boolean=false,//控制交易单是否显示预计付款时间
    var expressEnable:Boolean=false,//控制物流信息管理是否具有跟踪功能,
    var enableUpCollectionFiles:Boolean=false,//控制现场需要上传收货小票配置
    var showOwner:Boolean=false,//控制库存列表中是否展示货主信息（true展示，false不展示）
    val ownerCoId:String="",//货主coid
    var isCompulsionInspection:Boolean?=false,
    var openOrderCompanyConfig:CompanyConfigModel?=CompanyConfigModel(),
    var customerSetting:CustomerSettingModel?=CustomerSettingModel(), //快捷下单-获取公司配置项中某些数据
    var checkoutTypes:ArrayList<CheckOutTypeModel>?=null,//新建收款单-结算方式
    var returnCheckoutTypes:ArrayList<CheckOutTypeModel>?=null,//新建退款单-结算方式
    var isNoRestrictMinStock:Boolean=false,  //零库存商品展示需要针对零库存来做特殊处理，（针对开单数量展示需要二次确认是否需要调整的情况，跳过不做调整，零库存商品库存一直为0也要提示调整信息），结算下单。零库存商品不能限制原始最小值
    var openOrderSelectSkuType:String="",//"D"是否弱提醒。V12_Normal是否强制
    var isAiImageRecognition:Boolean=false,  //是否给开通ai拍照搜索权限
    var isOpenTaxRate:Boolean=false,//是否开启了税率
    var taxRate:String?="",//公司默认税率
    var taxRates:ArrayList<String>?=null,//税率列表
    var rememberSpecialPriceTip: Boolean? = false, // 是否提醒使用特价
)
