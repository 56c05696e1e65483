/*
 * Keeps the app's named settings in one map of ConfigItem objects, seeded with built-in defaults,
 * overlaid by a bundled properties file and then by values saved earlier in the database or
 * SharedPreferences. Readers call getConfig, getInt or getBoolean, and each of them first looks
 * for a JSON override taken from the build configuration. Server parameter updates reach
 * handleNetworkEvent through configHandler. That method writes rows to the database, starts file
 * downloads whose results come back through the same handler, and then reloads the map. initConfig
 * must run first, because until then the map is empty and the getters find no items.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.wellebex.armo.sdk.common.busi.macs.MacsFileDownPacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsParamUpdatePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsQueryVersionPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.model.ConfigItem;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.FileUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.SystemUtil;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Each key constant below names one entry in configItems, and putDefaultItems registers most of
 * them. Only registered keys are ever filled from the properties file or from storage, because
 * both loaders skip any key the map does not already hold. The properties loader also accepts a
 * .uat or .test variant of a registered key. Several later constants are plain value texts rather
 * than keys; they appear as defaults or comparison values.
 */
public class ParamConfig {
	/**
	 * Map from setting key to its ConfigItem. putDefaultItems fills it, and loadPropertiesFile may
	 * add environment-suffixed entries such as "f10_url.uat". No method here removes an entry.
	 * setValue and both loaders change item values in place, so a reference to a ConfigItem taken
	 * from this map stays valid for the life of the instance.
	 */
	private HashMap<String, ConfigItem> configItems = new HashMap<String, ConfigItem>();
	/**
	 * Used as a set. Apart from the puts in initConfig, only containsKey is ever called on it, so
	 * the empty values carry nothing. Keys listed here have carriage returns and line feeds
	 * stripped twice: once when loadStoredValues applies a stored value, and again whenever
	 * getConfig returns the value.
	 */
	private HashMap<String, String> multiLineKeys = new HashMap<String, String>();
	/**
	 * The database row under this key holds a file URL. After a parameter update,
	 * handleNetworkEvent downloads that file. When the file name matches this row, configHandler
	 * stores the file text under tradeConfigStr and deletes this row.
	 */
	public static final String urlTradeFunctionConfig = "url_trade_function_config";
	/**
	 * Follows the same flow as urlTradeFunctionConfig. The downloaded text is saved under
	 * quoteMoreItemConfigStr instead, and HsConfiguration's extra quote-item config is cleared and
	 * rebuilt.
	 */
	public static final String urlQuoteMoreItemConfig = "url_quote_more_item_config";
	public static final String quoteMoreItemConfigStr = "quote_more_item_config_str";
	public static final String openAccountDefaultChannel = "open_account_default_channel";
	public static final String needResetMacsSite = "need_reset_macs_site";
	public static final String userLoginType = "user_login_type";
	public static final String openAccountLoginAuth = "open_account_login_auth";
	public static final String cloudQuoteSdkAdd = "cloud_quote_sdk_add";
	public static final String openAccountChannelUrl = "open_account_channel_url";
	public static final String securitiesCompanyAppKey = "securities_company_appkey";
	public static final String securitiesCompanyAppSecret = "securities_company_appsecret";
	public static final String cloudServerUrl = "cloud_server_url";
	public static final String tradeConfigStr = "trade_config_str";
	/**
	 * Registered with a null default, so getConfig returns null for this key on the plain-key path
	 * until the properties file or storage supplies a value.
	 */
	public static final String marqueeKey = "marquee";
	public static final String homeIndexs = "home_indexs";
	public static final String homepageNeedPersoncenter = "homepage_need_personcenter";
	public static final String myStocks = "my_stocks";// 用户自选股
	public static final String infoDataMode = "info_data_mode";// 资讯数据源模式
	public static final String homeModel = "home_model";// 首页模式选择
	public static final String urlQyhShbankFund = "url_qyh_shbank_fund";
	public static final String isShowLoginBottom = "is_show_login_bottom";
	public static final String cUpdateSugVer = "c_update_sug_ver";// 建议更新版本
	public static final String cUpdateUrl = "c_update_url";// 客户端更新url
	public static final String cUpdateForceVer = "c_update_force_ver";// 强制更新版本
	public static final String cUpdateStr = "c_update_str";// 更新时提示信息
	
	public static final String contactUsUrl = "contact_us_url";// 联系我们页面连接地址
	public static final String departmentUrl = "department_url";// 营业部链接地址
	public static final String isNeedIndividualPrivacy = "is_need_individual_privacy";// 是否需要隐私协议
	public static final String isNeedIndividualPrivacyAgain = "is_need_individual_privacy_again";
	public static final String individualPrivacyTxt = "individual_privacy_txt";// 隐私协议
	public static final String individualPrivacyUrl = "individual_privacy_url";// 隐私协议地址
	public static final String userAgreementUrl = "user_agreement_url";// 用户协议地址
	
	public static final String isNeedKLineSwitch = "is_need_k_line_switch";
	public static final String isPromitSystemcollectionError = "is_promit_systemcollection_error";
	public static final String promitSystemcollectionErrorString = "promit_systemcollection_error_string";
	
	/**
	 * Default text registered for promitSystemcollectionErrorString. getConfig returns it unless
	 * the properties file, storage or a build override supplies another value.
	 */
	public static final String noInfoMessage = "很抱歉，因获取不到xx信息，无法满足证监会穿透式监管要求。本app暂时不允许在该设备上交易。";
	
	/**
	 * getInt multiplies this key's value by 1000. With the default "15" from putDefaultItems,
	 * getInt(networkTimeout) returns 15000, while getConfig returns the unscaled "15".
	 */
	public static final String networkTimeout = "network_timeout";// 请求超时时间
	public static final String tradeKeeponlineTimeinterval = "trade_keeponline_timeinterval";// 保持交易登录状态间隔时间
	
	/**
	 * Default for tradeKeeponlineTimeinterval. Because getInt scales that key by 1000, this
	 * default reads back as 300000.
	 */
	public static final String keeponlineTimeintervalDefault = "300";
	public static final String tradeKeeponlineTotaltime = "trade_keeponline_totaltime";// 保持交易登录状态总共时间
	
	/**
	 * Default for tradeKeeponlineTotaltime, which is also in getInt's scaled list, so it reads
	 * back as 9000 × 1000 = 9000000.
	 */
	public static final String keeponlineTotaltimeDefault = "9000";
	public static final String needTradeKeeponline = "need_trade_keeponline";
	/**
	 * The value of this key selects the environment in getConfig. An empty value or "release"
	 * reads plain keys, and "uat" or "test" makes getConfig try the suffixed key first. Asking
	 * getConfig for this key itself returns the flag directly, with no suffix lookup.
	 */
	public static final String androidDebug = "android_debug";// 用来切换环境标识
	public static final String specialBlockShZ = "special_block_sh_z";
	public static final String specialBlockShS = "special_block_sh_s";
	public static final String specialBlockSzZ = "special_block_sz_z";
	public static final String specialBlockSzS = "special_block_sz_s";
	public static final String investConsults = "invest_consults";
	public static final String abordFutures = "abord_futures";
	public static final String tisManagers = "tis_managers";
	public static final String outsideOffers = "outside_offers";
	public static final String yalcCrmChangevideoAddress = "yalc_crm_changevideo_address";
	public static final String tlPaSwitch = "tl_pa_switch";
	public static final String tlHideLogo = "tl_hide_logo";
	public static final String tlCtHint = "tl_ct_hint";
	public static final String tlOaHint = "tl_oa_hint";
	public static final String tlOaUrl = "tl_oa_url";
	public static final String tlOaPosition = "tl_oa_position";
	public static final String tlLiBg = "tl_li_bg";
	public static final String tlExtConfig = "tl_ext_config";
	public static final String tlHideRt = "tl_hide_rt";
	public static final String tlHideWt = "tl_hide_wt";
	public static final String tlSoftConfig = "tl_soft_config";
	public static final String isWebHome = "is_web_home";//是否显示webview首页
	public static final String webHomeUrl = "web_home_url";//首页url
	public static final String isWebUser = "is_web_user";
	public static final String webUserUrl = "web_user_url";
	public static final String isInfoHome = "is_info_home";//是否显示webview资讯首页
	public static final String infoHomeUrl = "info_home_url";//资讯首页url
	public static final String tzyjOperationManagerCenter = "tzyj_operation_managercenter";//运营管理中心 -- 首页广告图、公告
	public static final String tzyjOperationManagerCenterAddr = "tzyj_operation_managercenter_addr";//广告图、公告请求地址
	public static final String tzyjOperationManagerCenterType = "tzyj_operation_managercenter_type";//广告图资源位标识码
	public static final String needSiteAreaDivision = "need_site_area_division";
	public static final String tzyjOperationManagerCenterTypeFor20 = "tzyj_operation_managercenter_type_for20";
	
	public static final String isHomeIntegration = "is_home_integration";
	public static final String isFutureLightControl = "is_future_light_control";
	public static final String isUseLightWebContainer = "is_use_light_web_container";
	public static final String isUseLightMessageCenter= "is_use_light_message_center";
	/**
	 * Receives the value of a row named "version" that arrives with item type 2 in
	 * handleNetworkEvent. That write is queued and runs after every other row in the packet has
	 * been saved. The registered default is "0".
	 */
	public static final String versionSite= "version_site";
	
	/**
	 * If a type 2 row in a parameter update carries site_cm, site_ct or site_un,
	 * handleNetworkEvent asks SiteOffer to reload its sites once the new values are in memory.
	 */
	public static final String siteCm= "site_cm";
	public static final String siteCt = "site_ct";
	public static final String siteUn = "site_un";
	public static final String siteRandomCount = "site_random_count";
	
	public static final String tradeLoginShowSecurityInfo = "trade_login_show_security_info";//登录框显示安全信息栏
	public static final String friendsRecommendedUrl = "friends_recommended_url";//推荐好友h5页面
	
	
	/**
	 * The function 204 branch of handleNetworkEvent passes the first non-empty version it finds to
	 * setValue under this key.
	 */
	public static final String versionServer = "version_server";
	public static final String homeAffiche = "homeaffiche";
	public static final String homeAfficheEx = "homeaffiche_ex";
	public static final String homeAfficheExNew = "homeaffiche_ex_new";
	public static final String saleDepartmentAvailable = "sale_department_available";
	public static final String desktopFunction = "desktop_function";
	
	public static final String compositeIndex = "composite_index";
	public static final String bottomMenuFunction = "bottom_menu_function";//底部导航栏展示的功能
	public static final String sourceOfInformation = "source_of_information";
	public static final String newFundmallRelease = "new_fundmall_release";
	
	/**
	 * Compared with the androidDebug flag in getConfig. A flag equal to this text takes the
	 * plain-key branch, the same as an empty flag.
	 */
	public static final String releaseEnv = "release";	//环境名称（release/uat/test）
	public static final String serveicesHelp = "serveices_help";//服务帮助信息
	public static final String copyRight = "copy_right";//版权信息
	public static final String disclaimer = "disclaimer";//免责声明
	public static final String officialWebsite = "official_website";//官方网址		
	public static final String emailKey = "email";
	public static final String unitedAddress = "united_address";
	public static final String wechatNumber = "wechat_number";//微信号
	public static final String wechatUrl = "wechat_url";//微信链接
	public static final String listSize = "list_size";
	public static final String isForbiddenReg = "is_forbidden_reg";
	public static final String productType = "product_type";// 产品类型 future/stock
	public static final String isLoginFirst = "is_login_first";// 启动后先登录
	public static final String RISK_TEST_URL = "risk_test_url";// 风险测评地址
	public static final String FUTURES_RISK_TEST_URL = "futures_risk_test_url";// 期货风险测评地址
	public static final String assetView = "asset_view";
	public static final String splashOutTime = "splash_out_time";
	/**
	 * In getInt's scaled list, so the default "5" from putDefaultItems is returned as 5000.
	 */
	public static final String refreshTime = "refresh_time";//轮询时间(秒)
	public static final String advertisement = "advertisement";//广告	
	public static final String desktopWeburl = "desktop_weburl";
	public static final String splashTextColor = "splash_text_color";
	public static final String platfromFullName = "platfrom_full_name";//平台全称
	public static final String perfectUserInfo = "perfect_user_info";//完善用户信息
	
	public static final String penetratingRegulationAppId = "penetrating_regulation_app_id";//穿透式监管应用ID
	public static final String penetratingRegulationAuthCode = "penetrating_regulation_auth_code";//穿透式监管鉴权码
	public static final String fifthGearMarket = "fifth_gear_market";
	public static final String infoAttachmentsDownloadAdds = "info_attachments_download_adds";
	
	public static final String encryptForTel = "encrypt_for_tel";
	public static final String sortOptionType = "sort_option_type";
	public static final String isShowStockDetailGuide = "is_show_stock_detail_guide";
	public static final String isShowTradeGuide = "is_show_trade_guide"; 
	public static final String infoHeaderBg = "info_header_bg";
	public static final String quoteHeaderBg = "quote_header_bg";
	public static final String isHomeTopDark = "is_home_top_dark";
	public static final String tlSimulate = "tl_simulate";
	public static final String tlSimulateUrl = "tl_simulate_url";
	/**
	 * Holds the same key text as tzyjOperationManagerCenterAddr, so both constants reach the same
	 * configItems entry and the same stored row.
	 */
	public static final String tzyjOperationManagerCenterAddrSecond = "tzyj_operation_managercenter_addr";
	public static final String tzyjHotProductsParameter = "tzyj_hot_products_parameter";
	public static final String futuresAbutmentVideo = "futures_abutment_video";
	public static final String versionClient = "version_client"; // 版本
	public static final String about = "about"; // 关于
	public static final String pageIndexs = "page_indexs";
	public static final String zzIndexs = "zz_indexs";
	public static final String szIndexs = "sz_indexs";
	public static final String regHelp = "reg_help"; // 注册帮助
	public static final String regHelpSms = "reg_help_sms"; // 注册帮助
	public static final String regHelpOnekey = "reg_help_onekey";
	public static final String unifiedIsmissValue = "unified_ismiss_value";
	public static final String isNeedSafetyInfoMargin = "is_need_safety_info_margin";

	
	public static final String regRecommend = "reg_recommend"; // 注册使用推荐码
	public static final String regNo = "reg_no"; // 注册号段
	public static final String regSupport = "reg_support";
	public static final String regSupportWithTitle = "reg_support_with_title";

	public static final String regProtectTime = "reg_protect_time"; // 注册倒数保护时间
	public static final String certVerifyErrorNo = "cert_verify_error_no";
	public static final String sercicesTelephone = "sercices_telephone";//客服电话
	public static final String baozhengjinUrl = "baozhengjin_url";
	/**
	 * With androidDebug set to this text, getConfig first tries key + ".test". loadPropertiesFile
	 * creates such entries from property names like "f10_url.test".
	 */
	public static final String testEnv = "test";	
	
	public static final String arbitrageExplainUrl = "arbitrage_explain_url"; 
	public static final String isShowChangeEntrustPrice = "is_show_change_entrust_price"; 
	public static final String isSpecialBankTransfer = "is_special_bank_transfer";

	public static final String needWebpropertyOperation = "need_webproperty_operation";

	public static final String suitabilityLoadurl = "suitability_loadurl";

	public static final String userLogUploadUrl = "user_log_upload_url";

	public static final String multibankTransferIshistory = "multibank_transfer_ishistory";
	public static final String tradeHistoryQueryTimeType = "trade_history_query_time_type";
	/**普通开户*/
	public static final String tradeOpenAccountUrlNormal = "trade_open_account_url_normal";
	/**第三方开户*/
	public static final String tradeOpenAccountUrlThird = "trade_open_account_url_third";
	public static final String tradeSchemaName = "trade_schema_name";
	public static final String etfAvailableRedemptionEntrustProp = "etf_available_redemption_entrust_prop";
	public static final String tradeFanshowNotify = "trade_fanshow_notify";
	
	/**
	 * 风险揭示书下载链接
	 */
	public static final String tradeRiskTermDownloadUrl = "trade_risk_term_download_url";
	/*缓存的风险揭示书内容*/
	public static final String tradeRiskTermUrlStr = "trade_risk_term_url_str";
	public static final String tradePageRefreshTime = "trade_page_refresh_time";
	public static final String isTradeRefreshTime = "is_trade_refresh_time";
	
	public static final String needTradeEntrustRefresh = "need_trade_entrust_refresh";
	
	public static final String gaijiaDelayTime = "gaijia_delay_time";
	
	public static final String isOnlyNeedQuoteAndTrade = "is_only_need_quote_and_trade";
	public static final String otcServiceProducts = "otc_service_products";
	public static final String riskTestQuestions = "risk_test_questions";
	public static final String tradeDefaultTabPage = "trade_default_tab_page";
	/**场外通道*/
	public static final String tradeOtcAisle = "trade_otc_aisle";
	public static final String hsSettingDefaultTradeType = "hs_setting_default_trade_type";
	/**是否需要过滤CCFX 交易品种*/
	public static final String needFilterObjectCcfx = "need_filter_object_ccfx";
	/*公司名称*/
	public static final String corporateName = "corporate_name";
	/*交易绑定风险揭示书地址*/
	public static final String bindingRiskTermUrl = "binding_risk_term_url";
	public static final String drawlineUrl = "drawline_url";
	/*股票交易默认委托*/
	public static final String entrustWaySecu = "entrust_way_secu";
	/*期货交易默认委托*/ 
	public static final String entrustWayFuts = "entrust_way_futs";
	public static final String entrustWayMargin = "entrust_way_margin";
	public static final String tradeSecuSafety = "trade_secu_safety";
	public static final String tradeFutsSafety = "trade_futs_safety";
	public static final String tradeMarginSafety = "trade_margin_safety";
	public static final String tradeOptionSafety = "trade_option_safety";
	public static final String tradeSecuLogininput = "trade_secu_logininput";
	public static final String tradeFutsLogininput = "trade_futs_logininput";
	public static final String tradeMarginLogininput = "trade_margin_logininput";
	public static final String tradeSecuCentertrade = "trade_secu_centertrade";
	public static final String tradeFutsCentertrade = "trade_futs_centertrade";
	public static final String tradeMarginCentertrade = "trade_margin_centertrade";
	/*交易登录时间间隔*/
	public static final String tradeTimeinterval = "trade_timeinterval";
	/**
	 * In getInt's scaled list. It is registered with type 1 and default "10", so getInt returns
	 * 10000 until a stored value replaces it.
	 */
	public static final String networkSslTimeout = "network_ssl_timeout";
	public static final String tradeEnableDelist = "trade_enable_delist";
	public static final String tradeForbiddenSign = "trade_forbidden_sign";
	public static final String fundRiskevaluationType = "fund_riskevaluation_type";
	public static final String tradeMoreSeat = "trade_more_seat";
	public static final String menuEtfName = "menu_etf_name";
	
