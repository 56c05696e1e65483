package com.wellebex.main.baseView.home;

import static com.wellebex.main.baseView.HomeTestSupport.await;
import static com.wellebex.main.baseView.HomeTestSupport.nextStarted;
import static com.wellebex.main.baseView.HomeTestSupport.page;
import static com.wellebex.main.baseView.HomeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.polyv.live.PolyvLiveActivity;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.business.hswidget.NoticeNum;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.business.webview.WebPageActivity;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.main.control.ControlHomeIconMoreSettingActivity;
import com.wellebex.main.control.customerservice.YaKefuActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.HotProductFamily;
import com.wellebex.standin.http.NewsLiveFamily;
import com.wellebex.standin.http.OperationCenterFamily;
import com.wellebex.standin.http.QuestionnaireFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The native home page (view "1-4", HomeConfigView) built from home_model in the main screen: each
 * widget fills from the stand-ins, and a tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigViewTest {

    private StandInServers servers;
    /**
     * Set by openHome, for tests that look up views on the whole screen rather than in the widget
     * container.
     */
    private HsMainActivity main;

    @Before
    public void setUp() throws Exception {
        servers = HomeTestSupport.start();
        // The shared parameters: channel, native home page and info model 0. Tests override them
        // before opening the home page.
        params("cloud_channel", "tzyjcloudqh", "is_web_home", "false", "info_model_type", "0");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Opens the main screen, whose home page has the widgets of home_model; returns their container. */
    private LinearLayout openHome(String homeModel) {
        params("home_model", homeModel);
        main = HomeTestSupport.main();
        // Fails early if the parameters led to any view other than HomeConfigView, such as a web
        // home.
        assertTrue(UiManager.getInstance().getCurrentView() instanceof HomeConfigView);
        return (LinearLayout) main.findViewById(R.id.linearLayout);
    }

    /** The WebView of the web page (by page id) that the intent opens, and the address it loaded. */
    private static String loaded(Intent intent) {
        // Started pages are only recorded, so WebPageActivity is built from the intent, and the
        // last URL its WebView loaded is returned.
        android.app.Activity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        return shadowOf(HomeTestSupport.findWebView(page)).getLastLoadedUrl();
    }

    @Test
    public void homeModelBuildsItsWidgetsInOrderAndSkipsUnknownIds() {
        // Two index codes, so the index widget built for id 2 gets two children.
        params("home_indexs", "XSGE-sc2501,XDCE-i2501");
        // The nine entries give six widgets in list order: 2, 8, 13, 18, 19 and 21. x, 99 and the
        // empty entry add nothing, and the space before 13 does not stop that widget being built,
        // since child 2 is the news-live one.
        LinearLayout widgets = openHome("2,8,x,99,, 13,18,19,21");
        assertEquals(6, widgets.getChildCount());
        assertEquals(2, ((ViewGroup) widgets.getChildAt(0).findViewById(R.id.home_index_layout)).getChildCount());
        assertEquals(R.id.new_linlayout, widgets.getChildAt(1).getId());
        assertTrue(widgets.getChildAt(2).findViewById(R.id.vf_home_news_live) != null);
        assertTrue(widgets.getChildAt(4).findViewById(R.id.data_center_calendar) != null);
        assertTrue(widgets.getChildAt(5).findViewById(R.id.home_product_oil) != null);
        // Child 4 is the widget of id 19, whose calendar opens page 2-39.
        widgets.getChildAt(4).findViewById(R.id.data_center_calendar).performClick();
        assertEquals("2-39", nextStarted().getStringExtra("activity_id"));
    }

    @Test
    public void bannerShowsTheOperationCentreAdsAndATapOpensItsPage() throws Exception {
        // Turns on the operation centre, whose ads take the banner's place.
        params("tzyj_operation_managercenter", "true");
        OperationCenterFamily center = servers.family(OperationCenterFamily.class);
        // Ads for slot 4 whose links are native page ids; a tap on such an ad opens the page by
        // its id.
        center.addAd("4", "期货日历", "native://2-39", "日历");
        center.addAd("4", "原油专区", "native://2-61-1", "原油");
        LinearLayout widgets = openHome("3");
        // three built-in pictures until the operation centre's four ads arrive
        NoticeNum dots = (NoticeNum) widgets.findViewById(R.id.item_notice_num);
        // The dots follow the pictures, so counting them waits for the operation centre's reply to
        // replace the built-in set.
        await("four ads from the operation centre", () -> dots.getChildCount() == 4);
        ViewPager pager = (ViewPager) widgets.findViewById(R.id.vPager);
        View ad = (View) pager.getAdapter().instantiateItem(pager, 2);
        ad.performClick();
        assertEquals("2-39", nextStarted().getStringExtra("activity_id"));
    }

    @Test
    public void newsLoadsTheInformationPageAndMoreOpensTheInfoTab() throws Exception {
        LinearLayout widgets = openHome("8");
        WebView web = ((WinnerWebView) widgets.findViewById(R.id.home_newstockweb)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("home_information_url")));
        assertTrue(url, url.endsWith("&pageSize=3"));
        // Counts <li> items by splitting: a<li>b<li>c<li>d splits into four parts, which means
        // three items, matching the pageSize of 3.
        assertEquals(3, page(url).split("<li>").length - 1);

        widgets.findViewById(R.id.morenews).performClick();
        // More does not start an activity; it switches the main screen to the info tab, so 1-18
        // becomes the top of UiManager's view stack.
        assertEquals("1-18", UiManager.getInstance().getViewStack().get(UiManager.getInstance().getViewStack().size() - 1));
    }

    @Test
    public void newsLiveListsTheFeedAndATapOpensTheLivePage() throws Exception {
        LinearLayout widgets = openHome("13");
        ViewFlipper flipper = (ViewFlipper) widgets.findViewById(R.id.vf_home_news_live);
        // The flipper holds one row per feed item, so three rows means the feed's reply was shown.
        await("news live rows", () -> flipper.getChildCount() == 3);
        assertEquals("大商所铁矿石期货午后拉升，涨幅扩大。", ((TextView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1)).getText().toString());
        // The first request NewsLiveFamily recorded: page 1, 20 rows, and the channel taken from
        // cloud_channel.
        Map<String, String> sent = servers.family(NewsLiveFamily.class).requests.get(0);
        assertEquals("1", sent.get("pageNo"));
        assertEquals("20", sent.get("pageSize"));
        assertEquals("tzyjcloudqh", sent.get("channel"));

        flipper.getChildAt(0).performClick();
        Intent page = nextStarted();
        assertEquals("1-65", page.getStringExtra("activity_id"));
        // The row's URL is the news_live_jump_url parameter plus a fixed query with the channel;
        // it is checked with startsWith because more follows.
        assertTrue(page.getStringExtra("url").startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("news_live_jump_url")
                + "?levelType=0&ModelIdQuery=110002&chnl=tzyjcloudqh"));
        // the live page, under the title the row gave
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新闻直播", page.getStringExtra("title_name"));
        // Proves the live page loads exactly the url extra the row put in the intent.
        String url = loaded(page);
        assertEquals(page.getStringExtra("url"), url);
        assertTrue(page(url).contains("<li>大商所铁矿石期货午后拉升，涨幅扩大。</li>"));
    }

    @Test
    public void newsLiveShowsAtMostFiveRows() throws Exception {
        NewsLiveFamily live = servers.family(NewsLiveFamily.class);
        // Four more items on top of the feed's three make seven; the flipper has to stop at five.
        for (int i = 0; i < 4; i++) {
            live.add(System.currentTimeMillis(), "快讯 " + i);
        }
        ViewFlipper flipper = (ViewFlipper) openHome("13").findViewById(R.id.vf_home_news_live);
        await("five rows of seven", () -> flipper.getChildCount() == 5);
    }

    @Test
    public void hotProductsListTheRecommendedProductsAndATapOpensTheProductPage() throws Exception {
        LinearLayout widgets = openHome("14");
        ListView list = (ListView) widgets.findViewById(R.id.fundProduct_lv);
        await("three products", () -> list.getAdapter().getCount() == 3);
        // The request asked for location 10 and a limit of 3, which matches the three rows listed.
        assertEquals("10", servers.family(HotProductFamily.class).requests.get(0).get("recom_location"));
        assertEquals("3", servers.family(HotProductFamily.class).requests.get(0).get("limit"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("稳健增利一号", ((TextView) first.findViewById(R.id.code_name)).getText().toString());
        assertEquals("七日年化", ((TextView) first.findViewById(R.id.two_text)).getText().toString());
        assertEquals("2.35%", ((TextView) first.findViewById(R.id.one_text)).getText().toString());
        assertEquals("中低风险", ((TextView) first.findViewById(R.id.prod_risk_level)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("近一年涨幅", ((TextView) second.findViewById(R.id.two_text)).getText().toString());
        // getCurrentTextColor returns ARGB, so the expected value includes the opaque FF alpha
        // byte.
        assertEquals(0xFFEB3349, ((TextView) second.findViewById(R.id.one_text)).getCurrentTextColor());

        // performItemClick runs the list's item listener for position 0, the first product.
        list.performItemClick(first, 0, 0);
        Intent page = nextStarted();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("key_url").endsWith("?prod_id=1"));
        assertEquals("基金商城", page.getStringExtra("activity_title_key"));
        // the address is in the fund mall, whose page (2-57) shows the product
        Robolectric.buildActivity(HtmlActivity.class, page).setup();
        Intent mall = nextStarted();
        assertEquals(WebPageActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("2-57", mall.getStringExtra("activity_id"));
        assertEquals("基金商城", mall.getStringExtra("title_name"));
        String url = loaded(mall);
        // The mall's WebView loads the same key_url the product tap produced.
        assertEquals(page.getStringExtra("key_url"), url);
        assertTrue(page(url).contains("稳健增利一号(F0001)"));
    }

    @Test
    public void calendarShowsTodaysEventsWithTheCloudTokenAndATapOpensTheCalendar() throws Exception {
        LinearLayout widgets = openHome("17");
        TextView first = (TextView) widgets.findViewById(R.id.home_future_calendar_text1);
        TextView second = (TextView) widgets.findViewById(R.id.home_future_calendar_text2);
        await("today's events", () -> first.getText().toString().startsWith("上海期货交易所:"));
        assertEquals("上海期货交易所:原油当月合约进入交割", first.getText().toString());
        assertEquals("大连商品交易所:夜盘交易时间 21:00-23:00", second.getText().toString());
        assertEquals(View.VISIBLE, widgets.findViewById(R.id.home_future_calendar_layout2).getVisibility());
        // CalendarFamily records the token each request carried; the check rules out both an empty
        // token and the text null.
        String token = servers.family(com.wellebex.standin.http.CalendarFamily.class).tokens.get(0);
        assertTrue(token, token.length() > 0 && !"null".equals(token));

        // The widget's header opens the full calendar page.
        widgets.findViewById(R.id.top_layout).performClick();
        assertEquals("2-39", nextStarted().getStringExtra("activity_id"));
    }

    /** The home icons' 定制应用 (1-4-1) opened from the home page, and its 特色服务 list laid out. */
    private RecyclerView openServices() throws Exception {
        // home_model 23 gives the my-apps grid alone.
        NineCaseGridView grid = (NineCaseGridView) openHome("23").findViewById(R.id.control_home_icon_grid);
        await("my apps and 定制应用", () -> grid.getAdapter().getCount() == 4);
        // Position 3 is the last icon, 定制应用, which starts the settings page 1-4-1.
        grid.getAdapter().getView(3, null, grid).performClick();
        ControlHomeIconMoreSettingActivity settings = Robolectric.buildActivity(ControlHomeIconMoreSettingActivity.class, nextStarted()).setup().get();
        // The second child of the content layout holds the 特色服务 list.
        RecyclerView services = ((LinearLayout) settings.findViewById(R.id.activity_content_layout)).getChildAt(1).findViewById(R.id.recycler_view);
        // A RecyclerView creates view holders only during layout. Measuring it 1080 wide and at
        // most 2000 high, then laying it out, lets findViewHolderForAdapterPosition return holders
        // for the positions that fit.
        services.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        services.layout(0, 0, 1080, services.getMeasuredHeight());
        return services;
    }

    /** The web page (1-90) that the intent opens, and the page at the address it loaded. */
    private static String htmlPage(Intent intent) throws Exception {
        // Every page used here must open in HtmlActivity and load exactly its key_url; the
        // server's HTML for that address is returned.
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        String url = shadowOf(HomeTestSupport.findWebView(page)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("key_url"), url);
        return page(url);
    }

    @Test
    public void productShortcutsOpenTheirPages() throws Exception {
        params("info_model_type", "1");
        LinearLayout widgets = openHome("21");
        widgets.findViewById(R.id.home_product_oil).performClick();
        assertEquals("2-61-1", nextStarted().getStringExtra("activity_id"));
        widgets.findViewById(R.id.home_product_acaday).performClick();
        Intent page = nextStarted();
        assertEquals("1-90", page.getStringExtra("activity_id"));
        assertEquals("投教学院", page.getStringExtra("activity_title_key"));
        // The shortcut passes the investor_education_url parameter through unchanged.
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("investor_education_url"), page.getStringExtra("key_url"));
        assertTrue(htmlPage(page).contains("<h3>投教学院</h3>"));
    }

    @Test
    public void serviceIconsOpenTheQuestionsWithTheHotlineAndTheAccountAnalysis() throws Exception {
        // The hotline parameter must show up in the questions page as 客服电话 95500.
        params("sercices_telephone", "95500");
        RecyclerView services = openServices();

        // 特色服务 → 常见问题: the questions page, with the hotline the parameters give
        View questions = services.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("常见问题", ((TextView) questions.findViewById(R.id.text_view)).getText().toString());
        questions.performClick();
        Intent page = nextStarted();
        assertEquals("2-37", page.getStringExtra("activity_id"));
        String html = htmlPage(page);
        assertTrue(html, html.contains("<h4>如何开户</h4>") && html.contains("客服电话 95500"));

        // 特色服务 → 账户分析: the analysis of the user's account
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id2", "U10001");
        View analysis = services.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("账户分析", ((TextView) analysis.findViewById(R.id.text_view)).getText().toString());
        analysis.performClick();
        page = nextStarted();
        assertEquals("账户分析", page.getStringExtra("activity_title_key"));
        assertTrue(page.getStringExtra("key_url").contains("client_id=U10001"));
        assertTrue(htmlPage(page).contains("<h3>账户分析</h3>"));
    }

    @Test
    public void nineCaseGridShowsTheDesktopFunctionsAndATapOpensThePage() {
        // Entries are id:title pairs; broken has no colon and adds no icon, which leaves two.
        params("desktop_function", "2-39:期货日历,1-22:消息中心,broken");
        LinearLayout widgets = openHome("7");
        NineCaseGridView grid = (NineCaseGridView) widgets.findViewById(R.id.home_ninecase_item);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, widgets.findViewById(R.id.home_ninecase_bottom_layout).getVisibility());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("期货日历", ((TextView) item.findViewById(R.id.tv_icon_home)).getText().toString());
        item.performClick();
        Intent page = nextStarted();
        assertEquals("2-39", page.getStringExtra("activity_id"));
        assertEquals("期货日历", page.getStringExtra("title_name"));
    }

    @Test
    public void noticesScrollTheOperationCentreNoticesAndATapOpensTheNotice() throws Exception {
        // The added notice comes second in the flipper, after the one the family already answers
        // with.
        servers.family(OperationCenterFamily.class).addNotice("系统升级", "周六 8:00-12:00 系统升级维护。");
        LinearLayout widgets = openHome("15");
        ViewFlipper flipper = (ViewFlipper) widgets.findViewById(R.id.home_notice_flipper);
        await("two notices", () -> flipper.getChildCount() == 2);
        assertEquals(View.VISIBLE, widgets.findViewById(R.id.home_notice_layout).getVisibility());
        assertEquals("系统升级", ((TextView) flipper.getChildAt(1)).getText().toString());
        // The tap passes the notice's title and digest as extras to page 2-22-3.
        flipper.getChildAt(1).performClick();
        Intent page = nextStarted();
        assertEquals("2-22-3", page.getStringExtra("activity_id"));
        assertEquals("系统升级", page.getStringExtra("title"));
        assertEquals("周六 8:00-12:00 系统升级维护。", page.getStringExtra("digest"));
    }

    @Test
    public void myAppsIconsComeFromTheIconTemplateAndCustomiseOpensTheSettings() throws Exception {
        LinearLayout widgets = openHome("23");
        NineCaseGridView grid = (NineCaseGridView) widgets.findViewById(R.id.control_home_icon_grid);
        await("my apps and 定制应用", () -> grid.getAdapter().getCount() == 4);
        View calendar = grid.getAdapter().getView(2, null, grid);
        assertEquals("期货日历", ((TextView) calendar.findViewById(R.id.tv_icon_home)).getText().toString());
        calendar.performClick();
        assertEquals("2-39", nextStarted().getStringExtra("activity_id"));
        View more = grid.getAdapter().getView(3, null, grid);
        assertEquals("定制应用", ((TextView) more.findViewById(R.id.tv_icon_home)).getText().toString());
        more.performClick();
        assertEquals("1-4-1", nextStarted().getStringExtra("activity_id"));
    }

    @Test
    public void openQuestionnairesShowTheQuestionnaireDialog() throws Exception {
        QuestionnaireFamily papers = servers.family(QuestionnaireFamily.class);
        papers.addPaper("客户回访问卷");
        // The questionnaire is checked for channel yaqhhq with individual privacy required and
        // confirmed. An empty home_model builds no widgets, but the main screen still runs the
        // check.
        params("cloud_channel", "yaqhhq", "is_need_individual_privacy", "true");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
        openHome("");
        await("questionnaire dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // getActPapers is the request that fetches open questionnaires; the dialog's bind_account
        // view marks the questionnaire dialog.
        assertEquals("getActPapers", papers.requests.get(0).get("opCode"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bind_account) != null);
    }

    @Test
    public void noQuestionnaireIsAskedForOtherChannels() throws Exception {
        QuestionnaireFamily papers = servers.family(QuestionnaireFamily.class);
        papers.addPaper("客户回访问卷");
        params("is_need_individual_privacy", "true");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
        // The channel stays tzyjcloudqh from setUp, so the same papers and privacy settings must
        // lead to no questionnaire request.
        openHome("13");
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.vf_home_news_live);
        // Waiting for the news-live rows gives the home page time to send its requests before the
        // empty request list is checked.
        await("news live rows", () -> flipper.getChildCount() == 3);
        assertTrue(papers.requests.isEmpty());
    }

    @Test
    public void liveVideoOpensTheLivePage() {
        LinearLayout widgets = openHome("28");
        widgets.findViewById(R.id.polyv_live).performClick();
        Intent page = nextStarted();
        assertEquals(PolyvLiveActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("polyvlive", page.getStringExtra("activity_id"));
    }

    @Test
    public void editedIconsShowWhenTheHomePageComesBack() throws Exception {
        params("home_model", "23");
        // A controller, not HomeTestSupport.main, so the main screen can be paused and resumed
        // around the settings page.
        ActivityController<HsMainActivity> screen = Robolectric.buildActivity(HsMainActivity.class).setup();
        NineCaseGridView grid = (NineCaseGridView) screen.get().findViewById(R.id.control_home_icon_grid);
        await("my apps and 定制应用", () -> grid.getAdapter().getCount() == 4);
        // Drained only after the grid has loaded, so the next started intent is the one from the
        // 定制应用 tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the main screen started
        }
        grid.getAdapter().getView(3, null, grid).performClick();
        Intent intent = nextStarted();
        // Paused as when the settings page comes in front, so the resume below is what makes the
        // home page redraw.
        screen.pause();

        // 编辑, tap 行情 out of my apps, 完成, back
        ActivityController<ControlHomeIconMoreSettingActivity> settings = Robolectric.buildActivity(ControlHomeIconMoreSettingActivity.class, intent).setup();
        TextView edit = settings.get().findViewById(R.id.right_tv);
        // The first tap of right_tv turns on editing and the second finishes it. In between,
        // tapping position 0 of my apps removes 行情.
        edit.performClick();
        RecyclerView myApps = ((LinearLayout) settings.get().findViewById(R.id.activity_content_layout)).getChildAt(0).findViewById(R.id.recycler_view);
        // Same measure and layout as in openServices, needed before
        // findViewHolderForAdapterPosition can return a holder.
        myApps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        myApps.layout(0, 0, 1080, myApps.getMeasuredHeight());
        myApps.findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.performClick();
        // The settings page closes fully before the main screen resumes, as on going back.
        settings.pause().stop().destroy();
        screen.resume();

        // With 行情 removed, the grid has three icons and 交易 moves to the front.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("交易", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_icon_home)).getText().toString());
    }

    @Test
    public void theCustomerServiceIconOpensTheSignedChatOfTheBoundCustomer() throws Exception {
        // The bound customer's number and name, which the chat address must carry and the chat
        // page must greet.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id", "10001");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_name", "张三");
        // 特色服务 → 在线客服
        RecyclerView services = openServices();
        // Position 3 of the 特色服务 list is 在线客服.
        View chatIcon = services.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("在线客服", ((TextView) chatIcon.findViewById(R.id.text_view)).getText().toString());
        chatIcon.performClick();

        Intent chat = nextStarted();
        assertEquals(YaKefuActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1-38-1", chat.getStringExtra("activity_id"));
        YaKefuActivity page = Robolectric.buildActivity(YaKefuActivity.class, chat).setup().get();
        String url = shadowOf(HomeTestSupport.findWebView(page)).getLastLoadedUrl();
        // The chat address is the social_communication_url parameter followed by ?jsonstring= and
        // the customer's data.
        assertTrue(url, url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("social_communication_url") + "?jsonstring="));
        assertTrue(page(url).contains("张三（客户号 10001），您好"));
    }
}
