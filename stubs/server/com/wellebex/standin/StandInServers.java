// Starts the stand-in servers (trading counter, H5 quote server, HTTP services) in-process on
// 127.0.0.1 at free ports, and stores the app's settings that point at them.
package com.wellebex.standin;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.standin.counter.CounterServer;
import com.wellebex.standin.http.BsPointFamily;
import com.wellebex.standin.http.CloudFamily;
import com.wellebex.standin.http.CustomerServiceFamily;
import com.wellebex.standin.http.F10Family;
import com.wellebex.standin.http.Families;
import com.wellebex.standin.http.ForeignQuoteFamily;
import com.wellebex.standin.http.HotProductFamily;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.OfflinePackFamily;
import com.wellebex.standin.http.OperationCenterFamily;
import com.wellebex.standin.http.OptionInfoFamily;
import com.wellebex.standin.http.QuoteTokenFamily;
import com.wellebex.standin.http.UpdateFamily;
import com.wellebex.standin.http.UserCenterFamily;
import com.wellebex.standin.http.WarningFamily;
import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code StandInServers servers = StandInServers.start(context);} (or {@code start()}, then
 * {@code pointAppAt(context)} before or after HsConfiguration.init), {@code servers.stop()} at the end.
 */
public final class StandInServers {

    /**
     * Parameters that the app reads and whose default names a host: its scheme://host[:port] becomes
     * the HTTP stand-in's.
     */
    static final String[] HOST_KEYS = {"future_calendar_url", "web_stock_market_url",
            "uc_server_url", "c_update_url", "baozhengjin_url", "wechat_url",
            "advertisement", "desktop_weburl",
            "user_log_upload_url", "individual_privacy_url", "user_agreement_url",
            "open_account_channel_url", "futures_open_server", "social_communication_url",
            "get_current_time_url", "option_token_url", "option_info_url"};
    /** Parameters with an empty default that the app calls: {base}/{key}/ unless set below. */
    static final String[] EMPTY_KEYS = {"yalc_contact_center_address", "yalc_return_visit_address",
            "research_report_url", "investment_manager_url", "investor_education_url", "news_live_url",
            "news_live_jump_url", "warning_base_url", "warning_token_url", "friends_recommended_url",
            "winnner_list_url", "question_url", "future_calendar_addr", "personcenter_server_addr",
            "online_mine_service_url", "drawline_url",
            "arbitrage_explain_url", "suitability_loadurl", "yalc_crm_http_address", "overseas_inverstment_url",
            "condition_bill_url", "stop_profit_loss_url", "condition_bill_search_url", "composite_information_url",
            "market_bs_point_data_url", "trade_account_analysis_url", "f10_unify_url", "online_customer_service_url", "appropriateness_query"};
    private static final Pattern HOST = Pattern.compile("(?i)https?://[a-z0-9.\\-]+(:\\d+)?");

    public final CounterServer counter;
    public final QuoteServer quote;
    public final HttpStandIn http;

    private StandInServers(CounterServer counter, QuoteServer quote, HttpStandIn http) {
        this.counter = counter;
        this.quote = quote;
        this.http = http;
        // the SMS codes the counter issues (710001) are the ones the user centre checks
        counter.getCounter().setSmsCodeListener(http.family(UserCenterFamily.class)::sendSmsCode);
    }

    public static StandInServers start() throws IOException {
        HttpStandIn http = HttpStandIn.start(0);
        Families.all().forEach(http::add);
        QuoteServer quote = QuoteServer.start(0);
        http.family(ForeignQuoteFamily.class).setQuoteServer(quote);
        http.family(OptionInfoFamily.class).setQuoteServer(quote);
        http.family(F10Family.class).setQuoteServer(quote);
        http.family(BsPointFamily.class).setQuoteServer(quote);
        CounterServer counter = CounterServer.start(0);
        counter.getCounter().addDefaultAccount();
        // its counter kind (CTP, as its trade reports name it) for the trade login
        counter.getCounter().setParameter(1, "trade_servers_list", "111:1:3:CTP:3");
        // the trade login screen's links (page ids of trade_page_config, shown with its page settings
        // on) and the software list one opens
        counter.getCounter().setParameter(1, "tl_pa_switch", "true");
        counter.getCounter().setParameter(1, "tl_ext_config", "[{\"txt\":\"软件下载\",\"action\":\"native://1-21-35\"},"
                + "{\"txt\":\"保证金计算\",\"action\":\"native://1-21-36\"}]");
        counter.getCounter().setParameter(1, "tl_soft_config", "[{\"name\":\"期货交易\",\"company\":\"期货公司\",\"url\":\""
                + http.getBaseUrl() + UpdateFamily.PREFIX + "winner.apk\"}]");
        return new StandInServers(counter, quote, http);
    }