	public static final String tradeSafeInfo = "trade_safe_info";
	public static final String terminalWay = "terminal_way";
	
	public static final String isEnableArbitrage= "is_enable_arbitrage";
	
	/**
	 * With androidDebug set to this text, getConfig first tries key + ".uat". It falls back to the
	 * plain key when that entry is missing or holds null.
	 */
	public static final String uatEnv = "uat";	//环境名称（release/uat/test）
	public static final String futureMarketIndex = "future_market_index";
	public static final String keyboardFutures = "keyboard_futures";
	public static final String yalcCrmHttpAddress = "yalc_crm_http_address";
	// 期货行情指数默认值
	public static final String futureMarketGroupsJson = "{\"中金\":[\"股指\",\"上证\",\"中证\",\"国债\"]," +
			"\"上海\":[\"沪铜\",\"沪铝\",\"沪锌\",\"沪铅\",\"橡胶\",\"燃油\",\"沥青\",\"沪金\",\"螺纹\",\"沪银\",\"线材\",\"热卷\",\"沪镍\",\"沪锡\"]," +
			"\"大连\":[\"豆一\",\"豆二\",\"豆粕\",\"玉米\",\"铁矿\",\"豆油\",\"丙烯\",\"乙烯\",\"棕榈\",\"鸡蛋\",\"焦煤\",\"纤维\",\"胶合\",\"焦炭\",\"淀粉\"]," +
			"\"郑州\":[\"普麦\",\"强麦\",\"棉花\",\"白糖\",\"PTA\" ,\"菜籽\",\"籼稻\",\"晚稻\",\"粳稻\",\"甲醇\",\"硅铁\",\"锰硅\",\"菜油\",\"菜粕\",\"玻璃\",\"动煤\"]}";
    public static final String foreignMarketUrl = "foreign_market_url";
    public static final String defaultForeignMarketUrl = "http://203.0.113.10:8235/market/futures/main.html?chnl=site&prod=tzyjhtml5&user_impType=android";
    public static final String socialCommunicationUrl = "social_communication_url";
    public static final String defaultSocialCommunicationUrl = "http://203.0.113.11:8889/im-client/sign";
    public static final String shanghaiShenzhenMarketUrl = "shanghai_shenzhen_market_url";
    public static final String shanghaiShenzhenMarketDefault = "";
    public static final String hongkongMarketUrl = "hongkong_market_url";
    public static final String hongkongMarketDefault = "";
    public static final String shanghaiHongkongMarketUrl = "shanghai_hongkong_market_url";
    public static final String shanghaiHongkongMarketDefault = "";
    public static final String americanMarketUrl = "american_market_url";
    public static final String americanMarketDefault = "";
    // 获取当前时间接口
    public static final String getCurrentTimeUrl = "get_current_time_url";
    public static final String defaultCurrentTimeUrl = "http://192.168.50.87:8080/ifutures-h5/h5/app/getTimerStamp";
    // 条件单url
    public static final String conditionBillUrl = "condition_bill_url";
    public static final String marketBsPointDataUrl = "market_bs_point_data_url";
	public static final String bsChannelId = "bs_channel_id";
	public static final String zhfxMarketType = "zhfx_market_type";
    // 资金账户分析
    public static final String tradeAccountAnalysisUrl = "trade_account_analysis_url";
    public static final String tradeAccountAnalysisAesSecret = "trade_account_analysis_aes_secret";
    public static final String tradeAccountAnalysisAesIv = "trade_account_analysis_aes_iv";
    // 经济日历URL
    public static final String economicCalendarUrl = "economic_calendar_url";
    // 在线客服
    public static final String onlineCustomerServiceUrl = "online_customer_service_url";
    public static final String isClearStoplossStrategy = "is_clear_stoploss_strategy";
    public static final String operatorNoPassword = "operator_no_password";
    public static final String tradeHoldToHistroyDeal = "trade_hold_to_histroy_deal";
    public static final String tradeThirdmarketEntrustShowQuoteType = "trade_thirdmarket_entrust_show_quote_type";
    public static final String tradeRepurchaseRepairQueryType = "trade_repurchase_repair_query_type";
    public static final String counterType = "counter_type";
    public static final String waivePayment = "waive_payment";
    public static final String bondRepoCircuit = "bond_repo_circuit";
	public static final String tradeMarginDebtCodeQuery = "trade_margin_debt_code_query";
	// 网络投票类型
	public static final String tradeNetVoteType = "trade_net_vote_type";
	public static final String tradeNetVoteRouterSystemId = "trade_net_vote_router_system_id";
	public static final String f10UnifyUrl = "f10_unify_url";
	public static final String f10CrudeBaseon = "f10_crude_baseon";
	public static final String controlHomeId = "control_home_id";
	public static final String firmTradeOpenAccount = "firm_trade_open_account";
	public static final String umengTzyjAppkey = "umeng_tzyj_appkey";
	// 穿透式监管提示信息
	public static final String penetratingRegulationMessage = "penetrating_regulation_message";
	public static final String tradeServersRoute = "trade_servers_route";
	public static final String tradeRequestLimit = "trade_request_limit";
	public static final String tradeCjhbRegister = "trade_cjhb_register";
	
	public static final String sortMarket = "sort_market";
	public static final String foreignExchangeDataSource="foreign_exchange_data_source";
	public static final String outerDiscFuturesDataSource="outer_disc_futures_data_source";
	public static final String szmarketContainSanban="szmarket_contain_sanban";
	public static final String hkMarket = "hk_market";
	public static final String futuresMarket = "futures_market";
	public static final String futureForeignMarket="future_foreign_market";
	public static final String futureHotProduct="future_hot_product";
	/**
	 * Default for futureHotProduct. It is a comma-separated list in which each entry joins a name
	 * and a hexadecimal code with a hyphen. This class keeps it as one string.
	 */
	public static final String futureHotProductMap="金融期货-0x4500,股指期货-0x4501,国债期货-0x4504,上海金属-0x4201,螺纹钢-0x4206,橡胶-0x4202,大连豆类-0x4101,大连石化-0x4107,棕榈油-0x4108,白糖-0x4303,甲醇-0x4308,菜油菜粕-0x430A";
	public static final String commonQuestionUrl = "common_question_url";											//常见问题地址配置
	public static final String tradecalendarUrl = "tradecalendar_url";											//交易日历地址
	
	public static final String showTypeHome = "show_type_home";
	public static final String showTypeInfo = "show_type_info";
	public static final String webEvaluationUrl = "web_evaluation_url";

	public static final String quoteInitDate = "quote_init_date";
	public static final String quoteInitData = "quote_init_data";

	public static final String routeFuturecode="route_futurecode";
	public static final String homeMessageCenterShow = "home_message_center_show";
	public static final String isneedInfomationShare="isneed_infomation_share";
	public static final String riskWarningBookText = "risk_warning_book_text";
	public static final String riskInvestorConfirmText = "risk_investor_confirm_text";

	public static final String isNeedStopLossTrade = "is_need_stop_loss_trade";

	/**
	 * In getInt's scaled list. The default "10" registered in putDefaultItems is returned by
	 * getInt as 10000.
	 */
	public static final String dtkHeartbeartTime = "dtk_heartbeart_time";

	public static final String pdfReaderApk = "pdf_reader_apk";

	public static final String fileGoldenIdea = "file_golden_idea";
	public static final String softkeyboardType = "softkeyboard_type";

	public static final String marginRateCharge = "margin_rate_charge";

	public static final String hkAisleTradeOvernightIncreaseEnable = "hk_aisle_trade_overnight_increase_enable";

	public static final String dtkLogPacketDebug = "dtk_log_packet_debug";

	public static final String futuresOpenAccount = "futures_open_account";
	public static final String futuresOpenServer = "futures_open_server";
	public static final String futureLevelOperator = "future_level_operator";
	public static final String futureLevelMac = "future_level_mac";
	public static final String supportRiskTest = "support_risk_test";
	public static final String answerUrl = "answer_url";
	public static final String deskstpGoneItem = "deskstp_gone_item";

	public static final String blankValueA = "";

	public static final String stopProfitLossUrl = "stop_profit_loss_url";
	public static final String blankValueC = "";

	public static final String conditionBillSearchUrl = "condition_bill_search_url";
	public static final String blankValueE = "";
	public static final String stopProfitLossSearchUrl = "stop_profit_loss_search_url";
	public static final String blankValueG = "";
	// 个股新闻列表地址
	public static final String singleStockNewsUrl = "single_stock_news_url";
	public static final String blankValueI = "";
	public static final String compositeInformationUrl = "composite_information_url";
	public static final String blankValueK = "";
	public static final String homeInformationUrl = "home_information_url";
	public static final String blankValueM = "";
	public static final String blankValueN = "";
	public static final String falseValue = "false";

	public static final String ddeMarketType = "dde_market_type";
	public static final String blockMarketType = "block_market_type";
	public static final String exitMarketType = "exit_market_type";
	public static final String searchMateFullMarketCode = "search_mate_full_market_code";
	public static final String searchMateFullMarketCodeSdk = "search_mate_full_market_code_sdk";
	public static final String isAddProfit = "is_add_profit";
	public static final String f10TitleContent = "f10_title_content";
	public static final String informationSourceUrl = "information_source_url";
	public static final String commonQuestionShow = "common_question_show";
	public static final String value3 = "3";
	public static final String value4 = "4";
	public static final String futureSiggmaIsshow = "future_siggma_isshow";
	public static final String futureWufenxian = "future_wufenxian"; // 无风险利率
	public static final String flagN = "N";
	public static final int modeZero = 0;
	public static final int modeOne = 1;
	public static final int modeTwo = 2;
	public static final int modeThree = 3;
	public static final String barcodeShowLanguage = "barcode_show_language";
	public static final String productFundType = "product_fund_type";
	public static final String productFinanceType = "product_finance_type";
	public static final String urlCpscHomeFile = "url_cpsc_home_file";
	// 产品商城模式
	public static final String productsMallMode = "products_mall_mode";
	public static final String productsMallModeOne = "1:龙点金";
	public static final String productsMallModeTwo = "2:金玉管家";
	public static final String needSystemKeyboard = "need_system_keyboard";//是否使用系统键盘
	public static final String newStockCalendarQuoteUrl	= "new_stock_calendar_quote_url";
	public static final String isNeedOptional = "is_need_optional";
	public static final String optionMessageUrl = "option_message_url";
	public static final String companyNoticeUrl = "company_notice_url";
	public static final String webFuturesOptionUrl = "web_futures_option_url";
	public static final String investmentManagerUrl = "investment_manager_url";
	/**
	 * Has the same key text as investConsults, so it names the same entry. putDefaultItems puts
	 * that key twice, and the later put with "" is the one kept.
	 */
	public static final String investConsultsDup = "invest_consults";
	public static final String productStrategyUrl = "product_strategy_url";
	public static final String assetManagementUrl = "asset_management_url";
	public static final String homeMainMenuColumn = "home_main_menu_column";
	public static final String homeQuoteQuickSelect = "home_quote_quick_select";
	public static final String trueValue = "true";
	public static final String falseValueB = "false";
	public static final String zeroValue = "0";
	public static final String oneValue = "1";
	public static final String twoValue = "2";
	public static final int intOne = 1;
	
	public static final String zeroValueB = "0";
	public static final String oneValueB = "1";
	public static final String twoValueB = "2";
	
	/**
	 * Registered as the default value of certVerifyErrorNo. It is not itself a key.
	 */
	public static final String certVerifyErrorCode = "20215008";
	
	public static final int protocolZero=0;
	public static final int protocolOne=1;
	public static final int protocolTwo=2;
	public static final String tcpProtocol="tcp";
	public static final String httpProtocol = "http";
	public static final String eightValue = "8";
	
	public static final String zeroValueC = "0";
	public static final String oneValueC = "1";
	public static final String twoValueC = "2";
	public static final String threeValue = "3";
	public static final String sixValue = "6";
	
	public static final String futureCounterType = "future_counter_type";
	public static final String oneValueD = "1";
	public static final String twoValueD = "2";
	public static final String isEnableEntrustInquiryBalance = "is_enable_entrust_inquiry_balance";
	
	// 石油相关的url
	public static final String oilInformationUrl = "oil_information_url";
	public static final String oilHedgingUrl = "oil_hedging_url";
	public static final String oilVideoUrl = "oil_video_url";
	public static final String oilFocusdescriptionUrl = "oil_focusdescription_url";
	public static final String oilDatastatisticsUrl = "oil_datastatistics_url";
	public static final String oilActionUrl = "oil_action_url";
	public static final String oilPriceUrl = "oil_price_url";
	
	public static final String mobclickAgent = "mobclick_agent";
	public static final String tencentBugfly = "tencent_bugfly";
	
	public static final String infoModelType = "info_model_type";
	public static final String oneValueE = "1";
	public static final String twoValueE = "2";
	
	public static final String zeroValueD = "0";
	public static final String zeroValueE = "0";
	public static final String oneValueF = "1";
	public static final String twoValueF = "2";
	public static final String otcServiceProductsDefault = "tg0002-2,tg0001-2,tg0005-2,tg0004-1,tg0003-1,tg0006-2,tg0007-2,tg0009-1";
	
	public static final String mainFundstoreUrl = "main_fundstore_url";
	public static final String overseasInverstmentUrl = "overseas_inverstment_url";
	public static final String optionSchoolUrl = "option_school_url";
	
	public static final String zeroValueG = "0";
	public static final String oneValueG = "1";
	public static final String twoValueG = "2";
	
	public static final String zeroOrOneValue = "0|1";

	public static final String zeroValueH = "0";
	public static final String oneValueH = "1";

	/**
	 * abordFuturesDup, tisManagersDup, outsideOffersDup and contactUsUrlDup repeat key texts
	 * declared above, so each one resolves to the same configItems entry as its earlier twin.
	 */
	public static final String abordFuturesDup = "abord_futures";
	public static final String tisManagersDup = "tis_managers";
	public static final String outsideOffersDup = "outside_offers";
	public static final String investorEducationUrl = "investor_education_url";
	public static final String contactUsUrlDup = "contact_us_url";
	public static final String blankValueF = "";

	public static final String futureCalendarAddr = "future_calendar_addr";

	public static final String personcenterServerAddr = "personcenter_server_addr";
	public static final String onlineMineServiceUrl = "online_mine_service_url";
	public static final String uicServerAddr = "uic_server_addr";
	public static final String isShowLogoff = "is_show_logoff";
	public static final String isshowAbout = "isshow_about";
	public static final String copyrightPossessCompany = "copyright_possess_company";
	public static final String isshowFeedback = "isshow_feedback";
	public static final String isshowExtension = "isshow_extension";
	public static final String isshowAccountbinding = "isshow_accountbinding";
	public static final String isshowAccountanalysis = "isshow_accountanalysis";
	public static final String isshowMassage = "isshow_massage";
	public static final String isshowRuibi = "isshow_ruibi";
	public static final String isshowYwbl = "isshow_ywbl";
	public static final String isshowMyCustomService = "isshow_my_custom_service";
	public static final String isshowHotLine = "isshow_hot_line";

	public static final String personCenterNeedEncryption = "person_center_need_encryption";
	public static final String isNeedYuanyou = "is_need_yuanyou";// 是否需要原油
	public static final String yuanyouBaseFunction = "yuanyou_base_function";
	public static final String yuanyouAddedFunction = "yuanyou_added_function";
	public static final String siteUseLoadBalanceProtocol = "site_use_load_balance_protocol";//是否使用负载均衡协议
	/**
	 * investmentManagerUrlDup, webFuturesOptionUrlDup and investorEducationUrlDup repeat keys
	 * declared above. Reads and writes through them reach the same entries and the same stored
	 * rows.
	 */
	public static final String investmentManagerUrlDup = "investment_manager_url";
	public static final String webFuturesOptionUrlDup = "web_futures_option_url";
	public static final String investorEducationUrlDup = "investor_education_url";
	public static final String vxAppletid = "vx_appletid";
	public static final String vxAppkey = "vx_appkey";
	public static final String vxPath = "vx_path";
	public static final String menuInfomationTitle = "menu_infomation_title";
	public static final String homeBannerInfoTitle = "home_banner_info_title";
	public static final String pageInfomationTitle = "page_infomation_title";

