// Stand-in for the plain information pages the app opens in its web page by setting: the company's
// site (the link of advertisement), investor education (investor_education_url), research reports
// (research_report_url), arbitrage comparison (investment_manager_url), arbitrage notes
// (arbitrage_explain_url), the winners' list (winnner_list_url), overseas investment
// (overseas_inverstment_url), the margin calculator (baozhengjin_url) and the account analysis
// (trade_account_analysis_url: the fund_account it is asked for). Each page has its title and a
// short text; the paths asked for are kept.
package com.wellebex.standin.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InfoPageFamily implements HttpStandIn.Family {

    public static final String ACCOUNT_ANALYSIS = "/trade_account_analysis_url/";
    /** Title and text by path: the default path of a host setting, or {base}/{key}/. */
    private static final Map<String, String[]> PAGES = Map.of(
            "/", new String[]{"投资赢家", "期货行情、交易、资讯与开户服务，尽在投资赢家。"},
            "/investor_education_url/", new String[]{"投教学院", "期货基础知识、交易规则与风险教育课程，助您理性投资。"},
            "/research_report_url/", new String[]{"研究报告", "研究所每日晨报、品种周报与专题报告。"},
            "/investment_manager_url/", new String[]{"套利比价", "同品种跨期、跨品种价差走势与比价参考。"},
            "/arbitrage_explain_url/", new String[]{"套利说明", "套利合约由两腿合约组成，按价差成交，两腿同时开平；保证金按单边较大腿收取。"},
            "/winnner_list_url/", new String[]{"赢家榜", "按月度收益率排名的实盘赢家榜，每日收盘后更新。"},
            "/overseas_inverstment_url/", new String[]{"境外投资", "境外期货市场介绍、交易时间与开户指引。"},
            "/margincall/newmargin.html", new String[]{"保证金计算", "保证金 = 成交价 × 合约乘数 × 手数 × 保证金比例。"},
            ACCOUNT_ANALYSIS, new String[]{"账户分析", "按交易日统计的盈亏、手续费与持仓分析。"});

    public final List<String> asked = new CopyOnWriteArrayList<>();

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        String path = PAGES.containsKey(call.path) ? call.path : call.path + "/";
        String[] page = PAGES.get(path);
        if (page == null) {
            return false;
        }
        asked.add(path);
        String text = page[1];
        if (path.equals(ACCOUNT_ANALYSIS)) {
            String account = call.param("fund_account");
            text = account == null || account.isEmpty() ? "请先登录交易账户。" : "资金账号 " + account + "：" + text;
        }
        call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head>"
                + "<body><h3>" + page[0] + "</h3><p>" + text + "</p></body></html>");
        return true;
    }
}
