/*
 * Futures settlement statement screen where the user picks a daily or monthly statement and a
 * date, and the statement text is shown in a WebView. The type label in timeTypeView and the
 * stored selectedDate together decide the date range that queryBill sends as request 1521.
 * networkHandler wraps each returned row's text in HTML and loads it on the UI thread. The date
 * picker, the bottom type dialog and the search button all write to or read from that shared
 * state.
 */
package com.wellebex.trade.bill;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsClientBillQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.business.utils.DialogUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.widget.toast.HsToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 期货结算单
 *
 */
public class BillActivity extends TradeAbstractActivity implements
        View.OnClickListener, BottomDialog.Dialogcallback {

    // /**日期类型 */
    TextView timeTypeView;
    // /**布局 */
    LinearLayout linearLayout;
    // /** 日期输入框*/
    EditText searchDateEt;
    // /** 查询按钮*/
    Button searchButton;
    // /** 显示视图*/
    WebView contentsWebView;
    // /** 日期类型数组*/
    String[] dialogItems;
    /** 用户选择的日期 */
    private String selectedDate;
    // /**用户session*/
    private Session session = HsConfiguration.getInstance().getTradeInfoConfig()
            .getCurrentSession();
    // 最近一次返回的结算单内容
    private String lastContent = "";

    @Override
    protected void onWellebexInitPage() {
        // The super call sets up the status bar before the views are looked up.
        super.onWellebexInitPage();
        initViews();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        // A config value of "1" for app_theme_style selects the blue layout. Both layouts must
        // supply the same view ids, because initViews looks up the same ids for either one.
        if ("1"
                .equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            View.inflate(context, R.layout.trade_futures_bill_blue,
                    getMainLayout());
        } else {
            View.inflate(context, R.layout.trade_futures_bill, getMainLayout());
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        timeTypeView = (TextView) findViewById(R.id.time_type);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(this);

        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchClickListener);

        contentsWebView = (WebView) findViewById(R.id.contents);
        // These three named JavaScript interfaces are removed from the WebView before JavaScript
        // is turned on.
        contentsWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        contentsWebView.removeJavascriptInterface("accessibility");
        contentsWebView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings webSettings = contentsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);// 支持放大
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        //允许弹出新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // The order matters: dialogdo treats index 1 as monthly, and the label text is compared
        // with these same strings in onDateSet and queryBill.
        dialogItems = new String[]{"日结", "月结"};

        searchDateEt = (EditText) findViewById(R.id.search_date_et);
        // Input type TYPE_NULL and no focus keep the soft keyboard away, so a date can only be set through
        // the picker.
        searchDateEt.setInputType(InputType.TYPE_NULL); // 关闭软键盘
        searchDateEt.setFocusable(false);
        searchDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = DialogUtils.createDatePickerDialog(
                        BillActivity.this,
                        getDateSetListener());
                dialog.show();
            }
        });

        // Opened under the title "交易账单" (trading bill), the screen shows the current trade date
        // and queries at once. Otherwise it fills in today's date and waits for the search button.
        if (SchemeUtils.getInstance().getSchemeTitle().equals("交易账单")) {
            selectedDate = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
            searchDateEt.setText(selectedDate);
            // The tag keeps the full eight-digit date even when the text later shows only the
            // month.
            searchDateEt.setTag(selectedDate);
            queryBill();
        } else {
            selectedDate = Tool.formatDate(Calendar.getInstance());
            searchDateEt.setText(selectedDate);
            searchDateEt.setTag(selectedDate);
        }
    }

    /**
     * 点击日期，设置选择日期
     */
    protected DatePickerDialog.OnDateSetListener getDateSetListener() {
        return new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Builds yyyyMMdd by hand. monthOfYear is zero-based, so 1 is added, and one-digit
                // parts get a leading zero. For example, monthOfYear 2 and dayOfMonth 5 give the
                // year followed by "03" and "05".
                selectedDate = String.valueOf(year);

                if (monthOfYear + 1 < 10)
                    selectedDate += "0";

                selectedDate += monthOfYear + 1;

                if (dayOfMonth < 10)
                    selectedDate += "0";
                selectedDate += dayOfMonth;
                // In monthly mode only the first six characters (yyyyMM) are shown, but
                // selectedDate keeps the day for switching back to daily.
                if ("月结".equals(timeTypeView.getText().toString()))
                    searchDateEt.setText(selectedDate.substring(0, 6));
                else
                    searchDateEt.setText(selectedDate);
                searchDateEt.setTag(selectedDate);
            }
        };
    }

    /***
     * 搜搜按钮监听
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryBill();
        }
    };

    /***
     * 根据日期显示结算单
     */
    private void queryBill() {
        showProgressDialog();
        FutsClientBillQuery futsClientBillQuery = new FutsClientBillQuery();
        // Daily mode sends the selected day as both the begin date and the end date. Any other
        // label is treated as monthly.
        if ("日结".equals(timeTypeView.getText().toString())) {
            futsClientBillQuery.setBeginDate(selectedDate);
            futsClientBillQuery.setEndDate(selectedDate);
        } else {
            // 31 remains the end day if the month string cannot be parsed.
            int lastDay = 31;
            String monthString = selectedDate.substring(0, 6);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
            try {
                Date monthData = formatter.parse(monthString);
                Calendar cal = new GregorianCalendar();
                cal.setTime(monthData);
                // getActualMaximum gives the real length of the month, including February in leap
                // years. Since the result is always 28 or more, it never needs a leading zero.
                lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Monthly mode covers the whole month. For a 30-day month, the range runs from the
            // six-digit month plus "01" to the six-digit month plus "30".
            futsClientBillQuery.setBeginDate((monthString + "01"));
            futsClientBillQuery.setEndDate((monthString + "" + lastDay));

        }
        futsClientBillQuery.setFundAccount(session.getFundAccount());
        RequestAPI.sendRequest(futsClientBillQuery, networkHandler);
    }

    /***
     * 网络监听
     */
    private Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog shown by queryBill is closed for every reply, including errors.
            dismissProgressDialog();
            INetworkEvent networkEvent = (INetworkEvent) msg.obj;
            // A non-zero return code only shows the error text, and the WebView keeps whatever it
            // showed before.
            if (networkEvent.getReturnCode() != 0) {
                HsToast.makeText(BillActivity.this, networkEvent.getErrorInfo(),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            int requestId = networkEvent.getFunctionId();
            if (1521 == requestId) {
                final FutsClientBillQuery query = new FutsClientBillQuery(
                        networkEvent.getMessageBody());
                final StringBuffer buffer = new StringBuffer();
                // Each row becomes its own complete HTML document, and the documents are joined
                // one after another. lastContent ends up holding the text of the last row.
                while (query.nextRow()) {
                    lastContent = query.getBillContent();
                    buffer.append("<html>"
                            + "<head><meta http-equiv=\"Content-Type\"");
                    buffer.append("content=\"text/html;charset=utf-8\"></head>");
                    // white-space:pre keeps the line breaks and spacing of the plain-text
                    // statement inside the HTML.
                    buffer.append("<body><div style=\"white-space:pre\">");
                    buffer.append(lastContent);
                    buffer.append("</div></body></html>");
                }
                final String text = buffer.toString();

                // With no rows, the text is empty and loading it clears the earlier statement.
                BillActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        contentsWebView.loadDataWithBaseURL(null, text, "text/html",
                                "utf-8", null);
                    }
                });

            }

        }

    };

    @Override
    public void onClick(View v) {
        // Clicking the type row opens a bottom dialog with the daily and monthly items, and the
        // choice comes back through dialogdo.
        BottomDialog dialog_infor = new BottomDialog(this, false);
        dialog_infor.setItems(dialogItems);
        dialog_infor.setCallback(this);
        dialog_infor.show();
    }

    @Override
    public void dialogdo(int whichitem) {
        // Changing the type only relabels the screen and reformats the shown date. The new type
        // takes effect on the next queryBill.
        timeTypeView.setText(dialogItems[whichitem]);
        if (whichitem == 1)
            searchDateEt.setText(selectedDate.substring(0, 6));
        else
            searchDateEt.setText(selectedDate);

    }

    @Override
    public CharSequence getCustomeTitle() {
        // A fixed title "结算单查询" (settlement statement query) replaces the base class title.
        return "结算单查询";
    }
}