	public static final String winnnerListUrl = "winnner_list_url";
	public static final String questionUrl = "question_url";
	public static final String ucServerUrl = "uc_server_url";
	public static final String ucServerDefaultUrl = "https://ys.example/oss-api-appqh";
	public static final String cloudQuoteUnifyAdd = "cloud_quote_unify_add";
	/** Token service and option F10 data the order-book page prices options with. */
	public static final String optionTokenUrl = "option_token_url";
	public static final String optionInfoUrl = "option_info_url";
	public static final String cloudServerGeneralConfigDownloadAddr = "cloud_server_general_config_download_addr";
	public static final String f10Url = "f10_url";
	public static final String f10DefaultUrl = "https://zixun.example/qhzxduoqudao-front/futures/f10.html";
	public static final String futureKnowStock = "future_know_stock";
	public static final String futureKnowStockDefault = "http://www.news.example/article.php?id=366&cat_id=87&t_id=47&p_id=";
	public static final String futuresTradingManagement = "futures_trading_management";
	public static final String futuresTradingManagementDefault = "http://www.news.example/artic&cat_id=54&t_id=48&p_id=le.php?id=311";
	public static final String trainingActivitiesRelease = "training_activities_release";
	public static final String trainingActivitiesDefault = "http://www.news.example/article.php?id=2763&cat_id=21&t_id=21";
	public static final String quoteF10Url = "quote_f10_url";
	public static final String quoteF10DefaultUrl = "https://zixun.example/qhzxduoqudao-front/futures/future_f10.html";
	public static final String webStockMarketUrl = "web_stock_market_url";
	public static final String compinfoDefaultUrl = "https://compinfo.example/zhzx/stock/stocks_detail_composite.html";
	public static final String futureCalendarUrl = "future_calendar_url";
	public static final String futureCalendarDefaultUrl = "https://zixun.example/qhzxduoqudao-front/futures/futures_cal.html?chnl=tzyjqhysb";
	public static final String zeroValueI = "0";
	public static final String oneValueI = "1";
	public static final String adapterValue = "adapter";
	public static final String ifsValue = "ifs";
	public static final String optionHoldDetailPingcang = "option_hold_detail_pingcang";

	public static final String urlServiceStr = "url_service_str";

	public static final String hsUrlEnvironmentIndex = "hs_url_environment_index";

	public static final String  internetProtocolUrl = "internet_protocol_url";
	
    public static final String financialProducts = "financial_products";
	public static final String futureBindCertificateType = "future_bind_certificate_type";
	public static final String tradeServersList = "trade_servers_list";//交易服务器列表
	public static final String extraRegistrationId = "extra_registration_id";
	/**
	 * Unlike the surrounding keys, these three are not final. putDefaultItems registers whatever
	 * text they hold at the moment it runs, and the loaders match stored keys against that text.
	 */
	public static String stockUserRiskUrl = "stock_user_risk_url";
	public static String h5RiskUrl = "h5_risk_url";
	public static String h5RiskResultUrl = "h5_risk_result_url";
	public static final String newsLiveUrl = "news_live_url";
	public static final String newsLiveJumpUrl = "news_live_jump_url";
	public static final String polyliveJumpUrl = "polylive_jump_url";
	// 智能预警配置
	public static final String warningBaseUrl = "warning_base_url";
	public static final String warningMackey = "warning_mackey";
	public static final String warningTokenUrl = "warning_token_url";
	public static final String warningEditUrl = "warning_edit_url";
	public static final String warningRecordUrl = "warning_record_url";
	public static final String warningDeleteUrl = "warning_delete_url";
	public static final String warningAddWarningUrl = "warning_add_warning_url";
	public static final String cloudChannel = "cloud_channel";

	/**
	 * handleNetworkEvent treats a row with this name specially: its write is queued until every
	 * other row is saved. requestParams sends this key's in-memory value as the current parameter
	 * version when the install is not treated as upgraded.
	 */
	public static final String versionKey = "version";
	public static final String yalcReturnVisitAddress = "yalc_return_visit_address";

	public static final String appThemeStyle = "app_theme_style";
	public static final String optionKindList = "option_kind_list"; // 期权品种列表
	public static final String optionKindDefaultList = "C,SR,M,CU,RU,CF,AU,MA,RM,TA,I,SC";
	public static final String researchReportUrl = "research_report_url"; // 研报地址
	/**
	 * Its registered item is an anonymous ConfigItem subclass. That subclass also writes the value
	 * as a boolean into the default SharedPreferences whenever either setter is called.
	 */
	public static final String isLaunchingAlertPermissions = "is_launching_alert_permissions";
	public static final String appropriatenessQuery = "appropriateness_query";
	public static final String appropriatenessDateTime = "appropriateness_date_time";
	public static final String appropriatenessPromptAboutExpiration = "appropriateness_prompt_about_expiration";
	public static final String appropriatenessExpiredPrompt = "appropriateness_expired_prompt";
	public static final String needBackhandFunction = "need_backhand_function";
	public static final String crudeCloudtradeEnable = "crude_cloudtrade_enable";
	public static final String accountAnalysisUrl = "account_analysis_url";
	public static final String wxAppKey = "wx_app_key";
	public static final String wxAppSecret = "wx_app_secret";
	public static final String qqAppId = "qq_app_id";
	public static final String qqAppKey = "qq_app_key";
	public static final String isNeedQzoneShare = "is_need_qzone_share";
	public static final String wbAppKey = "wb_app_key";
	public static final String wbAppSecret = "wb_app_secret";
	public static final String ubasWellebexAppkey = "ubas_wellebex_appkey";
	public static final String tradeTypeNumLimit = "trade_type_num_limit";
	public static final String isLoginShowBranchs = "is_login_show_branchs";
	public static final String accountTypeNumLimit = "account_type_num_limit";
	public static final String isLoginShowRegister = "is_login_show_register";
	public static final String isFundmallMobileEncypt = "is_fundmall_mobile_encypt";
	public static final String noticeBoardUrl = "notice_board_url";
	public static final String ifQuoteListZhangdiefu = "if_quote_list_zhangdiefu";
	public static final String isBannerHeight3per4 = "is_banner_height_3per4";
	public static final String hushenfundIndexSchema = "hushenfund_index_schema";
	public static final String isShowQibaoQuery = "is_show_qibao_query";
	public static final String yalcContactCenterAddress = "yalc_contact_center_address";
	public static final String yalcContactCenterPrivateKey = "yalc_contact_center_private_key";

	// 默认值
	private static final String blankValueB = "";
	/**
	 * Default for searchMateFullMarketCodeSdk, a comma-separated list of codes. The key
	 * searchMateFullMarketCode is registered with a blank default instead.
	 */
	private static final String searchMateFullMarketCodeDefault = "FOREX,INDEX,KCBT,NYBOT,XINE,XDCE,XZCE,XSGE,CCFX,XDCE-O,XZCE-O,XSGE-O,CBOT,LME,NYMEX,COMEX,CME";
	/**
	 * Same text as the build version written in requestParams and writeGuideFlags.
	 */
	private static final String clientVersionDefault = "6.3.6.1";
	private static final String homeAfficheDefault = "2013-08-16,N,11,http://www.baidu.com";
	private static final String blankValueD = "";
	private static final String aboutDefault = "\u672c\u4ea7\u54c1\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u6280\u672f\u652f\u6301\u548c\u5ba2\u670d\u70ed\u7ebf\u3002\u6b22\u8fce\u4f7f\u7528\u8005\u8bbf\u95ee\u672c\u7f51\u7ad9\uff1awww.vendor.example\uff0c\u5e76\u63d0\u51fa\u4ea7\u54c1\u7684\u6539\u8fdb\u5efa\u8bae\uff0c\u4ee5\u53ca\u83b7\u53d6\u672c\u4ea7\u54c1\u7684\u6700\u65b0\u4fe1\u606f\u53ca\u5176\u4ed6\u4ea7\u54c1\u4fe1\u606f.";
	private static final String trueDefault = "true";
	private static final String homeIndexsDefault = "4352-1A0001,4608-2A01,4352-1A0002,4608-399005,4608-399006,4352-1B0300,17665-IF0001";
	private static final String pageIndexsDefault = "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4608-2A01,4352-1B0012,4352-1B0011,4352-1B0013,4352-1A0002,4608-2C01,4352-1A0003,4608-399006,4608-2C02,4608-2C03,4352-1B0300,4352-1B0007,4608-399004,4352-1B0905,4608-399009,4608-399010,4608-399344,4608-399011,4608-399628,4608-399630,4608-399629,4608-399631";
	private static final String zzIndexsDefault = "4352-1B0300,4352-1B0903,4352-1B0905,4352-1B0906,4352-1B0914,4352-1B0902,4352-1B0922";
	private static final String szIndexsDefault = "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4352-1B0012,4352-1B0011,4352-1B0013";
	private static final String splashTextColorDefault = "ffffff";
	private static final String zeroDefault = "0";
	private static final String infoMenuDefault = "\u6211\u7684\u81ea\u9009-8,\u4f17\u5bb6\u8bba\u5e02-4050,\u5168\u7403\u80a1\u6307-4060";
	private static final String goldenIdeaItemsDefault = "\u91d1\u70b9\u5b50\u63d0\u9192-200101,\u91d1\u70b9\u5b50\u4f18\u9009-200105";
	private static final String goldenIdeaGroupsDefault = "\u91d1\u70b9\u5b50\u54a8\u8be2-2001,\u8425\u4e1a\u90e8\u91d1\u70b9\u5b50-2002,\u673a\u6784\u7814\u7a76-2003";
	private static final String updateAvailableText = "\u6709\u7248\u672c\u66f4\u65b0";
	private static final String blankValueH = "";
	private static final String blankValueJ = "";
	private static final String compositeIndexDefault = "4352-1A0001,4608-2A01";
	private static final String pdfReaderApkDefault = "com.adobe.reader-http://wap.shouji.com.cn/wap/wdown/softversion?id=63085";
	private static final String tenValue = "10";
	private static final String value1800 = "1800";
	private static final String tradeSecuLogininputDefault = "\u8d44\u91d1\u8d26\u53f7:1:0,\u5ba2\u6237\u7f16\u53f7:6:0,\u6df1\u8bc1A\u80a1:5:2,\u4e0a\u8bc1A\u80a1:5:1,\u6df1\u8bc1B\u80a1:5:H,\u4e0a\u8bc1B\u80a1:5:D,\u7528\u6237\u8d26\u53f7:1:0,\u4ea4\u6613\u5e10\u53f7:1:1";
	private static final String tradeFutsLogininputDefault = "\u8d44\u91d1\u8d26\u53f7:1:0";
	private static final String tradeMarginLogininputDefault = "\u8d44\u91d1\u8d26\u53f7:1:0,\u5ba2\u6237\u7f16\u53f7:6:0,\u6df1\u8bc1A\u80a1:5:2,\u4e0a\u8bc1A\u80a1:5:1,\u6df1\u8bc1B\u80a1:5:H,\u4e0a\u8bc1B\u80a1:5:D";
	private static final String sortMarketDefault = "\u6caa\u6df1A\u80a1-0x1301,\u521b\u4e1a\u677f-0x120d,\u4e2d\u5c0f\u677f-0x1206,\u4e0a\u8bc1\u6307\u6570-0x1100,\u4e0a\u8bc1B\u80a1-0x1102,\u4e0a\u8bc1\u503a\u5238-0x1103,\u4e0a\u8bc1\u57fa\u91d1-0x1104,\u4e0a\u8bc1ETF-0x1109,\u4e0a\u8bc1\u5176\u4ed6-0x110f,\u6df1\u8bc1\u6307\u6570-0x1200,\u6df1\u8bc1B\u80a1-0x1202,\u6df1\u8bc1\u503a\u5238-0x1203,\u6df1\u8bc1\u57fa\u91d1-0x1204,LOF\u57fa\u91d1-0x1208,\u6df1\u8bc1ETF-0x1209,\u6df1\u8bc1\u5176\u4ed6-0x120f";
	private static final String futuresMarketDefault = "\u80a1\u6307\u671f\u8d27:\u80a1\u6307\u671f\u8d27-0x4501,\u56fd\u503a\u671f\u8d27-0x4504#\u4e0a\u6d77:\u4e0a\u6d77\u5e02\u573a-0x4200,\u4e0a\u6d77\u91d1\u5c5e-0x4201,\u4e0a\u6d77\u6a61\u80f6-0x4202,\u4e0a\u6d77\u80fd\u6e90-0x4203,\u87ba\u7eb9\u94a2-0x4204,\u4e0a\u6d77\u9ec4\u91d1-0x4205,\u94c5\u671f\u8d27-0x4206,\u767d\u94f6\u671f\u8d27-0x4207,\u4e0a\u6d77\u5176\u4ed6-0x420f#\u5927\u8fde:\u5927\u8fde\u5e02\u573a-0x4100,\u5927\u8fde\u8c46\u7c7b-0x4101,\u5927\u8fde\u7389\u7c73-0x4102,\u5927\u8fde\u8c46\u6cb9-0x4106,\u805a\u4e59\u70ef-0x4107,\u68d5\u6988\u6cb9-0x4108,\u805a\u6c2f\u4e59\u70ef-0x4109,\u7126\u70ad-0x410b#\u90d1\u5dde:\u90d1\u5dde\u5e02\u573a-0x4300,\u90d1\u5dde\u5c0f\u9ea6-0x4301,\u90d1\u5dde\u68c9\u82b1-0x4302,\u90d1\u5dde\u767d\u7cd6-0x4303,PTA-0x4304,\u83dc\u7c7d\u6cb9-0x4305,\u65e9\u7c7c\u7a3b-0x4306,\u7532\u9187-0x4307,\u65b0\u9ea6-0x4308";
	private static final String hkMarketDefault = "\u6e2f\u6307-0x2300,\u4e3b\u677f-0x2103,\u521b\u4e1a\u677f-0x2200,A/H\u5bf9\u7167-0x0001,\u503a\u5238-0x2101,\u80a1\u7968-0x2103,\u4fe1\u6258-0x2104,Warrant-0x2105,ETS-0x2500,NTSD-0x2400";
	private static final String ddeMarketTypeDefault = "\u81ea\u9009\u80a1-0x00,\u6caa\u6df1A\u80a1-0x1301,\u4e0a\u8bc1A\u80a1-0x1101,\u6df1\u8bc1A\u80a1-0x1201,\u521b\u4e1a\u677f-0x120d,\u4e2d\u5c0f\u677f-0x1206";
	private static final String blockMarketTypeDefault = "\u5730\u57df\u677f\u5757-0xa501,\u6982\u5ff5\u677f\u5757-0xa502,\u8bc1\u76d1\u4f1a\u884c\u4e1a\u677f\u5757-0xa503,\u884c\u4e1a\u677f\u5757-0xa504,\u6307\u6570\u677f\u5757-0xa505";
	private static final String exitMarketTypeDefault = "\u4e0a\u8bc1\u9000\u5e02-\u4e0a\u8bc1\u9000\u5e02\u6574\u7406\u677f,\u4e0a\u8bc1\u98ce\u9669-\u4e0a\u8bc1\u98ce\u9669\u8b66\u793a\u677f,\u6df1\u8bc1\u9000\u5e02-\u6df1\u8bc1\u9000\u5e02\u6574\u7406\u677f";
	private static final String transferTypeDefault = "\u534f\u8bae\u8f6c\u8ba9-0x1C05,\u505a\u5e02\u8f6c\u8ba9-0x1C06,\u4e24\u7f51\u53ca\u9000\u5e02-0x1C07,\u5176\u5b83\u8f6c\u8ba9\u65b9\u5f0f-0x1C0F";
	private static final String informationSourceUrlDefault = "f10_url=http://192.168.44.160/trade_site/stock/stocks_business_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5site&user_impType={app_type}&openid={openid},stock_info_url=http://192.168.44.160/trade_site/stock/news_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5site&user_impType={app_type}&openid={openid},capital_url=http://192.168.44.160/trade_site/stock/capital_pie_chart_app.html?stock_code={full_stock_code}&prod=tzyjhtml5&chnl=html5site&user_impType={app_type}&openid={openid}";
	private static final String blankValueS = "";
	private static final int defaultTypeZero = 0;
	private static final int defaultTypeOne = 1;
	private static final String infoCenterDefaultUrl = "http://203.0.113.10:11351/Info_Center";
	private static final String riskEvaluationLoginUrl = "https://www.broker.example/jy/tzzyd/ipfxcp/login.jsp";
	private static final String currencyFundText = "\u8d27\u5e01\u57fa\u91d1";
	private static final String infoAttachmentsDefaultUrl = "http://203.0.113.12/front/info/getInfoAtattchContent.action";
	private static final String productFundTypeDefault = "\u80a1\u7968\u578b-3,\u503a\u5238\u578b-6,\u8d27\u5e01\u578b-5,\u6df7\u5408\u578b-4,";
	private static final String goldenIdeaMappingDefault = "2001-200101,2001-200105";
	private static final String oneDefault = "1";
	private static final String regHelpDefault = "\u83b7\u53d6\u9a8c\u8bc1\u7801\u540e,\u60a8\u5c06\u6536\u5230\u4e00\u6761\u5305\u542b\u9a8c\u8bc1\u7801\u7684\u77ed\u4fe1,\u8be5\u4fe1\u606f\u514d\u8d39.";
	private static final String regNoDefault = "1:10086:11,2:10010:11,3:10000:11";
	private static final String updateApkDefaultUrl = "http://www.app.example/client/tzyj5.0.apk";
	private static final String fifteenValue = "15";
	private static final String twentyValue = "20";
	private static final String thirtyValue = "30";
	private static final String tenValueB = "10";
	private static final String fiveValue = "5";
	private static final String keyboardFuturesDefault = "0:A-B-M-Y-C-CS-L-P-V-J-JM-I-FB-PP-JD-BB,1:SR-TA-CF-WH-PM-RI-FG-RM-RS-OI-ME-TC-JR-LR-MA-SF-SM,2:CU-AL-ZN-RU-FU-AU-RB-WR-PB-AG-BU-HC-NI-SN,3:IF-TF-T-IC-SC";
	private static final String servicesTelephoneDefault = "0000-00000000";
	private static final String tradecalendarDefaultUrl = "http://a.eqxiu.com/s/hJTY6567";
	private static final String serviceHelpDefault = "\u6b22\u8fce\u62e8\u6253\u5ba2\u670d\uff0c\u9009\u62e9\u4ee5\u4e0b\u5ba2\u670d\u70ed\u7ebf\u6211\u4eec\u5c06\u5e2e\u60a8\u62e8\u6253\u81f3\u5ba2\u670d\u4e2d\u5fc3\uff0c\u82e5\u62e8\u6253\u65e0\u6cd5\u6210\u529f\uff0c\u8bf7\u60a8\u624b\u52a8\u62e8\u6253\u8be5\u70ed\u7ebf\uff0c\u611f\u8c22\u60a8\u7684\u5408\u4f5c\uff01";
	private static final String companyNameDefault = "\u793a\u4f8b\u79d1\u6280\u516c\u53f8";
	private static final String disclaimerDefault = "\t\t\t\u672c\u7740\u5bf9\u6295\u8d44\u8005\u8d1f\u8d23\u7684\u6001\u5ea6\uff0c\u672c\u8f6f\u4ef6\u5728\u6b64\u90d1\u91cd\u63d0\u9192\u6295\u8d44\u8005\uff0c\u672c\u8f6f\u4ef6\u662f\u6307\u7528\u6237\u901a\u8fc7\u65e0\u7ebf\u4e92\u8054\u7f51\u7edc\uff0c\u7528\u624b\u673a\u7b49\u65e0\u7ebf\u7ec8\u7aef\u8fdb\u884c\u884c\u60c5\u6d4f\u89c8\uff0c\u81ea\u884c\u4e0b\u8fbe\u4ea4\u6613\u6307\u4ee4\u3001\u83b7\u53d6\u6210\u4ea4\u7ed3\u679c\u53ca\u5176\u4ed6\u76f8\u5173\u8d44\u8baf\u7684\u4e00\u79cd\u670d\u52a1\u65b9\u5f0f\u3002\n\n\t\t\t\u6295\u8d44\u8005\u5728\u5f97\u5230\u670d\u52a1\u7684\u540c\u65f6\u5b58\u5728\u7740\u4ee5\u4e0b\u98ce\u9669\uff1a\u7531\u4e8e\u65e0\u7ebf\u901a\u4fe1\u7f51\u3001\u4e92\u8054\u7f51\u4e0a\u5b58\u5728\u88ab\u6076\u610f\u653b\u51fb\u3001\u611f\u67d3\u75c5\u6bd2\u7684\u53ef\u80fd\u6027\uff0c\u65e0\u7ebf\u901a\u4fe1\u7f51\u3001\u4e92\u8054\u7f51\u670d\u52a1\u5668\u53ef\u80fd\u4f1a\u51fa\u73b0\u6545\u969c\u53ca\u5176\u4ed6\u4e0d\u53ef\u9884\u6d4b\u56e0\u7d20\uff0c\u4ea4\u6613\u6307\u4ee4\u53ef\u80fd\u4f1a\u51fa\u73b0\u4e2d\u65ad\u3001\u505c\u987f\u3001\u5ef6\u8fdf\u3001\u6570\u636e\u9519\u8bef\u7b49\u60c5\u51b5\uff1b\u884c\u60c5\u4fe1\u606f\u53ca\u5176\u4ed6\u4fe1\u606f\u53ef\u80fd\u4f1a\u51fa\u73b0\u9519\u8bef\u6216\u8005\u5ef6\u8fdf\uff1b\u624b\u673a\u5185\u7684\u4ea4\u6613\u3001\u8d44\u8baf\u4fe1\u606f\u53ca\u76f8\u5173\u4fe1\u606f\u53ef\u4ee5\u80fd\u88ab\u4ed6\u4eba\u83b7\u77e5\uff0c\u6295\u8d44\u8005\u5fc5\u987b\u8c28\u614e\u3002";
	private static final String officialWebsiteDefault = "www.company.example";
	private static final String emailDefault = "service@company.example";
	private static final String unitedAddressDefault = "\u793a\u4f8b\u7701\u793a\u4f8b\u5e02\u793a\u4f8b\u8def1\u53f7";
	private static final String wechatNumberDefault = "wechat0000";
	private static final String wechatUrlDefault = "https://www.baidu.com/";
	private static final String advertisementDefault = "2,http://www.app.example,\u6295\u8d44\u8d62\u5bb6";
	private static final String desktopWeburlDefault = "http://wap.qq.com";
	private static final String specialBlockSignDefault = "\u7b7e\u7f72\u534f\u8bae\u8bf7\u70b9 \u201c\u786e\u5b9a\u201d\uff0c\u4e0d\u7b7e\u8bf7\u70b9\u201c\u53d6\u6d88\u201d\u3002";
	private static final String tradeSafeInfoDefault = "\t\t\t1. \u4ec0\u4e48\u662f\u9884\u7559\u4fe1\u606f\uff1f\u9884\u7559\u4fe1\u606f\u6709\u4ec0\u4e48\u4f5c\u7528\uff1f\r\n\t\t\t \u7b54\uff1a\u9884\u7559\u4fe1\u606f\u5373\u60a8\u5728\u6211\u516c\u53f8\u7f51\u4e0a\u4ea4\u6613\u8f6f\u4ef6\u4e2d\u9884\u5148\u8bbe\u7f6e\u7684\u4e00\u6bb5\u6587\u5b57\u4fe1\u606f\u3002\u5f53\u60a8\u767b\u5f55\u6211\u516c\u53f8\u7f51\u4e0a\u4ea4\u6613\u8f6f\u4ef6\u65f6\uff0c\u8f6f\u4ef6\u4f1a\u663e\u793a\u8be5\u6bb5\u6587\u5b57\u4fe1\u606f\uff0c\u4ee5\u786e\u8ba4\u60a8\u767b\u5f55\u7684\u662f\u6211\u516c\u53f8\u5b89\u5168\u7684\u4ea4\u6613\u7ad9\u70b9\uff0c\u9632\u8303\u4e0d\u6cd5\u5206\u5b50\u5229\u7528\u975e\u6cd5\u7ad9\u70b9\u8fdb\u884c\u7f51\u4e0a\u8bc8\u9a97\u3002\u5982\u679c\u8f6f\u4ef6\u672a\u663e\u793a\u201c\u9884\u7559\u4fe1\u606f\u201d\u6216\u663e\u793a\u4fe1\u606f\u4e0e\u60a8\u9884\u7559\u7684\u4fe1\u606f\u4e0d\u7b26\uff0c\u8bf7\u4e0e\u6211\u516c\u53f8\u5168\u56fd\u7edf\u4e00\u5ba2\u670d\u7535\u8bdd00000\u8054\u7cfb\u3002\r\n\t\t\t2. \u5982\u4f55\u8bbe\u7f6e\u9884\u7559\u4fe1\u606f\uff1f\r\n\t\t\t\u7b54\uff1a\u767b\u5f55\u7f51\u4e0a\u4ea4\u6613\u8f6f\u4ef6\u540e\uff0c\u521d\u59cb\u9884\u7559\u4fe1\u606f\u4e3a\u7a7a\uff0c\u8bf7\u60a8\u70b9\u51fb\u201c\u5b89\u5168\u201d-\u201c\u8bbe\u7f6e\u9884\u7559\u4fe1\u606f\u201d\u83dc\u5355\uff0c\u8f93\u5165\u9884\u7559\u4fe1\u606f\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u4fee\u6539\u201d\u5373\u53ef\u3002\r\n\t\t\t3. \u5982\u4f55\u4fee\u6539\u9884\u7559\u4fe1\u606f\uff1f\r\n\t\t\t\u7b54\uff1a\u767b\u5f55\u7f51\u4e0a\u4ea4\u6613\u8f6f\u4ef6\u540e\uff0c\u201c\u5f53\u524d\u9884\u7559\u4fe1\u606f\u201d\u4f1a\u663e\u793a\u4f60\u6700\u8fd1\u4e00\u6b21\u8bbe\u7f6e\u7684\u9884\u7559\u4fe1\u606f\uff0c\u8bf7\u60a8\u70b9\u51fb\u201c\u5b89\u5168\u201d-\u201c\u8bbe\u7f6e\u9884\u7559\u4fe1\u606f\u201d\u83dc\u5355\uff0c\u8f93\u5165\u9884\u7559\u4fe1\u606f\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u4fee\u6539\u201d\u5373\u53ef\u3002";
	private static final String productFinanceTypeDefault = "\u5c0f\u96c6\u5408-1,\u5927\u96c6\u5408-2,\u4e13\u9879\u8ba1\u5212-3,\u5b9a\u5411\u7406\u8d22-4,\u62a5\u4ef7\u56de\u8d2d-5,";
	private static final String productsMallModeDefault = "1:\u9f99\u70b9\u91d1";
	private static final String falseDefault = "false";
	private static final String futuresOpenAccountDefault = "0208";
	private static final String futuresSeatsDefault = "111:\u4e3b\u5e2d:trade_futures_default:CTP\u4e3b\u5e2d\",\"111:\u4e8c\u5e2d:trade_futres_ctp:CTP\u4e8c\u5e2d";