    public static StandInServers start(Context context) throws IOException {
        return start().pointAppAt(context);
    }

    /** The family of that class the HTTP stand-in runs (to read what it was sent, or give it data). */
    public <T extends HttpStandIn.Family> T family(Class<T> type) {
        return http.family(type);
    }

    /** The parameter values that point at these servers; host keys are rewritten from params' values. */
    public Map<String, String> settings(ParamConfig params) {
        String base = http.getBaseUrl();
        Map<String, String> settings = new LinkedHashMap<>();
        for (String key : HOST_KEYS) {
            String value = params.getConfig(key);
            if (value != null) {
                settings.put(key, HOST.matcher(value).replaceAll(Matcher.quoteReplacement(base)));
            }
        }
        for (String key : EMPTY_KEYS) {
            settings.put(key, base + "/" + key + "/");
        }
        // the app appends "&..." to this one, and wants two addresses (web, quote) in the next
        settings.put("home_information_url", base + "/home_information_url/?");
        settings.put("new_stock_calendar_quote_url",
                base + "/new_stock_calendar_quote_url/web/," + base + "/new_stock_calendar_quote_url/tdc/");
        // "&..." is appended to these two as well; a hot product opens its page in the fund mall
        settings.put("composite_information_url", base + "/composite_information_url/?");
        settings.put("f10_unify_url", base + F10Family.PREFIX + "/?");
        settings.put("tzyj_hot_products_parameter", base + HotProductFamily.PRODUCT_PAGE);
        settings.put("new_fundmall_release", base + HotProductFamily.MALL);
        // the questions page gets "&tel=..." appended
        settings.put("question_url", base + CustomerServiceFamily.FAQ_PATH + "?");
        settings.put(ParamConfig.cloudServerUrl, base + CloudFamily.PREFIX);
        settings.put(ParamConfig.cloudServerGeneralConfigDownloadAddr, CloudFamily.fileUrl(base, CloudFamily.CLOUD_CONFIG));
        settings.put(ParamConfig.cloudQuoteUnifyAdd, base + QuoteTokenFamily.PREFIX);
        settings.put(ParamConfig.tzyjOperationManagerCenterAddr, base + OperationCenterFamily.PREFIX);
        settings.put(ParamConfig.securitiesCompanyAppKey, CloudFamily.APP_KEY);
        settings.put(ParamConfig.securitiesCompanyAppSecret, CloudFamily.APP_SECRET);
        settings.put(ParamConfig.cloudQuoteSdkAdd, "127.0.0.1:" + quote.getPort());
        settings.put(ParamConfig.siteCm, counter.getAddress());
        settings.put(ParamConfig.siteCt, counter.getAddress());
        settings.put(ParamConfig.siteUn, counter.getAddress());
        settings.put(ParamConfig.warningMackey, WarningFamily.MAC_KEY);
        return settings;
    }

    /**
     * Stores the settings through the app's config classes (parameters, and the runtime setting
     * site_current). HsConfiguration.init reads them; an app already initialised reloads them.
     */
    public StandInServers pointAppAt(Context context) {
        ParamConfig params = new ParamConfig(context);
        params.initConfig();
        for (Map.Entry<String, String> setting : settings(params).entrySet()) {
            params.setValue(setting.getKey(), setting.getValue());
        }
        new RuntimeConfig(context, params).setConfig("site_current", counter.getAddress());
        // the hybrid framework's own setting: its offline-package server
        context.getSharedPreferences("hybrid_core_config", Context.MODE_PRIVATE).edit()
                .putString("offline_pack_url", http.getBaseUrl() + OfflinePackFamily.PREFIX).commit();
        HsConfiguration configuration = HsConfiguration.getInstance();
        if (configuration.getParamConfig() != null) {
            configuration.getParamConfig().loadStoredValues();
            configuration.getRuntimeConfig().initConfig();
        }
        SiteOffer.getInstance().release();
        // read once when the class loads: a later start (other ports) in the same process sets it too
        WinnerAPIRequest.cloudConfigUrl = params.getConfig(ParamConfig.cloudServerGeneralConfigDownloadAddr);
        return this;
    }

    public void stop() {
        http.stop();
        quote.stop();
        counter.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServers servers = start();
        System.out.println("counter " + servers.counter.getAddress() + "  (site_cm, site_ct, site_un, site_current)");
        System.out.println("quote   127.0.0.1:" + servers.quote.getPort() + "  (cloud_quote_sdk_add)");
        System.out.println("http    " + servers.http.getBaseUrl() + "  (cloud_server_url " + servers.http.getBaseUrl()
                + CloudFamily.PREFIX + ", the *_url / *_addr parameters)");
        Thread.currentThread().join();
    }
}