	//启动时进行协议的更新
	Handler configHandler = new Handler() {
		// Dispatches the network events delivered to configHandler. The Handler is built with no
		// Looper argument, so Android binds it to the Looper of the thread that constructs
		// ParamConfig, and this method runs on that thread. Function ids 300 and 204 go to
		// handleNetworkEvent. Id 303 carries a file requested through RequestAPI.downloadFile. Id
		// 5006 only logs a market count. Messages whose obj is null or not an INetworkEvent are
		// dropped.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null)
				return;

			if (msg.obj instanceof INetworkEvent) {
				INetworkEvent event = (INetworkEvent) msg.obj;

				// This check is not chained to the ones below with else, so a 5006 event is logged
				// here and is still tested against the other ids afterwards.
				if (event.getFunctionId() == 5006) {
					QuoteSimpleInitPacket initPacket = new QuoteSimpleInitPacket(event.getMessageBody());
					HsLog.info("初始化 市场数量", initPacket.getMarketList().size() + "");
				}
				if (event.getFunctionId() == 300 || 204 == event.getFunctionId()) {
					handleNetworkEvent(event);
				} else if (event.getFunctionId() == 303) {
					HsLog.error("====fund" + event.getFunctionId() + "====getErrorInfo=" + event.getErrorInfo() + "====");
					// The downloaded file's name is compared in turn with the URL stored in the
					// database under three keys. If the same URL is stored under more than one of
					// them, each match with non-empty content is handled separately.
					MacsFileDownPacket pack = new MacsFileDownPacket(event.getMessageBody());
					DBUtils util = DBUtils.getInstance(context);
					// On a match with non-empty content, the file text is stored under
					// tradeConfigStr. HsConfiguration's cached trade config is then set to null
					// and rebuilt through initTradeSysConfig. Empty content leaves both the URL
					// row and the cache as they were.
					if (pack.getFileName().equals(util.getValue(urlTradeFunctionConfig))) {
						String content = pack.getFileContent();
						if (!Tool.isEmpty(content)) {
							// After this delete, handleNetworkEvent finds no stored URL for this
							// key. The trade function file is therefore downloaded again only when
							// a later parameter update writes a URL back.
							util.delete(urlTradeFunctionConfig);
							saveToDb(util, tradeConfigStr, content,"");
							// 重新实例化
							HsConfiguration.getInstance().tradeSysConfig = null;
							HsConfiguration.getInstance().initTradeSysConfig();
						}
					}
					HsLog.error("==FileName=" +pack.getFileName()+ "===dbUtils==" +util.getValue(urlQuoteMoreItemConfig));
					if (pack.getFileName().equals(util.getValue(urlQuoteMoreItemConfig))) {
						String content = pack.getFileContent();
						HsLog.error("file--" + content);
						if (!Tool.isEmpty(content)) {
							util.delete(urlQuoteMoreItemConfig);
							saveToDb(util, quoteMoreItemConfigStr, content,"");
							// Uses the same clear-then-init order as the trade branch, applied to
							// the extra quote-item config held by HsConfiguration.
							HsConfiguration.getInstance().extQuoteItemConfig = null;
							HsConfiguration.getInstance().initExtQuoteItemConfig();
						}
					}

					// The risk-term file is handled like the other two files. Its content is also
					// pushed into the in-memory item through the singleton's ParamConfig.
					// tradeRiskTermUrlStr is registered with type 0, so that setValue writes the
					// same text to its database row once more.
					if (pack.getFileName().equals(util.getValue(tradeRiskTermDownloadUrl))) {
						String content = pack.getFileContent();
						if (!Tool.isEmpty(content)) {
							util.delete(tradeRiskTermDownloadUrl);
							saveToDb(util, tradeRiskTermUrlStr, content,"");
							HsConfiguration.getInstance().getParamConfig().setValue(tradeRiskTermUrlStr,content);
						}
					}
				}
			}

		}

	};

	/**
	 * Used for every DBUtils and ShPrefUtils lookup and by the preference mirror of
	 * isLaunchingAlertPermissions. It is set once in the constructor and never reassigned.
	 */
	private Context context;
	/**
	 * Set to true by the function 300 branch of handleNetworkEvent before any row is parsed.
	 * Nothing in this class sets it back to false.
	 */
	private boolean paramUpdated;

	/**
	 * Only stores the context. The map stays empty until initConfig runs. configHandler already
	 * exists at this point, because field initializers run before the constructor body.
	 */
	public ParamConfig(Context context) {
		this.context = context;
	}

	/**
	 * Reports whether this instance has begun processing a 300 parameter update. The flag is
	 * raised before parsing starts, so it stays true even if that processing later throws.
	 */
	public boolean isParamUpdated() {
		return paramUpdated;
	}

	// 初始化参数
	public void initConfig() {
		// 这些key的值需要去掉换行
		multiLineKeys.put(sortMarket, "");
		// These five market-list keys are all registered with type 1, so their stored copies come
		// from SharedPreferences. exitMarketType uses the same storage type but is not listed
		// here, so its newlines are kept.
		multiLineKeys.put(hkMarket, "");
		multiLineKeys.put(futuresMarket, "");
		multiLineKeys.put(ddeMarketType, "");
		multiLineKeys.put(blockMarketType, "");

		// The order matters. Defaults come first, because loadPropertiesFile only overrides keys
		// that are already registered. The properties file comes next and stored values last, so a
		// value saved by setValue or by a server update wins over the bundled file. multiLineKeys
		// is filled before these calls because loadStoredValues consults it.
		putDefaultItems();
		loadPropertiesFile();// 读配置文件
		loadStoredValues(); // 加载本地存储的值并覆盖现有items
	}

	// 各种配置的默认值，最后一个参数 0：存数据库，1：存SharedPreferences
	private void putDefaultItems() {
		// HashMap.put replaces an existing entry, so when a key is put more than once in this
		// method the last call sets the default. For example, tzyjOperationManagerCenterAddr is
		// put with "" and later with null, ending as null. abordFutures is put with falseValue and
		// later with "", ending as "".
		configItems.put(commonQuestionUrl, new ConfigItem(commonQuestionUrl, trueValue, 0, 0));
		configItems.put(commonQuestionShow, new ConfigItem(commonQuestionShow, trueValue, 0, 0));
		configItems.put(isEnableEntrustInquiryBalance, new ConfigItem(isEnableEntrustInquiryBalance, trueValue, 0, 0));
		configItems.put(isShowStockDetailGuide, new ConfigItem(isShowStockDetailGuide, trueValue, 0, 0));
		configItems.put(isShowTradeGuide, new ConfigItem(isShowTradeGuide, trueValue, 0, 0));
		configItems.put(optionKindList, new ConfigItem(optionKindList, optionKindDefaultList, 0, 0));
		// With an empty default, getConfig takes the plain-key path until the properties file or
		// storage sets an environment name for this key.
		configItems.put(androidDebug, new ConfigItem(androidDebug, "", 0, 0));
		configItems.put(tradeTypeNumLimit, new ConfigItem(tradeTypeNumLimit, falseValue, 0, 0));
		configItems.put(isLoginShowBranchs, new ConfigItem(isLoginShowBranchs, trueValue, 0, 0));
		configItems.put(accountTypeNumLimit, new ConfigItem(accountTypeNumLimit, trueValue, 0, 0));
		configItems.put(isLoginShowRegister, new ConfigItem(isLoginShowRegister, trueValue, 0, 0));
		configItems.put(isFundmallMobileEncypt, new ConfigItem(isFundmallMobileEncypt, trueValue, 0, 0));
		configItems.put(needFilterObjectCcfx, new ConfigItem(needFilterObjectCcfx, trueValue, 0, 0));
		configItems.put(yalcContactCenterAddress, new ConfigItem(yalcContactCenterAddress, "", 0, 0));
		configItems.put(yalcContactCenterPrivateKey, new ConfigItem(yalcContactCenterPrivateKey, "", 0, 0));
		configItems.put(yalcReturnVisitAddress, new ConfigItem(yalcReturnVisitAddress, "", 0, 0));
		configItems.put(wxAppKey, new ConfigItem(wxAppKey, "", 0, 0));
		configItems.put(wxAppSecret, new ConfigItem(wxAppSecret, "", 0, 0));
		configItems.put(qqAppId, new ConfigItem(qqAppId, "", 0, 0));
		// 第三方分享
		configItems.put(isNeedQzoneShare, new ConfigItem(isNeedQzoneShare, "false", 0, 0));
		configItems.put(qqAppKey, new ConfigItem(qqAppKey, "", 0, 0));
		configItems.put(wbAppKey, new ConfigItem(wbAppKey, "", 0, 0));
		configItems.put(wbAppSecret, new ConfigItem(wbAppSecret, "", 0, 0));
		configItems.put(ubasWellebexAppkey, new ConfigItem(ubasWellebexAppkey, "", 0, 0));
		configItems.put(futureKnowStock, new ConfigItem(futureKnowStock, futureKnowStockDefault, 0, 0));
		configItems.put(futuresTradingManagement, new ConfigItem(futuresTradingManagement, futuresTradingManagementDefault, 0, 0));
		configItems.put(trainingActivitiesRelease, new ConfigItem(trainingActivitiesRelease, trainingActivitiesDefault, 0, 0));
		// 研报
		configItems.put(researchReportUrl, new ConfigItem(researchReportUrl, "", 0, 0));
		// 滚动公告
		configItems.put(noticeBoardUrl, new ConfigItem(noticeBoardUrl, "", 0, 0));
		configItems.put(hushenfundIndexSchema, new ConfigItem(hushenfundIndexSchema, falseValue, 0, 0));
		configItems.put(isShowQibaoQuery, new ConfigItem(isShowQibaoQuery, trueValue, 0, 0));
		configItems.put(appThemeStyle, new ConfigItem(appThemeStyle, "0", 0, 0));
		configItems.put(ifQuoteListZhangdiefu, new ConfigItem(ifQuoteListZhangdiefu, "false", 0, 0));
		configItems.put(isBannerHeight3per4, new ConfigItem(isBannerHeight3per4, "false", 0, 0));
		configItems.put(needBackhandFunction, new ConfigItem(needBackhandFunction, "", 0, 0));
		configItems.put(gaijiaDelayTime, new ConfigItem(gaijiaDelayTime, "70", 0, 0));
		configItems.put(crudeCloudtradeEnable, new ConfigItem(crudeCloudtradeEnable, trueValue, 0, 0));
		// 期货登录层级
		configItems.put(futureLevelMac, new ConfigItem(futureLevelMac, "", 0, 0));
		configItems.put(futureLevelOperator, new ConfigItem(futureLevelOperator, "", 0, 0));
		// 期货日历配置url
		configItems.put(futureCalendarUrl, new ConfigItem(futureCalendarUrl, futureCalendarDefaultUrl, 0, 0));
		configItems.put(webStockMarketUrl, new ConfigItem(webStockMarketUrl, compinfoDefaultUrl, 0, 0));
		configItems.put(cloudQuoteUnifyAdd, new ConfigItem(cloudQuoteUnifyAdd, "", 0, 0));
		configItems.put(optionTokenUrl, new ConfigItem(optionTokenUrl, "https://token-service.example/wipc_lighttoken/token/getToken", 0, 0));
		configItems.put(optionInfoUrl, new ConfigItem(optionInfoUrl, "https://open-data.example/info/v3/f10_fut_option", 0, 0));
		configItems.put(cloudServerGeneralConfigDownloadAddr, new ConfigItem(cloudServerGeneralConfigDownloadAddr, "", 0, 0));
		// f10地址配置
		configItems.put(f10Url, new ConfigItem(f10Url, f10DefaultUrl, 0, 0));
		configItems.put(quoteF10Url, new ConfigItem(quoteF10Url, quoteF10DefaultUrl, 0, 0));
		configItems.put(ucServerUrl, new ConfigItem(ucServerUrl, ucServerDefaultUrl, 0, 0));
		configItems.put(futureLevelMac, new ConfigItem(futureLevelMac, "", 0, 0));
		configItems.put(futureLevelOperator, new ConfigItem(futureLevelOperator, "", 0, 0));
		configItems.put(investmentManagerUrl, new ConfigItem(investmentManagerUrl, "", 0, 0));
		configItems.put(webFuturesOptionUrl, new ConfigItem(webFuturesOptionUrl, "", 0, 0));
		configItems.put(investorEducationUrl, new ConfigItem(investorEducationUrl, "", 0, 0));
		configItems.put(futureCounterType, new ConfigItem(futureCounterType, "", 0, 0));
		configItems.put(tradeServersList, new ConfigItem(tradeServersList, "", 0, 0));
		configItems.put(extraRegistrationId, new ConfigItem(extraRegistrationId, "", 0, 0));
		configItems.put(newsLiveUrl, new ConfigItem(newsLiveUrl, "", 0, 0));
		configItems.put(newsLiveJumpUrl, new ConfigItem(newsLiveJumpUrl, "", 0, 0));
		configItems.put(polyliveJumpUrl, new ConfigItem(polyliveJumpUrl, "", 0, 0));
		configItems.put(firmTradeOpenAccount, new ConfigItem(firmTradeOpenAccount, "", 0, 0));
		// 智能预警
		configItems.put(warningAddWarningUrl, new ConfigItem(warningAddWarningUrl, "", 0, 0));
		configItems.put(warningBaseUrl, new ConfigItem(warningBaseUrl, "", 0, 0));
		configItems.put(warningMackey, new ConfigItem(warningMackey, "", 0, 0));
		configItems.put(warningRecordUrl, new ConfigItem(warningRecordUrl, "", 0, 0));
		configItems.put(warningEditUrl, new ConfigItem(warningEditUrl, "", 0, 0));
		configItems.put(warningDeleteUrl, new ConfigItem(warningDeleteUrl, "", 0, 0));
		configItems.put(warningTokenUrl, new ConfigItem(warningTokenUrl, "", 0, 0));
		configItems.put(cloudChannel, new ConfigItem(cloudChannel, "", 0, 0));
		configItems.put(barcodeShowLanguage, new ConfigItem(barcodeShowLanguage, "", 0, 0));
		configItems.put(bindingRiskTermUrl, new ConfigItem(bindingRiskTermUrl, "", 0, 0));
		configItems.put(stockUserRiskUrl, new ConfigItem(stockUserRiskUrl, "", 0, 0));
		configItems.put(h5RiskUrl, new ConfigItem(h5RiskUrl, "", 0, 0));
		configItems.put(h5RiskResultUrl, new ConfigItem(h5RiskResultUrl, "", 0, 0));
		configItems.put(optionHoldDetailPingcang, new ConfigItem(optionHoldDetailPingcang, "0", 0, 0));
		// Registered with type 1, so setValue and saveAllToStorage keep this key in
		// SharedPreferences through ShPrefUtils rather than in the database table.
		configItems.put(newStockCalendarQuoteUrl, new ConfigItem(newStockCalendarQuoteUrl, "", 0, 1));
		configItems.put(isNeedOptional, new ConfigItem(isNeedOptional, trueValue, 0, 0));
		configItems.put(siteUseLoadBalanceProtocol, new ConfigItem(siteUseLoadBalanceProtocol, falseValue, 0, 0));
		configItems.put(friendsRecommendedUrl, new ConfigItem(friendsRecommendedUrl, "", 0, 0));
		configItems.put(versionKey, new ConfigItem(versionKey, "0", 0, 0));
		configItems.put(marqueeKey, new ConfigItem(marqueeKey, null, 0, 0));
		configItems.put(keyboardFutures, new ConfigItem(keyboardFutures, keyboardFuturesDefault, 0, 0));//期货软键盘配置
		// Starts as null in memory. handleNetworkEvent decides whether to download the trade
		// function file by reading this key's database row, not this item.
		configItems.put(urlTradeFunctionConfig, new ConfigItem(urlTradeFunctionConfig, null, 0, 0));
		configItems.put(urlQuoteMoreItemConfig, new ConfigItem(urlQuoteMoreItemConfig, null, 0, 0));
		configItems.put(openAccountDefaultChannel, new ConfigItem(openAccountDefaultChannel, null, 0, 0));
		configItems.put(homeMessageCenterShow, new ConfigItem(homeMessageCenterShow, null, 0, 0));
		configItems.put(isneedInfomationShare, new ConfigItem(isneedInfomationShare, "false", 0, 0));
		configItems.put(answerUrl, new ConfigItem(answerUrl, "", 0, 0));
		configItems.put(tradeConfigStr, new ConfigItem(tradeConfigStr, null, 0, 0));
		configItems.put(infoDataMode, new ConfigItem(infoDataMode, "1", 0, 0));
		configItems.put(tradeLoginShowSecurityInfo, new ConfigItem(tradeLoginShowSecurityInfo, trueValue, 0, 0));
		configItems.put(needResetMacsSite, new ConfigItem(needResetMacsSite, trueValue, 0, 0));
		configItems.put(userLoginType, new ConfigItem(userLoginType, "1", 0, 0));
		configItems.put(openAccountLoginAuth, new ConfigItem(openAccountLoginAuth, trueValue, 0, 0));
		// The default is the same text that requestParams and writeGuideFlags store as
		// clientversion in the default SharedPreferences.
		configItems.put(versionClient, new ConfigItem(versionClient, clientVersionDefault, 0, 0)); // 本地版本
		configItems.put(cUpdateSugVer, new ConfigItem(cUpdateSugVer, "1.0.0.0", 0, 0));// 建议更新版本
		configItems.put(cUpdateForceVer, new ConfigItem(cUpdateForceVer, null, 0, 0));// 强制更新
		configItems.put(cUpdateUrl, new ConfigItem(cUpdateUrl, updateApkDefaultUrl, 0, 0));// 客户端更新url   
		configItems.put(cUpdateStr, new ConfigItem(cUpdateStr, updateAvailableText, 0, 0));		
		configItems.put(winnnerListUrl, new ConfigItem(winnnerListUrl, "", 0, 0));
		configItems.put(questionUrl, new ConfigItem(questionUrl, "", 0, 0));
		// getConfig returns "15" for this key, while getInt scales it and returns 15000.
		configItems.put(networkTimeout,new ConfigItem(networkTimeout, fifteenValue, 0, 0));// 连接超时时间
		configItems.put(tradeKeeponlineTimeinterval, new ConfigItem(tradeKeeponlineTimeinterval, keeponlineTimeintervalDefault, 0, 0));// 保持在线时,每次请求的间隔时间
		configItems.put(tradeKeeponlineTotaltime, new ConfigItem(tradeKeeponlineTotaltime, keeponlineTotaltimeDefault, 0, 0));// 保持在线时,总时长
		configItems.put(needTradeKeeponline, new ConfigItem(needTradeKeeponline, falseValue, 0, 0));
		configItems.put(pdfReaderApk, new ConfigItem(pdfReaderApk, pdfReaderApkDefault, 0, 0));
		configItems.put(versionSite, new ConfigItem(versionSite, "0", 0, 0));
		configItems.put(siteCm, new ConfigItem(siteCm, "", 0, 0));
		configItems.put(siteCt, new ConfigItem(siteCt, "", 0, 0));
		configItems.put(siteUn, new ConfigItem(siteUn, "", 0, 0));
		configItems.put(siteRandomCount, new ConfigItem(siteRandomCount, "0", 0, 0));
		configItems.put(saleDepartmentAvailable, new ConfigItem(saleDepartmentAvailable, trueValue, 0, 0));
		configItems.put(homeAffiche, new ConfigItem(homeAffiche, homeAfficheDefault, 0, 0));
		configItems.put(homeAfficheEx, new ConfigItem(homeAfficheEx, "", 0, 0));
		configItems.put(homeAfficheExNew, new ConfigItem(homeAfficheExNew, "", 0, 0));
		configItems.put(saleDepartmentAvailable, new ConfigItem(saleDepartmentAvailable, trueValue, 0, 0));
		configItems.put(needSiteAreaDivision, new ConfigItem(needSiteAreaDivision, falseValue, 0, 0));
		configItems.put(tzyjOperationManagerCenter, new ConfigItem(tzyjOperationManagerCenter, falseValue, 0, 0));
		configItems.put(tzyjOperationManagerCenterAddr, new ConfigItem(tzyjOperationManagerCenterAddr, "", 0, 0));
		configItems.put(tzyjOperationManagerCenterType, new ConfigItem(tzyjOperationManagerCenterType, "4", 0, 0));
		configItems.put(tzyjOperationManagerCenterTypeFor20, new ConfigItem(tzyjOperationManagerCenterTypeFor20, falseValue, 0, 0));
		configItems.put(isHomeIntegration, new ConfigItem(isHomeIntegration, falseValue, 0, 0));
		configItems.put(isFutureLightControl, new ConfigItem(isFutureLightControl, falseValue, 0, 0));
		configItems.put(isUseLightWebContainer, new ConfigItem(isUseLightWebContainer, falseValue, 0, 0));
		configItems.put(isUseLightMessageCenter, new ConfigItem(isUseLightMessageCenter, falseValue, 0, 0));
		configItems.put(futureCalendarAddr, new ConfigItem(futureCalendarAddr, "", 0, 0));
		configItems.put(personcenterServerAddr, new ConfigItem(personcenterServerAddr, "", 0, 0));
		configItems.put(onlineMineServiceUrl, new ConfigItem(onlineMineServiceUrl, "", 0, 0));
		configItems.put(uicServerAddr, new ConfigItem(uicServerAddr, "", 0, 0));
		configItems.put(isshowExtension, new ConfigItem(isshowExtension, trueValue, 0, 0));
		configItems.put(isshowFeedback, new ConfigItem(isshowFeedback, trueValue, 0, 0));
		configItems.put(copyrightPossessCompany, new ConfigItem(copyrightPossessCompany, companyNameDefault, 0, 0));
		configItems.put(isShowLogoff, new ConfigItem(isShowLogoff, falseValue, 0, 0));
		configItems.put(isshowAbout, new ConfigItem(isshowAbout, trueValue, 0, 0));
		configItems.put(isshowAccountbinding, new ConfigItem(isshowAccountbinding, trueValue, 0, 0));
		configItems.put(isshowAccountanalysis, new ConfigItem(isshowAccountanalysis, trueValue, 0, 0));
		configItems.put(isshowMassage, new ConfigItem(isshowMassage, trueValue, 0, 0));
		configItems.put(isshowRuibi, new ConfigItem(isshowRuibi, trueValue, 0, 0));
		configItems.put(isshowYwbl, new ConfigItem(isshowYwbl, falseValue, 0, 0));
		configItems.put(isshowMyCustomService, new ConfigItem(isshowMyCustomService, falseValue, 0, 0));
		configItems.put(isshowHotLine, new ConfigItem(isshowHotLine, trueValue, 0, 0));
		configItems.put(personCenterNeedEncryption, new ConfigItem(personCenterNeedEncryption, trueValue, 0, 0));
		configItems.put(routeFuturecode, new ConfigItem(routeFuturecode, "", 0, 0));
		configItems.put(homepageNeedPersoncenter, new ConfigItem(homepageNeedPersoncenter, "", 0, 0));
		configItems.put(desktopFunction, new ConfigItem(desktopFunction, "", 0, 0));
		configItems.put(sourceOfInformation, new ConfigItem(sourceOfInformation, trueValue, 0, 0));
		configItems.put(homeModel, new ConfigItem(homeModel, "", 0, 0));
		configItems.put(newFundmallRelease, new ConfigItem(newFundmallRelease, "", 0, 0));
		configItems.put(compositeIndex, new ConfigItem(compositeIndex, compositeIndexDefault, 0, 0));
		configItems.put(contactUsUrl, new ConfigItem(contactUsUrl, "", 0, 0));
		configItems.put(departmentUrl, new ConfigItem(departmentUrl, "", 0, 0));
		configItems.put(riskWarningBookText, new ConfigItem(riskWarningBookText, "", 0, 0));
		configItems.put(bottomMenuFunction, new ConfigItem(bottomMenuFunction, "", 0, 0));
		configItems.put(about, new ConfigItem(about, aboutDefault, 0, 0));
		configItems.put(pageIndexs, new ConfigItem(pageIndexs, pageIndexsDefault, 0, 0));
		configItems.put(zzIndexs, new ConfigItem(zzIndexs, zzIndexsDefault, 0, 0));
		configItems.put(szIndexs, new ConfigItem(szIndexs, szIndexsDefault, 0, 0));
		configItems.put(regHelp,new ConfigItem(regHelp, regHelpDefault, 0, 0));// 注册帮助
		configItems.put(regHelpSms,new ConfigItem(regHelpSms, regHelpDefault, 0, 0));// 注册帮助
		configItems.put(regHelpOnekey,new ConfigItem(regHelpOnekey, "", 0, 0));
		configItems.put(regRecommend, new ConfigItem(regRecommend, trueValue, 0, 0));// 注册使用推荐码
		configItems.put(regNo,new ConfigItem(regNo, regNoDefault, 0, 0));// 注册号段
		configItems.put(regSupport, new ConfigItem(regSupport, twoValueB, 0, 0));
		configItems.put(certVerifyErrorNo, new ConfigItem(certVerifyErrorNo, certVerifyErrorCode, 0, 0));
		configItems.put(regSupportWithTitle, new ConfigItem(regSupportWithTitle, null, 0, 0));
		configItems.put(regProtectTime, new ConfigItem(regProtectTime, zeroValue, 0, 0));// 注册倒数保护时间
		configItems.put(sercicesTelephone, new ConfigItem(sercicesTelephone, servicesTelephoneDefault, 0, 0));
		configItems.put(baozhengjinUrl, new ConfigItem(baozhengjinUrl, "http://margin.example:4488/margincall/newmargin.html", 0, 0));
		configItems.put(serveicesHelp, new ConfigItem(serveicesHelp, serviceHelpDefault, 0, 0));
		configItems.put(copyRight, new ConfigItem(copyRight, companyNameDefault, 0, 0)); 
		configItems.put(disclaimer, new ConfigItem(disclaimer, disclaimerDefault, 0, 0));
		configItems.put(officialWebsite, new ConfigItem(officialWebsite, officialWebsiteDefault, 0, 0));
		configItems.put(emailKey, new ConfigItem(emailKey, emailDefault, 0, 0));
		configItems.put(unitedAddress, new ConfigItem(unitedAddress, unitedAddressDefault, 0, 0));
		configItems.put(wechatNumber, new ConfigItem(wechatNumber, wechatNumberDefault, 0, 0));
		configItems.put(wechatUrl, new ConfigItem(wechatUrl, wechatUrlDefault, 0, 0));
		configItems.put(perfectUserInfo,new ConfigItem(perfectUserInfo, falseValue, 0, 0));
		configItems.put(tradecalendarUrl, new ConfigItem(tradecalendarUrl, tradecalendarDefaultUrl, 0, 0));
		configItems.put(listSize, new ConfigItem(listSize, twentyValue, 0, 0));
		configItems.put(isForbiddenReg, new ConfigItem(isForbiddenReg, trueValue, 0, 0));
		configItems.put(productType, new ConfigItem(productType, "future", 0, 0));
		configItems.put(isLoginFirst, new ConfigItem(isLoginFirst, falseValue, 0, 0));
		configItems.put(RISK_TEST_URL, new ConfigItem(RISK_TEST_URL, "", 0, 0));
		configItems.put(FUTURES_RISK_TEST_URL, new ConfigItem(FUTURES_RISK_TEST_URL, "", 0, 0));
		configItems.put(assetView,  new ConfigItem(assetView, trueValue, 0, 0));
		configItems.put(splashOutTime, new ConfigItem(splashOutTime, thirtyValue, 0, 0));
		// refreshTime is in getInt's scaled list, so this default reads back as 5000.
		configItems.put(refreshTime, new ConfigItem(refreshTime, fiveValue, 0, 0));
		configItems.put(advertisement,  new ConfigItem(advertisement, advertisementDefault, 0, 0));
		configItems.put(futureSiggmaIsshow, new ConfigItem(futureSiggmaIsshow, trueValue, 0, 0));
		configItems.put(futureWufenxian, new ConfigItem(futureWufenxian, "0.015", 0, 0));
		configItems.put(desktopWeburl, new ConfigItem(desktopWeburl, desktopWeburlDefault, 0, 0));
		configItems.put(splashTextColor, new ConfigItem(splashTextColor, splashTextColorDefault, 0, 0));
		configItems.put(platfromFullName, new ConfigItem(platfromFullName, null, 0, 0));
		configItems.put(infoAttachmentsDownloadAdds, new ConfigItem(infoAttachmentsDownloadAdds, infoAttachmentsDefaultUrl, 0, 0));
		configItems.put(encryptForTel,new ConfigItem(encryptForTel, zeroValue, 0, 0));
		configItems.put(sortOptionType,new ConfigItem(sortOptionType, zeroValue, 0, 0));
        configItems.put(drawlineUrl,new ConfigItem(drawlineUrl, "", 0, 0));
		configItems.put(homeIndexs, new ConfigItem(homeIndexs, homeIndexsDefault, 0, 0));
		// Registered with type 1, so user changes made through setValue go to SharedPreferences.
		// The stored copy is applied over this empty default by loadStoredValues.
		configItems.put(myStocks, new ConfigItem(myStocks, "", 0, 1));
        configItems.put(isPromitSystemcollectionError, new ConfigItem(isPromitSystemcollectionError, falseValue, 0, 0));
		configItems.put(promitSystemcollectionErrorString, new ConfigItem(promitSystemcollectionErrorString, noInfoMessage, 0, 0));
		// The run of keys starting here, up to tradeMarginCentertrade, is registered with type 1,
		// so those keys persist in SharedPreferences. tradeEnableDelist, on the line after that
		// run, returns to type 0 and the database.
		configItems.put(entrustWaySecu, new ConfigItem(entrustWaySecu, eightValue, 0, 1));
		configItems.put(entrustWayFuts, new ConfigItem(entrustWayFuts, eightValue, 0, 1));
		configItems.put(unifiedIsmissValue, new ConfigItem(unifiedIsmissValue, trueValue, 0, 1));
		configItems.put(isNeedSafetyInfoMargin, new ConfigItem(isNeedSafetyInfoMargin, falseValue, 0, 1));
		configItems.put(entrustWayMargin, new ConfigItem(entrustWayMargin, eightValue, 0, 1));
		configItems.put(networkSslTimeout, new ConfigItem(networkSslTimeout, tenValue, 0, 1));
		// tradeTimeinterval is in getInt's scaled list, so the default "1800" reads back as
		// 1800000.
		configItems.put(tradeTimeinterval, new ConfigItem(tradeTimeinterval, value1800, 0, 1));
		configItems.put(tradeSecuSafety, new ConfigItem(tradeSecuSafety, oneValue, 0, 1));
		configItems.put(tradeFutsSafety, new ConfigItem(tradeFutsSafety, oneValue, 0, 1));
		configItems.put(tradeMarginSafety, new ConfigItem(tradeMarginSafety, oneValue, 0, 1));
		configItems.put(tradeOptionSafety, new ConfigItem(tradeOptionSafety, oneValue, 0, 1));
		configItems.put(isClearStoplossStrategy, new ConfigItem(isClearStoplossStrategy, falseValue, 0, 1));
		configItems.put(tradeSecuLogininput, new ConfigItem(tradeSecuLogininput, tradeSecuLogininputDefault, 0, 1));
		configItems.put(tradeFutsLogininput, new ConfigItem(tradeFutsLogininput, tradeFutsLogininputDefault, 0, 1));
		configItems.put(tradeMarginLogininput, new ConfigItem(tradeMarginLogininput, tradeMarginLogininputDefault, 0, 1));
		configItems.put(tradeSecuCentertrade, new ConfigItem(tradeSecuCentertrade, trueValue, 0, 1));
		configItems.put(tradeFutsCentertrade, new ConfigItem(tradeFutsCentertrade, trueValue, 0, 1));
		configItems.put(tradeMarginCentertrade, new ConfigItem(tradeMarginCentertrade, trueValue, 0, 1));
		configItems.put(tradeEnableDelist, new ConfigItem(tradeEnableDelist, falseValue, 0, 0));
		configItems.put(tradeForbiddenSign, new ConfigItem(tradeForbiddenSign, "", 0, 0));
		configItems.put(fundRiskevaluationType, new ConfigItem(fundRiskevaluationType, zeroValue, 0, 0));
		configItems.put(tradeMoreSeat, new ConfigItem(tradeMoreSeat, falseValue, 0, 0));
		configItems.put(menuEtfName, new ConfigItem(menuEtfName, currencyFundText, 0, 0));
		configItems.put(tradeSafeInfo,  new ConfigItem(tradeSafeInfo, tradeSafeInfoDefault, 0, 0));
		configItems.put(terminalWay,new ConfigItem(terminalWay, null, 0, 0));
		configItems.put(isEnableArbitrage,  new ConfigItem(isEnableArbitrage, falseValue, 0, 0));
		configItems.put(arbitrageExplainUrl,  new ConfigItem(arbitrageExplainUrl, "", 0, 0));
		configItems.put(multibankTransferIshistory,  new ConfigItem(multibankTransferIshistory, falseValue, 0, 0));
		// 资金中心历史查询时间类型
		configItems.put(tradeHistoryQueryTimeType,  new ConfigItem(tradeHistoryQueryTimeType, zeroValue, 0, 0));
		configItems.put(tradeOpenAccountUrlNormal,  new ConfigItem(tradeOpenAccountUrlNormal, "", 0, 0));
		configItems.put(tradeOpenAccountUrlThird,  new ConfigItem(tradeOpenAccountUrlThird, "", 0, 0));
		configItems.put(tradeSchemaName,  new ConfigItem(tradeSchemaName, "", 0, 0));
		configItems.put(etfAvailableRedemptionEntrustProp,  new ConfigItem(etfAvailableRedemptionEntrustProp, flagN, 0, 0));
		configItems.put(otcServiceProducts,  new ConfigItem(otcServiceProducts, otcServiceProductsDefault, 0, 0));
		configItems.put(tradeOtcAisle,  new ConfigItem(tradeOtcAisle, adapterValue, 0, 0));
		configItems.put(hsSettingDefaultTradeType,  new ConfigItem(hsSettingDefaultTradeType, zeroValue, 0, 0));
		configItems.put(needWebpropertyOperation, new ConfigItem(needWebpropertyOperation, falseValue, 0, 0));
		configItems.put(suitabilityLoadurl, new ConfigItem(suitabilityLoadurl, blankValueA, 0, 0));
		// 穿透监管 需要的字段
		configItems.put(penetratingRegulationAppId, new ConfigItem(penetratingRegulationAppId, blankValueA, 0, 0));
		configItems.put(penetratingRegulationAuthCode, new ConfigItem(penetratingRegulationAuthCode, blankValueA, 0, 0));
		configItems.put(fifthGearMarket, new ConfigItem(fifthGearMarket, "XSGE,XSGE-O,XINE,XINE-O", 0, 0));
		// 用户日志上传
		configItems.put(userLogUploadUrl, new ConfigItem(userLogUploadUrl, "https://log.app.example/iwin-c-manager/log/uplode", 0, 0));
		configItems.put(operatorNoPassword,  new ConfigItem(operatorNoPassword, "7777,12340", 0, 0));
		configItems.put(riskTestQuestions, new ConfigItem(riskTestQuestions, "", 0, 0));
		configItems.put(tradeDefaultTabPage, new ConfigItem(tradeDefaultTabPage, "0", 0, 0));
		configItems.put(f10TitleContent, new ConfigItem(f10TitleContent, blankValueN, 0, 0));
		configItems.put(isAddProfit, new ConfigItem(isAddProfit, falseValue, 0, 0));
		configItems.put(bondRepoCircuit, new ConfigItem(bondRepoCircuit, zeroValue, 0, 0));
		configItems.put(tradeMarginDebtCodeQuery, new ConfigItem(tradeMarginDebtCodeQuery, zeroValue, 0, 0));
		configItems.put(tradeNetVoteType, new ConfigItem(tradeNetVoteType, zeroValue, 0, 0));
		configItems.put(tradeHoldToHistroyDeal, new ConfigItem(tradeHoldToHistroyDeal, zeroValue, 0, 0));
		configItems.put(tradeThirdmarketEntrustShowQuoteType, new ConfigItem(tradeThirdmarketEntrustShowQuoteType, zeroValue, 0, 0));
		configItems.put(tradeRepurchaseRepairQueryType, new ConfigItem(tradeRepurchaseRepairQueryType, zeroValue, 0, 0));
		configItems.put(tradeNetVoteRouterSystemId, new ConfigItem(tradeNetVoteRouterSystemId, "9", 0, 0));
		configItems.put(umengTzyjAppkey, new ConfigItem(umengTzyjAppkey, "", 0, 0));
		configItems.put(mobclickAgent, new ConfigItem(mobclickAgent, "false", 0, 0));
		configItems.put(tencentBugfly, new ConfigItem(tencentBugfly, "false", 0, 0));
		//资讯选择型号
		configItems.put(infoModelType, new ConfigItem(infoModelType, oneValueE, 0, 0));
		configItems.put(penetratingRegulationMessage, new ConfigItem(penetratingRegulationMessage, "", 0, 0));
		configItems.put(tradeServersRoute, new ConfigItem(tradeServersRoute, "", 0, 0));
		configItems.put(tradeRequestLimit, new ConfigItem(tradeRequestLimit, "false", 0, 0));
		configItems.put(tradeCjhbRegister, new ConfigItem(tradeCjhbRegister, "true", 0, 0));
		// The market-list defaults from here to szmarketContainSanban use type 1. The first five
		// of them are also in multiLineKeys, so stored copies of those five lose their line
		// breaks.
		configItems.put(sortMarket, new ConfigItem(sortMarket,sortMarketDefault, 0, 1));
		configItems.put(futuresMarket, new ConfigItem(futuresMarket,futuresMarketDefault, 0, 1));
		configItems.put(hkMarket, new ConfigItem(hkMarket,hkMarketDefault, 0, 1));
		configItems.put(ddeMarketType, new ConfigItem(ddeMarketType,ddeMarketTypeDefault, 0, 1));
		configItems.put(blockMarketType, new ConfigItem(blockMarketType,blockMarketTypeDefault, 0, 1));//	行业板块
		configItems.put(exitMarketType, new ConfigItem(exitMarketType,exitMarketTypeDefault, 0, 1));
		// Integer.toString(0) gives "0", and the next line's Integer.toString(1) gives "1". Both
		// are stored as text like every other value.
		configItems.put(foreignExchangeDataSource, new ConfigItem(foreignExchangeDataSource,Integer.toString(0), 0, 1));
		configItems.put(outerDiscFuturesDataSource, new ConfigItem(outerDiscFuturesDataSource,Integer.toString(1), 0, 1));
		configItems.put(szmarketContainSanban, new ConfigItem(szmarketContainSanban,"false", 0, 1));
		configItems.put(informationSourceUrl, new ConfigItem(informationSourceUrl,informationSourceUrlDefault, 0, 0));
		configItems.put(showTypeHome, new ConfigItem(showTypeHome,String.valueOf(0), 0, 0));
		configItems.put(showTypeInfo, new ConfigItem(showTypeInfo,String.valueOf(1), 0, 0));
		configItems.put(webEvaluationUrl, new ConfigItem(webEvaluationUrl,"", 0, 0));// 风险测评web h5
		configItems.put(investConsults, new ConfigItem(investConsults,falseValue, 0, 0));
		configItems.put(abordFutures, new ConfigItem(abordFutures,falseValue, 0, 0));
		configItems.put(tisManagers, new ConfigItem(tisManagers,falseValue, 0, 0));
		configItems.put(isOnlyNeedQuoteAndTrade, new ConfigItem(isOnlyNeedQuoteAndTrade,falseValue, 0, 0));
		configItems.put(outsideOffers, new ConfigItem(outsideOffers,falseValue, 0, 0));
		configItems.put(yalcCrmHttpAddress, new ConfigItem(yalcCrmHttpAddress, "", 0, 0));
		configItems.put(yalcCrmChangevideoAddress, new ConfigItem(yalcCrmChangevideoAddress, "", 0, 0));
		// 是否需要弹出个人隐私协议框
		configItems.put(isNeedIndividualPrivacy, new ConfigItem(isNeedIndividualPrivacy,trueValue, 0, 0));
		configItems.put(isNeedIndividualPrivacyAgain, new ConfigItem(isNeedIndividualPrivacyAgain, falseValue, 0, 0));
		configItems.put(individualPrivacyTxt, new ConfigItem(individualPrivacyTxt,"", 0, 0));
		// 个人隐私协议地址
		configItems.put(individualPrivacyUrl, new ConfigItem(individualPrivacyUrl,"https://user.example/user/privacy-policy.html", 0, 0));
		// 用户协议地址
		configItems.put(userAgreementUrl, new ConfigItem(userAgreementUrl,"https://user.example/user/user-agreement.html", 0, 0));
		configItems.put(isNeedKLineSwitch, new ConfigItem(isNeedKLineSwitch,trueValue, 0, 0));
		configItems.put(tlPaSwitch, new ConfigItem(tlPaSwitch, falseValue, 0, 0));
		configItems.put(tlHideLogo, new ConfigItem(tlHideLogo, trueValue, 0, 0));
		configItems.put(tlCtHint, new ConfigItem(tlCtHint, null, 0, 0));
		configItems.put(tlOaHint, new ConfigItem(tlOaHint, null, 0, 0));
		configItems.put(tlOaUrl, new ConfigItem(tlOaUrl, null, 0, 0));
		configItems.put(tlOaPosition, new ConfigItem(tlOaPosition, null, 0, 0));
		configItems.put(tlLiBg, new ConfigItem(tlLiBg, null, 0, 0));
		configItems.put(tlExtConfig, new ConfigItem(tlExtConfig, null, 0, 0));
		configItems.put(tlHideRt, new ConfigItem(tlHideRt, falseValue, 0, 0));
		configItems.put(tlHideWt, new ConfigItem(tlHideWt, falseValue, 0, 0));
		configItems.put(tlSoftConfig, new ConfigItem(tlSoftConfig, null, 0, 0));
		configItems.put(isWebHome, new ConfigItem(isWebHome, falseValue, 0, 0));
		configItems.put(webHomeUrl, new ConfigItem(webHomeUrl, null, 0, 0));
		configItems.put(isWebUser, new ConfigItem(isWebUser, falseValue, 0, 0));
		configItems.put(webUserUrl, new ConfigItem(webUserUrl, null, 0, 0));
		configItems.put(isInfoHome, new ConfigItem(isInfoHome, falseValue, 0, 0));
		configItems.put(infoHomeUrl, new ConfigItem(infoHomeUrl, null, 0, 0));
		configItems.put(infoHeaderBg, new ConfigItem(infoHeaderBg, null, 0, 0));
		configItems.put(quoteHeaderBg, new ConfigItem(quoteHeaderBg, null, 0, 0));
		configItems.put(isHomeTopDark, new ConfigItem(isHomeTopDark, falseValue, 0, 0));
		configItems.put(tlSimulate, new ConfigItem(tlSimulate, falseValue, 0, 0));
		configItems.put(tlSimulateUrl, new ConfigItem(tlSimulateUrl, null, 0, 0));
		configItems.put(tzyjHotProductsParameter,new ConfigItem(tzyjHotProductsParameter, null, 0, 0));
		// This second put replaces the "" default registered earlier for the same key, leaving
		// null in memory until a value is loaded.
		configItems.put(tzyjOperationManagerCenterAddr,new ConfigItem(tzyjOperationManagerCenterAddr, null, 0, 0));
		configItems.put(mainFundstoreUrl,new ConfigItem(mainFundstoreUrl, null, 0, 0));
		configItems.put(overseasInverstmentUrl,new ConfigItem(overseasInverstmentUrl, "", 0, 0));
		configItems.put(optionSchoolUrl, new ConfigItem(optionSchoolUrl, null, 0, 0));
		configItems.put(searchMateFullMarketCode, new ConfigItem(searchMateFullMarketCode, blankValueF, 0, 0));
		configItems.put(searchMateFullMarketCodeSdk, new ConfigItem(searchMateFullMarketCodeSdk, searchMateFullMarketCodeDefault, 0, 0));
		configItems.put(futuresAbutmentVideo, new ConfigItem(futuresAbutmentVideo, null, 0, 0));
		configItems.put(specialBlockShS, new ConfigItem(specialBlockShS, specialBlockSignDefault, 0, 0));
		configItems.put(specialBlockShZ, new ConfigItem(specialBlockShZ, specialBlockSignDefault, 0, 0));
		configItems.put(specialBlockSzS, new ConfigItem(specialBlockSzS, specialBlockSignDefault, 0, 0));
		configItems.put(specialBlockSzZ, new ConfigItem(specialBlockSzZ, specialBlockSignDefault, 0, 0));
		configItems.put(quoteInitDate, new ConfigItem(quoteInitDate, null, 0, 0));
		configItems.put(quoteInitData, new ConfigItem(quoteInitData, null, 0, 0));
		// dtkHeartbeartTime is in getInt's scaled list, so the default "10" reads back as 10000.
		configItems.put(dtkHeartbeartTime, new ConfigItem(dtkHeartbeartTime, tenValueB, 0, 0));
		configItems.put(fileGoldenIdea, new ConfigItem(fileGoldenIdea, null, 0, 0));
		configItems.put(marginRateCharge, new ConfigItem(marginRateCharge, trueValue, 0, 0));
		configItems.put(hkAisleTradeOvernightIncreaseEnable, new ConfigItem(hkAisleTradeOvernightIncreaseEnable, falseValue, 0, 0));
		configItems.put(productFundType, new ConfigItem(productFundType, productFundTypeDefault, 0, 1));
		configItems.put(productFinanceType, new ConfigItem(productFinanceType, productFinanceTypeDefault, 0, 1));
		configItems.put(urlCpscHomeFile, new ConfigItem(urlCpscHomeFile, null, 0, 0));
		configItems.put(productsMallMode, new ConfigItem(productsMallMode, productsMallModeDefault, 0, 0));
		configItems.put(isShowLoginBottom, new ConfigItem(isShowLoginBottom, null, 0, 0));
		configItems.put(openAccountChannelUrl, new ConfigItem(openAccountChannelUrl, "https://account.example:8700/thx_register_acc/do/4260.11", 0, 0));
		configItems.put(corporateName,  new ConfigItem(corporateName, "", 0, 0));
		configItems.put(urlQyhShbankFund, new ConfigItem(urlQyhShbankFund, null, 0, 0));
		configItems.put(softkeyboardType, new ConfigItem(softkeyboardType, zeroOrOneValue, 0, 0));
		configItems.put(dtkLogPacketDebug, new ConfigItem(dtkLogPacketDebug, falseValue, 0, 0));
		configItems.put(needSystemKeyboard, new ConfigItem(needSystemKeyboard, falseValue, 0, 0));
		configItems.put(futureForeignMarket, new ConfigItem(futureForeignMarket, falseValue, 0, 0));
		configItems.put(futureHotProduct, new ConfigItem(futureHotProduct, futureHotProductMap, 0, 0));
		// The default is the JSON object text declared above, whose values are arrays of names.
		// This class stores and returns it as a plain string.
		configItems.put(futureMarketIndex, new ConfigItem(futureMarketIndex, futureMarketGroupsJson, 0, 0));
		configItems.put(futuresOpenAccount, new ConfigItem(futuresOpenAccount, futuresOpenAccountDefault, 0, 0));
		configItems.put(futuresOpenServer, new ConfigItem(futuresOpenServer, "https://app5bus.beldavia.com", 0, 0));
		configItems.put(vxAppletid, new ConfigItem(vxAppletid, "", 0, 0));
		configItems.put(vxAppkey, new ConfigItem(vxAppkey, "", 0, 0));
		configItems.put(vxPath, new ConfigItem(vxPath, "", 0, 0));
		configItems.put(foreignMarketUrl, new ConfigItem(foreignMarketUrl, defaultForeignMarketUrl, 0, 0));
		configItems.put(socialCommunicationUrl, new ConfigItem(socialCommunicationUrl, defaultSocialCommunicationUrl, 0, 0));
		configItems.put(shanghaiShenzhenMarketUrl, new ConfigItem(shanghaiShenzhenMarketUrl, shanghaiShenzhenMarketDefault, 0, 0));
		configItems.put(hongkongMarketUrl, new ConfigItem(hongkongMarketUrl, hongkongMarketDefault, 0, 0));
		configItems.put(shanghaiHongkongMarketUrl, new ConfigItem(shanghaiHongkongMarketUrl, shanghaiHongkongMarketDefault, 0, 0));
		configItems.put(americanMarketUrl, new ConfigItem(americanMarketUrl, americanMarketDefault, 0, 0));
		configItems.put(getCurrentTimeUrl, new ConfigItem(getCurrentTimeUrl, defaultCurrentTimeUrl, 0, 0));
		configItems.put(conditionBillUrl, new ConfigItem(conditionBillUrl, blankValueA, 0, 0));
		configItems.put(stopProfitLossUrl, new ConfigItem(stopProfitLossUrl, blankValueC, 0, 0));
		configItems.put(conditionBillSearchUrl, new ConfigItem(conditionBillSearchUrl, blankValueE, 0, 0));
		configItems.put(stopProfitLossSearchUrl, new ConfigItem(stopProfitLossSearchUrl, blankValueG, 0, 0));
		configItems.put(singleStockNewsUrl, new ConfigItem(singleStockNewsUrl, blankValueI, 0, 0));
		configItems.put(compositeInformationUrl, new ConfigItem(compositeInformationUrl, blankValueK, 0, 0));
		configItems.put(homeMainMenuColumn, new ConfigItem(homeMainMenuColumn, "4", 0, 0));
		configItems.put(homeQuoteQuickSelect, new ConfigItem(homeQuoteQuickSelect, "", 0, 0));
		configItems.put(homeInformationUrl, new ConfigItem(homeInformationUrl, blankValueM, 0, 0));
		configItems.put(blankValueN, new ConfigItem(blankValueN, falseValue, 0, 0));
		configItems.put(deskstpGoneItem, new ConfigItem(deskstpGoneItem, "", 0, 0));
		configItems.put(marketBsPointDataUrl, new ConfigItem(marketBsPointDataUrl, "", 0, 0));
		configItems.put(bsChannelId, new ConfigItem(bsChannelId,"", 0, 0));
		configItems.put(zhfxMarketType, new ConfigItem(zhfxMarketType,"", 0, 0));
		configItems.put(tradeAccountAnalysisUrl, new ConfigItem(tradeAccountAnalysisUrl, "", 0, 0));
		configItems.put(tradeAccountAnalysisAesSecret, new ConfigItem(tradeAccountAnalysisAesSecret, "", 0, 0));
		configItems.put(tradeAccountAnalysisAesIv, new ConfigItem(tradeAccountAnalysisAesIv, "", 0, 0));
		configItems.put(urlServiceStr, new ConfigItem(urlServiceStr, null, 0, 0));
		configItems.put(hsUrlEnvironmentIndex, new ConfigItem(hsUrlEnvironmentIndex, "0", 0, 0));
		configItems.put(internetProtocolUrl, new ConfigItem(internetProtocolUrl, "", 0, 0));
		configItems.put(financialProducts, new ConfigItem(financialProducts, "", 0, 0));
		configItems.put(futureBindCertificateType, new ConfigItem(futureBindCertificateType, "", 0, 0));
		// This default file name lives only in memory. The 303 branch of configHandler compares
		// downloaded file names against the database copy of this key, not against this item.
		configItems.put(tradeRiskTermDownloadUrl, new ConfigItem(tradeRiskTermDownloadUrl, "trade_risk_term.txt", 0, 0));
		configItems.put(tradeRiskTermUrlStr, new ConfigItem(tradeRiskTermUrlStr, "", 0, 0));
		configItems.put(tradePageRefreshTime, new ConfigItem(tradePageRefreshTime, zeroValue, 0, 0));
		configItems.put(isTradeRefreshTime, new ConfigItem(isTradeRefreshTime, falseValue, 0, 0));
		configItems.put(needTradeEntrustRefresh, new ConfigItem(needTradeEntrustRefresh, falseValue, 0, 0));
		configItems.put(supportRiskTest, new ConfigItem(supportRiskTest, "1", 0, 0));
		configItems.put(f10UnifyUrl, new ConfigItem(f10UnifyUrl, "", 0, 0));
		configItems.put(f10CrudeBaseon, new ConfigItem(f10CrudeBaseon, "", 0, 0));
		configItems.put(controlHomeId, new ConfigItem(controlHomeId, "100", 0, 0));
		configItems.put(menuInfomationTitle, new ConfigItem(menuInfomationTitle,"发现", 0, 0));
		configItems.put(homeBannerInfoTitle, new ConfigItem(homeBannerInfoTitle,"热点资讯", 0, 0));
		configItems.put(pageInfomationTitle, new ConfigItem(pageInfomationTitle,"期货资讯", 0, 0));
		configItems.put(cloudServerUrl, new ConfigItem(cloudServerUrl,"", 0, 0));
		configItems.put(isNeedStopLossTrade, new ConfigItem(isNeedStopLossTrade,falseValue, 0, 0));
		configItems.put(riskInvestorConfirmText, new ConfigItem(riskInvestorConfirmText,"", 0, 0));
		configItems.put(securitiesCompanyAppKey, new ConfigItem(securitiesCompanyAppKey,"", 0, 0));
		configItems.put(securitiesCompanyAppSecret, new ConfigItem(securitiesCompanyAppSecret,"", 0, 0));
		configItems.put(cloudQuoteSdkAdd, new ConfigItem(cloudQuoteSdkAdd,"", 0, 0));
		// 经济日历
		configItems.put(economicCalendarUrl, new ConfigItem(economicCalendarUrl,"", 0, 0));
		// 在线客服
		configItems.put(onlineCustomerServiceUrl, new ConfigItem(onlineCustomerServiceUrl,"", 0, 0));
        // This block re-puts keys registered earlier: abordFutures, contactUsUrl,
        // webFuturesOptionUrl, investConsults, investmentManagerUrl, investorEducationUrl,
        // outsideOffers and tisManagers. Each now defaults to "", replacing the earlier value. For
        // boolean reads the change makes no difference, because Boolean.parseBoolean returns false
        // for both "false" and "".
        configItems.put(abordFutures, new ConfigItem(abordFutures, "", 0, 0));
        configItems.put(assetManagementUrl, new ConfigItem(assetManagementUrl, "", 0, 0));
		configItems.put(companyNoticeUrl, new ConfigItem(companyNoticeUrl, "", 0, 0));
		configItems.put(contactUsUrl, new ConfigItem(contactUsUrl, "", 0, 0));
		configItems.put(webFuturesOptionUrl, new ConfigItem(webFuturesOptionUrl, "", 0, 0));
		configItems.put(investConsults, new ConfigItem(investConsults, "", 0, 0));
		configItems.put(investmentManagerUrl, new ConfigItem(investmentManagerUrl, "", 0, 0));
		configItems.put(investorEducationUrl, new ConfigItem(investorEducationUrl, "", 0, 0));
		configItems.put(optionMessageUrl, new ConfigItem(optionMessageUrl, "", 0, 0));
		configItems.put(outsideOffers, new ConfigItem(outsideOffers, "", 0, 0));
		configItems.put(productStrategyUrl, new ConfigItem(productStrategyUrl, "", 0, 0));
		configItems.put(tisManagers, new ConfigItem(tisManagers, "", 0, 0));
		configItems.put(yuanyouBaseFunction, new ConfigItem(yuanyouBaseFunction, "", 0, 0));
		configItems.put(yuanyouAddedFunction, new ConfigItem(yuanyouAddedFunction, "", 0, 0));
		// 石油
		configItems.put(oilFocusdescriptionUrl, new ConfigItem(oilFocusdescriptionUrl, "", 0, 0));
		configItems.put(oilDatastatisticsUrl, new ConfigItem(oilDatastatisticsUrl, "", 0, 0));
		configItems.put(oilActionUrl, new ConfigItem(oilActionUrl, "", 0, 0));
		configItems.put(oilPriceUrl, new ConfigItem(oilPriceUrl, "", 0, 0));
		configItems.put(oilInformationUrl, new ConfigItem(oilInformationUrl, "", 0, 0));
		configItems.put(oilHedgingUrl, new ConfigItem(oilHedgingUrl, "", 0, 0));
		configItems.put(oilVideoUrl, new ConfigItem(oilVideoUrl, "", 0, 0));
		// 资金账户分析
		configItems.put(accountAnalysisUrl, new ConfigItem(accountAnalysisUrl, "", 0, 0));
		configItems.put(isSpecialBankTransfer, new ConfigItem(isSpecialBankTransfer, "false", 0, 0));
		configItems.put(isShowChangeEntrustPrice, new ConfigItem(isShowChangeEntrustPrice, "true", 0, 0));
		configItems.put(appropriatenessQuery, new ConfigItem(appropriatenessQuery, "", 0, 0));
		configItems.put(appropriatenessDateTime, new ConfigItem(appropriatenessDateTime, "", 0, 0));
		configItems.put(appropriatenessPromptAboutExpiration, new ConfigItem(appropriatenessPromptAboutExpiration, "", 0, 0));
		configItems.put(appropriatenessExpiredPrompt, new ConfigItem(appropriatenessExpiredPrompt, "", 0, 0));
		configItems.put(tradeFanshowNotify, new ConfigItem(tradeFanshowNotify, "true", 0, 0));

		// 值变化时同步写入默认SharedPreferences
		configItems.put(isLaunchingAlertPermissions, new ConfigItem(isLaunchingAlertPermissions, "false", 0, 0) {
			@Override
			public void setValue(String value) {
				super.setValue(value);
				// super.setValue runs first, so the in-memory value is current even before the
				// asynchronous apply has written the preference.
				PreferenceManager.getDefaultSharedPreferences(ParamConfig.this.context)
						.edit()
						.putBoolean(isLaunchingAlertPermissions, trueValue.equals(value))
						.apply();
			}

			// loadPropertiesFile writes through this setter. Both setters save the same boolean,
			// so the preference reflects whichever write came last. During initConfig that is the
			// stored value applied after the file.
			@Override
			public void setConfigValue(String value) {
				super.setConfigValue(value);
				PreferenceManager.getDefaultSharedPreferences(ParamConfig.this.context)
						.edit()
						.putBoolean(isLaunchingAlertPermissions, trueValue.equals(value))
						.apply();
			}
		});
	}


	// 加载配置文件
	private void loadPropertiesFile() {
		Properties properties = new Properties();
		InputStream stream = null;
		// Any failure while opening or reading the stream is printed and ignored. Properties then
		// holds whatever was parsed before the failure, and defaults stand for every key the file
		// did not supply.
		try {
			stream = FileUtils.openConfigStream(context);
			properties.load(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String value;
		// Iterates the keys found in the file, not the registered keys. Settings absent from the
		// file keep their defaults, and unregistered file keys without a registered base name are
		// ignored.
		for (final Enumeration enu = properties.keys(); enu.hasMoreElements();) {
			Object key = enu.nextElement();
			if (configItems.containsKey(key)) {
				try {
					// Properties.load(InputStream) decodes bytes as ISO-8859-1, which maps each
					// byte to exactly one char. Encoding back with ISO8859-1 recovers the original
					// bytes, and decoding them as UTF-8 lets the file carry non-ASCII text. The
					// result is trimmed before it is stored.
					value = new String(properties.getProperty(key.toString().trim()).getBytes("ISO8859-1"), "UTF-8");
					// File values go in through setConfigValue. Stored values are applied later
					// with setValue, and the isLaunchingAlertPermissions item hooks both entry
					// points.
					configItems.get(key).setConfigValue(value.trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if (configItems.containsKey(key.toString().replace(".uat", ""))){ // uat 
				try {
				    value = new String(properties.getProperty(key.toString().trim()).getBytes("ISO8859-1"), "UTF-8");
				    ConfigItem item = new ConfigItem(key.toString(), value, 0, 0);
					item.setConfigValue(value.trim());
					configItems.put(key.toString(), item);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if (configItems.containsKey(key.toString().replace(".test", ""))){		//test
				try {
				    value = new String(properties.getProperty(key.toString().trim()).getBytes("ISO8859-1"), "UTF-8");
				    ConfigItem item = new ConfigItem(key.toString(), value, 0, 0);
					item.setConfigValue(value.trim());
					configItems.put(key.toString(), item);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 从本地加载配置
	public void loadStoredValues() {

		// Applies saved values over the current items. SharedPreferences come first, then every
		// database row, so when a key exists in both stores the database value is the one left in
		// memory. Only keys already in configItems are touched. initConfig, saveValues and
		// handleNetworkEvent all call this, and each run simply reapplies what is stored.
		String key, value;

		ShPrefUtils pref = ShPrefUtils.getInstance(context);
		// 从SharedPreferences中读出
		Map<String, ?> allValues = pref.getAll();
		for (String storedKey : allValues.keySet()) {
			if (configItems.containsKey(storedKey)) {
				// Entries whose string read returns null are skipped, so a preference never
				// replaces a default with null here.
				value = pref.getString(storedKey, null);
				if (value != null){
					if(multiLineKeys.containsKey(storedKey)) value = value.replace("\r", "").replace("\n", "");
					ConfigItem item = configItems.get(storedKey);
					item.setValue(value);
				}
			}
		}
		// 更新数据库值
		Cursor cursor = DBUtils.getInstance(context).queryAll();
		// moveToFirst runs before the count check. With an empty cursor the count test fails, the
		// loop is skipped, and the cursor is still closed below.
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			do {
				// Each row supplies its key from column 0 and its value from column 1. Rows for
				// keys not in configItems are skipped.
				key = cursor.getString(0);
				if (configItems.containsKey(key)) {
					value = cursor.getString(1);
					if(multiLineKeys.containsKey(key)) value = value.replace("\r", "").replace("\n", "");
					ConfigItem item = configItems.get(key);
					item.setValue(value);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	// 得到key的值
	public String getConfig(String key) {

		// A build-configuration JSON override wins outright and is returned trimmed. Without one,
		// the androidDebug item's value decides whether suffixed or plain keys are read.
		String overRiderValue = getOverrideValue(key);
		if (overRiderValue != null) return overRiderValue.trim();
		String flag = "";
		if (configItems.get(androidDebug)!=null) {
			flag = configItems.get(androidDebug).getValue();
		}
		String value = "";
		// Asking for androidDebug itself returns the raw flag, so the flag is never looked up
		// under a name such as "android_debug.uat".
		if (androidDebug.equals(key)) return flag;
		// Worked cases: a flag of "" or "release" reads the plain key. A flag of "uat" with key
		// "f10_url" reads "f10_url.uat" if that entry holds a value, otherwise "f10_url". Any
		// other non-empty flag, such as "dev", matches neither inner test, so the method returns
		// "".
		if (!Tool.isEmpty(flag) && !releaseEnv.equals(flag)) {
			if (uatEnv.equals(flag) || testEnv.equals(flag)) {
				// 配置文件中的key加环境后缀，如 key.uat 或 key.test
				ConfigItem item = configItems.get(key + "." + flag);
				// The suffixed item is used only when it exists and holds a non-null value.
				// Otherwise the plain item is used, and a missing plain item returns null.
				if (item == null || item.getValue() == null) {
					item = configItems.get(key);
					if (item == null) return null;
				}
				value = item.getValue();
				if(multiLineKeys.containsKey(key)) value = value.replace("\r", "").replace("\n", "");
			}
		} else {
			// 生产环境
			ConfigItem item = configItems.get(key);
			// On the production path, a missing key and a null value both return null, so callers
			// must expect null as well as "".
			if (item == null || item.getValue() == null) return null;
			value = item.getValue();
			if(multiLineKeys.containsKey(key)) value = value.replace("\r", "").replace("\n", "");
		}
		return value;
	}

	public int getInt(String key) {

		// Timing keys are stored as whole numbers and multiplied by 1000 here. For example,
		// refreshTime "5" returns 5000. Tool.parseInt receives 0 as its second argument. Keys
		// outside the list are returned unscaled.
		int multiple = 1;
		if (key.equals(networkTimeout) || key.equals(networkSslTimeout)|| key.equals(refreshTime) || key.equals(tradeTimeinterval)
				|| key.equals(dtkHeartbeartTime) || key.equals(tradeKeeponlineTimeinterval) || key.equals(tradeKeeponlineTotaltime)
				|| key.equals(tradePageRefreshTime) || key.equals(tradePageRefreshTime)) {
			multiple = 1000;
		}
		// The override is checked first and receives the same scaling. Unlike getConfig, the plain
		// item is then read directly, with no environment-suffix lookup and no newline stripping.
		String overRiderValue = getOverrideValue(key);
		if (overRiderValue != null)
			return multiple * Tool.parseInt(overRiderValue.trim(), 0);
		// The multiplication uses int arithmetic. A scaled value above 2147483 exceeds
		// Integer.MAX_VALUE after ×1000 and wraps; for example, "3000000" yields a negative
		// number.
		return multiple * Tool.parseInt(configItems.get(key).getValue().trim(), 0);
	}


	public boolean getBoolean(String key) {
		boolean value;
		// The base item is read before the override. A key missing from configItems, or one whose
		// value is null, therefore throws inside the try and returns false, even when an override
		// exists.
		try {
			String cValue = configItems.get(key).getValue().trim();
			String overRide = getOverrideValue(key);
			// Boolean.parseBoolean accepts "true" in any letter case and treats all other text as
			// false. For example, "1", "yes" and "" all give false.
			value = Boolean.parseBoolean(overRide != null ? overRide.trim() : cValue);
		} catch (Exception e) {
			HsLog.error(e);
			value = false;
		}
		return value;

	}

	// 读取覆盖配置（JSON格式），存在该key时优先使用
	private String getOverrideValue(String key) {
		String result = null;
		// Reads the TDI build-configuration value for package com.wellebex.winner through
		// SystemUtil. When that value is a JSON object, its entries override stored settings for
		// all three getters.
		String flag = SystemUtil.getBuildConfigValue("com.wellebex.winner", "TDI");
		// String concatenation turns a null into the text "null". That text is not empty, so it is
		// parsed, fails as a JSONObject, and the catch logs the error and returns null.
		flag = flag + "";
		if (!TextUtils.isEmpty(flag)){
			try{
				JSONObject object = new JSONObject(flag);
				// optString returns the value as text, so a JSON number or boolean override such
				// as 30 or true comes back as "30" or "true" for getInt and getBoolean to parse.
				if (object.has(key)) {
					result = object.optString(key);
					return result;
				}
			}catch (Exception e){
				HsLog.error(e.getMessage());
			}
		}
		return result;
	}

	// 设置key的值
	public void setValue(String key, String value) {
		// Null keys and keys not registered in configItems are both ignored, and nothing is
		// written for them.
		if (key == null) return;

		if (configItems.containsKey(key)) {
			ConfigItem item = configItems.get(key);
			item.setValue(value);

			// The value is persisted by type: type 0 goes through saveToDb, type 1 through
			// ShPrefUtils, and any other type updates memory only. The text written is
			// item.getChangedValue(), read after the set call.
			if (item.getType() == 0) {
				saveToDb(DBUtils.getInstance(context),item.getKey(), item.getChangedValue(),"");
			}else if (item.getType() == 1) {
				ShPrefUtils.getInstance(context).putString(item.getKey(), item.getChangedValue());
			} 
		}
	}

	// 保存
	public void saveAllToStorage() {
		DBUtils dbUtils = DBUtils.getInstance(context);
		ShPrefUtils pref = ShPrefUtils.getInstance(context);

		for (ConfigItem item : configItems.values()) {
			// Items with a null getChangedValue are skipped and nothing is written for them. Every
			// other item goes to the same store setValue would choose for its type.
			if(item.getChangedValue() ==null) continue ;

			if (item.getType() == 0) {
				saveToDb(dbUtils, item.getKey(), item.getChangedValue(),"");
			}  else if (item.getType() == 1) {
				pref.putString(item.getKey(), item.getChangedValue());
			} 
		}
	}

	// 请求版本
	public void requestParams(Handler handler) {

		DBUtils dbUtils = DBUtils.getInstance(context);

		// Both version keys come from DBUtils.getVersion and are passed unchanged to
		// RequestAPI.queryParamVersion.
		String clientVersionKey = dbUtils.getVersion(3);
		String serverVersionKey = dbUtils.getVersion(4);
		String siteID = "";

		// Builds the site id from the product type: "stock" adds "s" and "future" adds "f". A type
		// containing both, such as "stock_future", gives "sf", and a type containing neither falls
		// back to "s".
		String productType = HsConfiguration.getInstance().getRequirementConfig().getProductType();
		if ( productType.indexOf("stock") != -1 ) {
			siteID = siteID+"s";
		}
		if (productType.indexOf("future") != -1 ) {
			siteID = siteID+"f";
		}
		if (siteID.length() == 0) 
			siteID = "s";

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The old clientversion is read before it is overwritten with the build text. The
		// comparison below uses that old value, so the write affects only the next call. On first
		// run the stored text is the default "0".
		String version = defaultSharedPreferences.getString("clientversion", "0");
		// commit writes synchronously, so the new version text is already saved before the
		// parameter query is sent.
		defaultSharedPreferences.edit().putString("clientversion", "6.3.6.1").commit();
		// When the build text compares greater than the stored one, missing guide flags are set to
		// "true" and both version arguments are sent as "0". Otherwise the request sends the
		// in-memory parameter version and the client version key from the database.
		if (Tool.compareVersion("6.3.6.1", version) > 0) {
			setMissingGuideFlags(defaultSharedPreferences);
			RequestAPI.queryParamVersion("0", "0", serverVersionKey, siteID, handler);
		}else {
			// This is the value last loaded into memory, which may be one written by a previous
			// function 300 update after loadStoredValues ran.
			String tempVersionServer = getConfig(versionKey);
			RequestAPI.queryParamVersion(tempVersionServer, clientVersionKey, serverVersionKey, siteID, handler);
		}
	}

	public void saveValues(HashMap<String, String> values) {
		// A null or empty map returns before any database access. Each entry is upserted as a
		// database row whatever its registered type. The following loadStoredValues then updates
		// only registered keys, and a database value wins over a preference for the same key.
		if (values == null || values.isEmpty()) {
			return;
		}
		DBUtils dbUtils = DBUtils.getInstance(context);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			saveToDb(dbUtils, entry.getKey(), entry.getValue(),"");
		}
		loadStoredValues();
	}

	public void handleNetworkEvent(INetworkEvent event) {

		// Scans rows for the first non-empty version value, passes it to setValue under
		// versionServer and stops. Rows with an empty or null value are skipped, and if no row has
		// one, nothing happens.
		if (204 == event.getFunctionId()) {
			final MacsQueryVersionPacket packet = new MacsQueryVersionPacket(event.getMessageBody());
			packet.beforeFirst();

			// 取第一个非空的版本号
			while (packet.nextRow()) {
				String value = packet.getCurrentRow().getInfoByParam(versionKey);
				if (value != null && value.length() > 0) {
					setValue(versionServer, value);
					return;
				}
			}

		} else if (300 == event.getFunctionId()) {
			// Set before parsing, so the flag is true even if the rest of the update throws.
			paramUpdated = true;// 已经执行过更新
			final MacsParamUpdatePacket packet = new MacsParamUpdatePacket(event.getMessageBody());
			packet.beforeFirst();
			final DBUtils dbUtils = DBUtils.getInstance(context);
			// Writes for rows named "version" are queued here. They run only after every other row
			// is saved and the file downloads are started. If a row throws partway through, the
			// stored version is left as it was.
			final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
			boolean needUpdateSite = false;
			while (packet.nextRow()) {
				// Item names are trimmed and lower-cased before use. A server name such as
				// "Network_Timeout " therefore lands on the network_timeout key.
				HsLog.debug("----",packet.getItemName().trim().toLowerCase()+"="+packet.getItemValue());
				long itemType = packet.getItemType();
				// Type 1 rows are plain values. A row named "version" goes to versionKey through
				// the queue, and every other name is upserted immediately.
				if (itemType == 1) {
					final String itemName = packet.getItemName().trim().toLowerCase();
					if (versionKey.equals(itemName)) {
						final String message = packet.getItemValue(); 
						runnables.add(new Runnable() {
							public void run() {
								saveToDb(dbUtils, versionKey, message,"");
							}
						});
					} else {
						saveToDb(dbUtils, itemName, packet.getItemValue(),"");
					}
				} else if (itemType == 2) {
					final String itemName = packet.getItemName().trim().toLowerCase();
					if (versionKey.equals(itemName)) {
						final String message = packet.getItemValue();
						runnables.add(new Runnable() {
							public void run() {
								saveToDb(dbUtils, versionSite, message,"");
							}
						});
					}else {
						saveToDb(dbUtils, itemName, packet.getItemValue(),"");
					}
					if (itemName.equals(siteCm)
							|| itemName.equals(siteCt)
							|| itemName.equals(siteUn)
							) {
						needUpdateSite = true;
					}

				}else if (itemType == 3) {
					final String itemName = packet.getItemName().trim().toLowerCase();
					if (itemName.startsWith(versionKey)) {
						final int fileType = (int)itemType;
						// These fields are copied into finals before queueing because nextRow
						// moves the packet cursor. The runnable must capture this row's values,
						// not the row current when it finally runs.
						final String value = packet.getFileValue();
						final String fileCode = packet.getFileCode();
						final String checkValue = packet.getFileCheckValue();
						final String fileContent = packet.getFileContent();
						runnables.add(new Runnable() {
							@Override
							public void run() {
								saveToDbTyped(dbUtils, versionKey, value, fileType, fileCode, checkValue, fileContent);
							}
						});
					} else {
						saveToDbTyped(dbUtils, itemName, packet.getFileValue(), (int)itemType, packet.getFileCode(), packet.getFileCheckValue(), packet.getFileContent());
					}
				}
			}
			// The download URLs are read back from the database, so URLs delivered in this same
			// packet are already visible. Each non-empty URL starts a download whose result is
			// handled by the 303 branch of configHandler.
			final String url = dbUtils.getValue(urlQuoteMoreItemConfig);
			HsLog.error("confi---"+url);
			if (!TextUtils.isEmpty(url)) {
				RequestAPI.downloadFile(url, configHandler);
			}
			String tradeFunctionConfigUrl = dbUtils.getValue(urlTradeFunctionConfig);
			if (!TextUtils.isEmpty(tradeFunctionConfigUrl)) {
				RequestAPI.downloadFile(tradeFunctionConfigUrl, configHandler);
			}
			String tradeRiskTermUrl= dbUtils.getValue(tradeRiskTermDownloadUrl);
			if (!TextUtils.isEmpty(tradeRiskTermUrl)) {
				RequestAPI.downloadFile(tradeRiskTermUrl, configHandler);
			}

			for (Runnable runnable : runnables) {
				runnable.run();
			}
			
			// In-memory items are refreshed from storage only after all writes, including the
			// queued version writes. The site reload, the config reloads and the operation-center
			// check below therefore see the new values.
			loadStoredValues();
			if (needUpdateSite) {
				// Sites reload only when a site key arrived in this packet and after memory holds
				// the new values. Other updates leave the site list alone.
				SiteOffer.getInstance().reloadSites();
			}
			// These reloads run after loadStoredValues, so they see the values from this packet.
			HsConfiguration.getInstance().getRequirementConfig().loadConfig();
			HsConfiguration.getInstance().getQuoteItemConfig().reload();

			// getBoolean is used here, so only the text "true", in any letter case, turns the ad
			// requests on. The default falseValue keeps them off.
			if (HsConfiguration.getInstance().getParamConfig().getBoolean(tzyjOperationManagerCenter)) {
				requestOperationManagerAds();
			}
		}
	}

	private void requestOperationManagerAds() {
		String url = HsConfiguration.getInstance().getParamConfig().getConfig(tzyjOperationManagerCenterAddr);
		String adId = HsConfiguration.getInstance().getParamConfig().getConfig(tzyjOperationManagerCenterType);

		Callback adCallback = new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Runs on whatever thread delivers the OkHttp callback. A successful body is read
				// fully into one string and committed synchronously under manager_center_ad. An
				// unsuccessful response saves nothing, and the response is closed in both cases.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit();
				if (response.isSuccessful()) {
					editor.putString("manager_center_ad", response.body().string()).commit();
				}
				response.close();
			}
		};
		OkHttpUtils.get(url + "/info/ad/query?ad_site_id=" + adId, null, adCallback);

		Callback noticeCallback = new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Same pattern as the ad callback, but the body is stored under
				// manager_center_notice. An error or an unsuccessful status leaves the previous
				// notice text in place.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit();
				if (response.isSuccessful()) {
					editor.putString("manager_center_notice", response.body().string()).commit();
				}
				response.close();
			}
		};
		OkHttpUtils.get(url + "/info/pressrelease/query", null, noticeCallback);
	}

	/**
	 * Upsert: a null from getValue means no row exists yet, so the value is inserted; otherwise
	 * the existing row is updated.
	 */
	private void saveToDb(DBUtils dbUtils,String key, String value , String extRead1) {
		if (dbUtils.getValue(key) == null) {
			dbUtils.insertValue(key, value,extRead1);
		} else {
			dbUtils.updateValue(key, value,extRead1);
		}
	}

	/**
	 * The same upsert for typed rows. Existence is checked by key, type and code together, so the
	 * same key with a different file code gets a new row.
	 */
	private void saveToDbTyped(DBUtils dbUtils, String key, String value, int type, String code, String checkValue, String content) {
		if (dbUtils.queryTyped(key, type, code) == null) {
			dbUtils.insertTyped(key, type, value, code, checkValue, content);
		} else {
			dbUtils.updateTyped(key, type, value, code, checkValue, content);
		}
	}

	// 清除本地数据
	public void clearLocalValues() {
		// Only items whose keys appear in SharedPreferences are reset in memory, by passing null
		// to setValue. Database rows and the in-memory values loaded from them are untouched. The
		// key list is taken before clear, because it comes from the store being cleared.
		ShPrefUtils pref = ShPrefUtils.getInstance(context);

		Map<String, ?> allValues = pref.getAll();
		for (String storedKey : allValues.keySet()) {
			if (configItems.containsKey(storedKey)) {
				configItems.get(storedKey).setValue(null);
			}
		}

		// 清除本地设置
		pref.clear();
	}


	//清除历史数据
	public void resetAllData() {
		//清除数据库表数据
		DBUtils.getInstance(context).clearAll();
		//清除SharedPreferences
		ShPrefUtils.getInstance(context).clear();
		// Set after both stores are wiped, so this runtime setting survives the reset. configItems
		// is not reloaded here and keeps the values it held before the wipe.
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("use_macs_mystocks", "true");
	}

	/**
	 * Each commit is synchronous. Writing clientversion as the current build means the next
	 * requestParams does not treat the install as an upgrade.
	 */
	public void writeGuideFlags(SharedPreferences.Editor editor){
		// The editor is reused, and each commit writes the edits made so far. These flags are set
		// to "true" whatever they held before, unlike setMissingGuideFlags, which keeps existing
		// values.
		editor.putString("GUIDE_MARKEY", "true").commit();

		editor.putString("GUIDE_TRADE", "true").commit();
		editor.putString("GUIDE_MYSTOCK_MORE", "true").commit();

		editor.putString("GUIDE_MYSTOCK_BUY", "true").commit();
		editor.putString("clientversion", "6.3.6.1").commit();
	}
	/**
	 * Only flags that are absent or empty are set to "true", and a flag already holding any text,
	 * such as "false", is kept. requestParams calls this only on its upgrade branch, before
	 * sending the version query.
	 */
	private void setMissingGuideFlags(SharedPreferences shared) {
		String value = shared.getString("GUIDE_MARKEY", "");// 是否显示了指导蒙板标识
		if (Tool.isEmpty(value)) {
			shared.edit().putString("GUIDE_MARKEY", "true").commit();
		}

		value = shared.getString("GUIDE_TRADE", "");
		if (Tool.isEmpty(value)) {
			shared.edit().putString("GUIDE_TRADE", "true").commit();
		}

		value = shared.getString("GUIDE_MYSTOCK_MORE", "");// 是否显示了指导蒙板标识
		if (Tool.isEmpty(value)) {
			shared.edit().putString("GUIDE_MYSTOCK_MORE", "true").commit();
		}

		value = shared.getString("GUIDE_MYSTOCK_BUY", "");
		if (Tool.isEmpty(value)) {
			shared.edit().putString("GUIDE_MYSTOCK_BUY", "true").commit();
		}
	}
	
}
